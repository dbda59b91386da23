/*
 * Exposes the passport SDK to host apps as static calls that forward to UserManager,
 * PassportLoginManager and the service registry in ServiceLocator. init must run first. In the
 * main process it loads the saved session, fills ServiceLocator with the host's config, HTTP
 * executor, API, user info, logger and navigator, registers the built-in APIs and starts
 * AuthChecker. In every process it registers a PassportModule factory. Most getters then read back
 * what init stored, and getCurrentUser checks the process first, so a non-main process triggers a
 * warning and reads the user through PsdkContentProvider instead of UserManager.
 */
package com.iqiyi.psdk.base;

import android.app.Application;
import android.content.Context;

import com.iqiyi.passportsdk.interflow.api.IInterflowApi;
import com.iqiyi.passportsdk.internal.ipc.PsdkContentProvider;
import com.iqiyi.passportsdk.PassportModule;
import com.iqiyi.passportsdk.PassportState;
import com.iqiyi.passportsdk.theme.AppCredentials;
import com.iqiyi.passportsdk.core.ServiceLocator;
import com.iqiyi.passportsdk.core.UserManager;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.host.Logger;
import com.iqiyi.passportsdk.host.Navigator;
import com.iqiyi.passportsdk.host.PassportApi;
import com.iqiyi.passportsdk.host.PassportConfig;
import com.iqiyi.passportsdk.host.PassportSdkConfig;
import com.iqiyi.passportsdk.host.User;
import com.iqiyi.passportsdk.host.request.HttpExecutor;
import com.iqiyi.passportsdk.parser.HttpProxy;
import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.passportsdk.utils.VerifyCallback;
import com.iqiyi.passportsdk.account.PassportContext;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.protect.context.AppContextHolder;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.SessionListener;
import com.iqiyi.psdk.base.iface.IPBAPI;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.context.QyContext;

/**
 * 留给接入方使用的外观类. 内部使用{@link ServiceLocator} 解耦. 功能逻辑委托{@link UserManager} and
 * {@link PassportLoginManager}.<br/>
 * <br/>
 * 业务接入步骤: <ul><li>{@link #init(Context, PassportSdkConfig, LifecycleListener, boolean)}</li>
 * <li>{@link #setInitConfig(LifecycleListener)}</li>
 * <li>{@link #getCurrentUser()}</li></ul>
 *
 */
public class PassportFacade {

    /**
     * Filled by init from AppContextHolder; getContext prefers it over the other context sources.
     */
    private static Context appContext;
    /**
     * Null until init sets it or isMainProcess() first computes it; the boxed type lets the lazy
     * check tell an unknown value from false.
     */
    private static Boolean isMainProcess;

    /**
     * Becomes 1 only in init's main-process branch and is never reset here; volatile so threads
     * other than the one that ran init see the change.
     */
    public static volatile int initState = 0;
    /***
     * 对外报错错误的回调接口
     */
    public static VerifyCallback errorReporter;

    /**
     * Forwards straight to UserManager with remoteSync and callback unchanged, and does no process
     * check.
     */
    public static void updateUserInfoWithCallback(UserInfo unverified, boolean remoteSync,
                                                  SessionListener callback) {
        UserManager.getInstance().updateUser(unverified, remoteSync, callback);
    }

    public static Navigator getNavigator() {
        return ServiceLocator.getInstance().getNavigator();
    }

    public static User getUiConfig() {
        return ServiceLocator.getInstance().getUserInfo();
    }

    /**
     * 获取当前登录用户 - 随用随取，若长期持有，请注册监听
     */
    public static UserInfo getCurrentUser() {
        // Outside the main process the session held by UserManager is not used; the call is logged
        // as misuse and answered by PsdkContentProvider.
        if (!isMainProcess()) {
            warnNonMainProcess();
            /**
             * 非主进程通过 contentProvider处理
             */
            return PsdkContentProvider.getCurrentUser();
        }
        return UserManager.getInstance().getCurrentUser();
    }

    public static void registerApi(Class serviceApi) {
        ServiceLocator.getInstance().registerInstance(serviceApi);
    }

