/*
 * Singleton module endpoint named "passport" whose methods answer from fixed tables instead of
 * doing any work. getDataFromModule returns a per-action default only when the message's module id
 * equals one fixed value, and null otherwise. sendDataToModule reports through onFail on every
 * path: with a matching id it picks the failure value by action, and otherwise it passes null.
 * Both methods release the message in a finally block, so callers must not use it after the call.
 */
package org.velreren.video.module.icommunication.passport;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.account.UserInfo;

import java.util.LinkedList;

import org.velreren.video.module.component.registry.ComponentRegistry;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;

public class PassportCommunication extends BaseCommunication<ModuleMessage> {

    /**
     * True only for a non-null message whose module id equals this exact value; a null message
     * gives false.
     */
    private boolean isSuccessFlagSet(ModuleMessage msg) {
        boolean isResultOk = false;
        if (msg != null) {
            isResultOk = msg.getModuleId() == 8388608;
        }
        return isResultOk;
    }

    /**
     * Same test against a second fixed value.
     */
    private boolean isRetryFlagSet(ModuleMessage msg) {
        boolean isRetry = false;
        if (msg != null) {
            isRetry = msg.getModuleId() == 12582912;
        }
        return isRetry;
    }

    /**
     * Reports the failure value for the message's action.
     */
    private  <V> void dispatchFailure(ModuleMessage moduleMessage, Callback<V>   callback) {

        // The failure value's type depends on the action: 200 gets a fresh ModuleMessage, 209 a
        // pair of empty strings, 211 and 212 the boxed integer 0, the other listed actions an
        // empty string, and any other action null. The callback's V is not checked against these,
        // so a callback expecting another type receives them anyway.
        switch (moduleMessage.getAction()) {
            case 200:
                if (callback != null)
                    callback.onFail(ModuleMessage.obtain());
                break;
            case 202:
                if (callback != null)
                    callback.onFail("");
                break;
            case 203:
                if (callback != null)
                    callback.onFail("");
                break;
            case 204:
                if (callback != null)
                    callback.onFail("");
                break;
            case 205:
                if (callback != null)
                    callback.onFail("");
                break;
            case 206:
                if (callback != null)
                    callback.onFail("");
                break;
            case 208:
                if (callback != null)
                    callback.onFail("");
                break;
            case 209:
                if (callback != null)
                    callback.onFail(Pair.create("", ""));
                break;
            case 211:
                if (callback != null)
                    callback.onFail(0);
                break;
            case 212:
                if (callback != null)
                    callback.onFail(0);
                break;
            case 215:
                if (callback != null)
                    callback.onFail("");
                break;
            case 225:
                if (callback != null)
                    callback.onFail("");
                break;
            case 234:
                if (callback != null)
                    callback.onFail("");
                break;
            case 235:
                if (callback != null)
                    callback.onFail("");
                break;
            case 236:
                if (callback != null)
                    callback.onFail("");
                break;
            case 237:
                if (callback != null)
                    callback.onFail("");
                break;
            case 238:
                if (callback != null)
                    callback.onFail("");
                break;
            case 310:
                if (callback != null)
                    callback.onFail("");
                break;
            case 311:
                if (callback != null)
                    callback.onFail("");
                break;
            default:
                if (callback != null)
                    callback.onFail(null);
                break;
        }
    }


    private static class SingletonHolder {
        /**
         * The holder class loads on the first getInstance call, so the constructor, and with it
         * the factory registration, runs once and lazily.
         */
        private static PassportCommunication instance = new PassportCommunication();
    }

    public static PassportCommunication getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public String getModuleName() {
        return "passport";
    }


    /**
     * Default value returned for the message's action.
     */
    private Object defaultDataFor(ModuleMessage moduleMessage) {
        // Each call builds its value fresh. For example, action 101 returns a new UserInfo, 122
        // the boxed -1, 130 a new empty LinkedList, and an unlisted action such as 134 returns
        // null.
        switch (moduleMessage.getAction()) {
            case 100:
                return Boolean.FALSE;
            case 101:
                return new UserInfo();
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
                return "";
            case 107:
                return Boolean.FALSE;
            case 108:
                return Boolean.FALSE;
            case 109:
                return Boolean.FALSE;
            case 110:
                return Boolean.FALSE;
            case 111:
                return Boolean.FALSE;
            case 112:
                return Boolean.FALSE;
            case 113:
                return Boolean.FALSE;
            case 114:
                return Boolean.FALSE;
            case 115:
                return Boolean.FALSE;
            case 116:
                return Boolean.FALSE;
            case 117:
                return Boolean.FALSE;
            case 118:
                return  Boolean.FALSE;
            case 119:
            case 120:
            case 121:
                return "";
            case 122:
                return -1;
            case 123:
                return 0;
            case 124:
                return -1;
            case 125:
                return Boolean.FALSE;
            case 126:
                return Boolean.FALSE;
            case 127:
            case 128:
            case 129:
                return "";
            case 130:
                return new LinkedList<>();
            case 131:
                return "";
            case 132:
                return Boolean.FALSE;
            case 133:
                return Boolean.FALSE;
            case 227:
                return Boolean.FALSE;
            case 228:
                return Boolean.FALSE;
            case 229:
                return "";
            case 230:
                return Boolean.FALSE;
            case 231:
                return Boolean.FALSE;
            case 232:
                return Boolean.FALSE;
            case 233:
                return Boolean.FALSE;
            case 239:
                return "";
            case 241:
                return Boolean.FALSE;
            case 242:
                return Boolean.FALSE;
            case 243:
                return "";
            case 244:
                return Boolean.FALSE;
            case 245:
                return Boolean.FALSE;
            case 246:
                return Boolean.FALSE;
            case 247:
                return Boolean.FALSE;
            case 250:
                return Boolean.FALSE;
            case 251:
                return Boolean.FALSE;
            case 252:
                return "";
            case 253:
                return Boolean.FALSE;
            case 254:
                return Boolean.FALSE;
            case 255:
                return Boolean.FALSE;
            case 302:
                return new UserInfo();
            case 308:
            case 309:
            case 1200:
            case 1211:
                return "";
            default:
                return null;

        }
    }

    @Override
    public <V> V getDataFromModule(ModuleMessage msg) {
        try {
            // A null message fails this test, so it returns null before the finally block runs.
            if (!isSuccessFlagSet(msg)) {
                return null;
            }
            // Unchecked cast. A caller that expects another type gets a ClassCastException at its
            // own assignment, not here.
            return (V) defaultDataFor(msg);
        } finally {
            // Runs on both the early-return path and the normal path, so the message is released
            // in every case.
            ModuleMessage.release(msg);
        }
    }

    @Override
    public void sendDataToModule(ModuleMessage msg) {
        // Passes no callback, so the only lasting effect is releasing the message.
        sendDataToModule(msg, null);
    }

    @Override
    public <V> void sendDataToModule(ModuleMessage msg, Callback<V> callback) {
        try {
            // A matching id leads to the per-action failure value; onSuccess is never called on
            // any path.
            if (isSuccessFlagSet(msg)) {
                dispatchFailure(msg, callback);
            } else {
                if (callback != null) {
                    callback.onFail(null);
                }
                isRetryFlagSet(msg);
            }
        } finally {
            ModuleMessage.release(msg);
        }
    }

    private PassportCommunication() {
        // Registers a factory with ComponentRegistry when the singleton is created; its create
        // method returns null.
        ComponentRegistry.getInstance().registerFactory(new ComponentRegistry.Factory() {
            @Override
            public ComponentRegistry.Component create() {
                return null;
            }
        });
    }
}
