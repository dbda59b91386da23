/*
 * Is the single shared registry between the host app and the SDK. Host objects sit in volatile
 * fields that only their setters fill, so each getter returns null until the host has set that
 * object at init. Endpoint interfaces are kept in a map keyed by interface class. getCached builds
 * the proxy through registerInstance the first time a class is asked for, and returns the same
 * stored proxy on every later call.
 */
package com.iqiyi.passportsdk.core;

import com.iqiyi.passportsdk.host.Logger;
import com.iqiyi.passportsdk.host.Navigator;
import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.passportsdk.host.PassportConfig;
import com.iqiyi.passportsdk.host.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpExecutor;
import com.iqiyi.passportsdk.parser.ApiProxyFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the host app hands the SDK at init (its config, API, UI config, logger, navigator and the
 * request executor), and the endpoint interfaces, each built once as a proxy by ApiProxyFactory.
 */
public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * A concurrent map, so getCached and registerInstance can be called from several threads
     * without outside locking.
     */
    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();
    /**
     * The fields are volatile so that a value set during init on one thread is seen by reads on
     * other threads.
     */
    private volatile PassportConfig passportConfig;
    private volatile HttpExecutor httpExecutor;
    private volatile PassportApi passportApi;
    private volatile UserInfo userInfo;
    private volatile Logger logger;
    private volatile Navigator navigator;

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a proxy only when the class has no entry yet, so a second registration keeps the
     * first proxy.
     */
    public void registerInstance(Class<?> apiClass) {
        if (!apis.containsKey(apiClass)) {
            apis.put(apiClass, ApiProxyFactory.createProxy(apiClass));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getCached(Class<T> apiClass) {
        Object api = apis.get(apiClass);
        // When a class is missing, it is registered and then looked up again, so the first call
        // for a class creates the proxy and returns it.
        if (api == null) {
            registerInstance(apiClass);
            api = apis.get(apiClass);
        }
        // The cast is unchecked: the value is whatever ApiProxyFactory.createProxy built for
        // apiClass.
        return (T) api;
    }

    public PassportConfig getPassportConfig() {
        return passportConfig;
    }

    public void setPassportConfig(PassportConfig passportConfig) {
        this.passportConfig = passportConfig;
    }

    public HttpExecutor getHttpExecutor() {
        return httpExecutor;
    }

    public void setHttpExecutor(HttpExecutor httpExecutor) {
        this.httpExecutor = httpExecutor;
    }

    public PassportApi getPassportApi() {
        return passportApi;
    }

    public void setPassportApi(PassportApi passportApi) {
        this.passportApi = passportApi;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }
}