    public static Context getContext() {
        // Tries the context from init, then PassportContext.appContext, then AppContextHolder,
        // taking the first that is non-null.
        Context context = appContext != null ? appContext
                : PassportContext.appContext != null ? PassportContext.appContext
                : AppContextHolder.getContext();
        // If all three are null, QyContext is the last resort, so callers only get null when that
        // is also unset.
        if (context == null) {
            LogUtils2.log("PB--->", "context is null");
            context = QyContext.getAppContext();
        }
        return context;
    }

    /**
     * 校验自己cookie。按照登录结果
     */
    public static void requestUserInfo(LoginCallback loginCallback) {
        PassportLoginManager.getInstance().checkLoginStatus(loginCallback);
    }

    /**
     * 适配app增加自己cookie有效性check的接口
     */
    public static void requestSync(boolean needForceRenewToken, LoginCallback loginCallback) {
        PassportLoginManager.getInstance().checkInsecureAccount(needForceRenewToken, loginCallback);
    }

    /**
     * 根据id去请求cookie
     */
    public static void loginByAccount(String authCookie, LoginCallback loginCallback) {
        PassportLoginManager.getInstance().fetchUserInfoSilently(true, authCookie, false, "", loginCallback);
    }

    public static PassportApi getAccountManager() {
        return ServiceLocator.getInstance().getPassportApi();
    }

    /**
     * 防bean篡改，只是给上层app使用
     * 返回一个备份账号信息
     */
    public static UserInfo copyCurrentUser() {
        // Builds a new UserInfo from the current user rather than handing out the instance
        // getCurrentUser returned.
        return new UserInfo(getCurrentUser());
    }

    public static IPBAPI getPbApi() {
        return getApi(IPBAPI.class);
    }

    /**
     * 获取提供的服务接口，以此类划分服务，便于区分依赖边界
     */
    public static <T> T getApi(Class<T> apiClass) {
        // Answers for classes passed to registerApi, as init does for IPBAPI and IInterflowApi.
        return ServiceLocator.getInstance().getCached(apiClass);
    }

    public static HttpExecutor getHttpExecutor() {
        return ServiceLocator.getInstance().getHttpExecutor();
    }

    /**
     * 获取接入方APP配置
     */
    public static PassportConfig getPassportConfig() {
        return ServiceLocator.getInstance().getPassportConfig();
    }

    /**
     * 此方法在具体模块业务启动时调用
     *
     * @param appContext Application Context
     * @param config     配置
     */
    public static void init(Context appContext, PassportSdkConfig config, LifecycleListener lifecycleListener, boolean isMainProcess) {
        // AppContextHolder must be initialised first because the following steps read the context
        // back from it.
        AppContextHolder.init(appContext);
        // Storing the flag here means isMainProcess() does not derive it from the process name
        // after init.
        PassportFacade.isMainProcess = isMainProcess;
        PassportFacade.appContext = AppContextHolder.getContext();
        if (isMainProcess) {
            // The saved session is loaded before the services are registered, and only in the main
            // process; other processes skip all setup up to AuthChecker.startCheck.
            UserManager.getInstance().loadUser(config.session);
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            serviceLocator.setPassportConfig(config.config);
            serviceLocator.setHttpExecutor(new HttpProxy());
            serviceLocator.setPassportApi(config.api);
            serviceLocator.setUserInfo(config.userInfo);
            serviceLocator.setLogger(config.logger);
            serviceLocator.setNavigator(config.navigator);

            // A null listener is allowed; setInitConfig can also be called later.
            if (lifecycleListener != null) {
                setInitConfig(lifecycleListener);
            }

            registerApi(IPBAPI.class);
            registerApi(IInterflowApi.class);
            // getContext() must return the Application object here, otherwise the cast throws
            // ClassCastException.
            AuthChecker.init((Application) getContext());
            initState = 1;
            PassportState.initialized = true;
            Pingback2.sendSigninPingback();
            // Depends on config.api, registered above, being non-null; a null AppCredentials
            // result falls back to a new default instance, so this path never stores null in the
            // holder.
            AppCredentials iqiyilogin_configuration = getAccountManager().getOperations().getAppCredentials();
            if(iqiyilogin_configuration != null) {
                PassportConfigHolder.getInstance().setConfig(iqiyilogin_configuration);
            } else {
                PassportConfigHolder.getInstance().setConfig(new AppCredentials());
            }
            // Started only after the state flags and credentials are in place.
            AuthChecker.startCheck();
        }

        // Runs in every process, unlike the setup above, so PassportModule is registered even
        // where no session is loaded.
        org.velreren.video.module.api.registry.ModuleRegistry.getInstance().register(new org.velreren.video.module.api.registry.ModuleRegistry.ModuleFactory() {
            @Override
            public org.velreren.video.module.api.registry.ModuleRegistry.Module create() {
                return new PassportModule();
            }
        });
    }

