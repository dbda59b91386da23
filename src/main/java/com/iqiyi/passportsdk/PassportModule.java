package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.LogUtils2;

import org.velreren.video.module.api.registry.ModuleRegistry;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.passport.PassportCommunication;

/**
 * The passport module that the other modules send their messages to: it reads the signed-in user
 * again from the server (204), sends the request of a 312 message, logs the user out (214,
 * answering the callback once done), logs the request logs (315) and error reports (316), answers
 * 101 and 302 with the signed-in user, and every other action as the default passport endpoint does.
 */
public class PassportModule extends BaseCommunication<ModuleMessage> implements ModuleRegistry.Module {

    @Override
    public String getModuleName() {
        return "passport";
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V getDataFromModule(ModuleMessage msg) {
        if (msg != null && (msg.getAction() == 101 || msg.getAction() == 302)) {
            return (V) PassportFacade.getCurrentUser();
        }
        return PassportCommunication.getInstance().getDataFromModule(msg);
    }

    /**
     * The signed-in user read again from the server (action 204): its login response, or "" when
     * the server refused or did not answer.
     */
    @SuppressWarnings("unchecked")
    private static <V> void refreshUser(final Callback<V> callback) {
        PassportLoginManager.getInstance().refreshUserWithCallback("", false, new LoginCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    ((Callback<UserInfo.LoginResponse>) callback).onSuccess(PassportFacade.getCurrentUser().getLoginResponse());
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (callback != null) {
                    callback.onFail("");
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onFail("");
                }
            }
        });
    }

    @Override
    public <V> void sendDataToModule(ModuleMessage msg, Callback<V> callback) {
        switch (msg.getAction()) {
            case 312:
                if (msg.request instanceof HttpRequest) {
                    PassportFacade.getHttpExecutor().sendRequest((HttpRequest) msg.request);
                }
                break;
            case 204:
                refreshUser(callback);
                break;
            case 214:
                PassportFacade.logout();
                if (callback != null) {
                    callback.onSuccess(null);
                }
                break;
            case 315:
                LogUtils2.log("PassportModule", msg.data == null ? "" : msg.data.getString("log"));
                break;
            case 316:
                LogUtils2.log("PassportModule", msg.data == null ? "" : "request error " + msg.data.getString("uri")
                        + " sc=" + msg.data.getString("sc") + " ec=" + msg.data.getString("ec") + " " + msg.data.getString("emsg"));
                break;
            default:
                PassportCommunication.getInstance().sendDataToModule(msg, callback);
        }
    }
}
