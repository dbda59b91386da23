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

    private final Map<Class<?>, Object> apis = new ConcurrentHashMap<>();
    private volatile PassportConfig sessionManager;
    private volatile HttpExecutor dataProvider;
    private volatile PassportApi config;
    private volatile UserInfo loginService;
    private volatile Logger apiClient;
    private volatile Navigator deviceInfo;

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public void registerInstance(Class<?> apiClass) {
        if (!apis.containsKey(apiClass)) {
            apis.put(apiClass, ApiProxyFactory.createProxy(apiClass));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getCached(Class<T> apiClass) {
        Object api = apis.get(apiClass);
        if (api == null) {
            registerInstance(apiClass);
            api = apis.get(apiClass);
        }
        return (T) api;
    }

    public PassportConfig getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(PassportConfig sessionManager) {
        this.sessionManager = sessionManager;
    }

    public HttpExecutor getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(HttpExecutor dataProvider) {
        this.dataProvider = dataProvider;
    }

    public PassportApi getConfig() {
        return config;
    }

    public void setConfig(PassportApi config) {
        this.config = config;
    }

    public UserInfo getLoginService() {
        return loginService;
    }

    public void setLoginService(UserInfo loginService) {
        this.loginService = loginService;
    }

    public Logger getApiClient() {
        return apiClient;
    }

    public void setApiClient(Logger apiClient) {
        this.apiClient = apiClient;
    }

    public Navigator getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Navigator deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