    /**
     * 用户状态查询
     */
    public static boolean isLoggedIn() {
        // Goes through getCurrentUser, so in a non-main process it also logs the warning and asks
        // the content provider.
        return getCurrentUser().getUserStatus() == UserInfo.UserStatus.LOGIN;
    }

    /**
     * 是否是主进程
     */
    public static boolean isMainProcess() {
        if (isMainProcess == null) {
            // Compares the package name with the current process name: for package "com.app", a
            // process named "com.app:push" gives false. The result is cached for later calls.
            isMainProcess = getContext().getPackageName().equals(StringUtils.getProcessName(getContext()));
        }
        return isMainProcess;
    }

    public static Logger getLogger() {
        return ServiceLocator.getInstance().getLogger();
    }

    public static void requestVerify(String authCookie, LoginCallback loginCallback) {
        // Fills keep with false and the token with "". renew is false through
        // requestWithFlag.
        requestWithFlag(authCookie, false, "", loginCallback);
    }

    public static void requestAction(String authCookie, boolean renew, LoginCallback loginCallback) {
        // Passes false and "" for keep and the token, and forwards renew.
        dispatchRequest(authCookie, false, "", renew, loginCallback);
    }

    public static void requestWithFlag(String authCookie, boolean keep, String token, LoginCallback loginCallback) {
        dispatchRequest(authCookie, keep, token, false, loginCallback);
    }

    /**
     * requestVerify, requestAction and requestWithFlag all end here, so this is the single place
     * their four arguments reach fetchUserInfo.
     */
    public static void dispatchRequest(String authCookie, boolean keep, String token, boolean renew, LoginCallback callBack) {
        PassportLoginManager.getInstance().fetchUserInfo(authCookie, keep, token, renew, callBack);
    }

    /**
     * 登出
     */
    public static void logout() {
        // Not quiet, with status LOGOUT.
        logoutWithOption(false);
    }

    /**
     * 登出
     */
    public static void logoutWithOption(boolean isQuiet) {
        logoutWithReason(isQuiet, UserInfo.UserStatus.LOGOUT);
    }

    /**
     * The status is passed through so callers can log out with a reason other than LOGOUT.
     */
    public static void logoutWithReason(boolean isQuiet, UserInfo.UserStatus status) {
        PassportLoginManager.getInstance().logoutWithType(isQuiet, status);
    }

    private static void warnNonMainProcess() {
        LogUtils2.log("PB--->", "非主进程中非法调用登录API");
        // The log line is always written; the error callback fires only in debug mode with a
        // reporter set, and is posted to StringUtils.mainHandler rather than run on the caller's
        // thread.
        if (LogUtils2.isDebug() && errorReporter != null) {
            StringUtils.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    errorReporter.onError("非主进程中非法调用登录API");
                }
            });
        }
    }

    /**
     * 请求authCookie
     */
    public static void requestAuthCode(String authCookie, LoginCallback loginCallback) {
        PassportLoginManager.getInstance().renewAuthCookie(authCookie, loginCallback, false);
    }

    /**
     * Replaces the listener held by PassportLoginManager; init calls this when given a non-null
     * listener.
     */
    public static void setInitConfig(LifecycleListener lifecycleListener) {
        PassportLoginManager.getInstance().setLoginListener(lifecycleListener);
    }

    /***
     * 手动更新user info信息
     */
    public static void updateUserInfo(UserInfo userInfo) {
        // Uses remoteSync false and no callback. The session's listeners then hear of the change.
        PassportFacade.updateUserInfoWithCallback(userInfo, false, null);
        PassportLoginManager.getInstance().notifyUserChanged();
    }
}
