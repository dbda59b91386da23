/*
 * Process-wide registry that maps module names to ICommunication instances, filling itself on
 * demand from ModuleCenter providers and falling back to a passport singleton, an
 * EmptyCommunication or null when none exists. A second registry maps event codes to the modules
 * subscribed to them and the ModuleBean subclass each expects; notifyEvent builds one such bean
 * per module by reflection and delivers it on the main thread. Other methods store process details
 * and the application context, set the host-service bind retry limit, and forward indexes,
 * subscribers and events to ModuleEventBus. init sets process name, host flag, retry limit and
 * context in one call.
 */
package org.velreren.video.module.icommunication;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.ModuleEventBus;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.velreren.video.module.api.download.IDownloadApi;
import org.velreren.video.module.api.qypage.IQYPageApi;
import org.velreren.video.module.icommunication.ipc.HostServiceConnector;
import org.velreren.video.module.icommunication.ipc.ProcessUtils;
import org.velreren.video.module.icommunication.passport.PassportCommunication;
import org.velreren.video.module.utils.LogUtils;
import org.velreren.video.module.v2.ModuleConfig;
import org.velreren.video.module.v2.ModuleProvider;
import org.velreren.video.module.v2.internal.ModuleCenter;

@Keep
public class ModuleManager {
    public static final String TAG = "ModuleManager";
    private Context mGlobalContext;
    /**
     * Filled by registerModule and by getModule when a provider supplies a module; fallback
     * instances are never stored here.
     */
    private ConcurrentHashMap<String, ICommunication> mModules = new ConcurrentHashMap<>(ModuleConfig.sInitialCapacity);
    private String mProcessName;
    private boolean isHostProcess;
    private boolean isUseEventMetroForBiz;
    /**
     * Maps an event code to an inner map from module name to the ModuleBean subclass built for
     * that module; both levels are concurrent maps, and registration, removal and notification
     * also hold this object's lock.
     */
    private ConcurrentHashMap<Integer, Map<String, Class<? extends ModuleBean>>> mEventPool = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, ICommunication> availableModules = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so notifyEvent deliveries run on the main thread whichever thread
     * notifies.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holder idiom: INSTANCE is created once, on the first getInstance call, with thread safety
     * coming from class initialization.
     */
    private static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Empty names and null communications are ignored; a second registration under the same name
     * replaces the first.
     */
    public void registerModule(String moduleName, ICommunication communication) {
        if (!TextUtils.isEmpty(moduleName) && communication != null) {
            LogUtils.d(TAG, "ModuleManager->registerModule: ", moduleName);
            mModules.put(moduleName, communication);
        }
    }

    public void unregisterModule(String moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            LogUtils.v(TAG, "ModuleManager->unregisterModule:", moduleName);
            mModules.remove(moduleName);
        }
    }

    /**
     * Lookup order is the cache, then a ModuleCenter provider whose result is cached, then
     * fallbacks. In debug mode a missing module throws; otherwise "passport" gets
     * PassportCommunication whatever nullIfMissing says, and any other name gets null or a fresh,
     * uncached EmptyCommunication. E.g. an unknown "pay" with nullIfMissing false yields a new
     * EmptyCommunication on every call.
     */
    public <T extends ModuleBean> ICommunication<T> getModule(String
                                                                      moduleName, boolean nullIfMissing) {
        if (TextUtils.isEmpty(moduleName)) {
            LogUtils.e(TAG, "ModuleManager->getModule fail: ", moduleName);
            // An empty name returns before the debug check, so it never throws.
            return nullIfMissing ? null : new EmptyCommunication<T>();
        }
        LogUtils.d(TAG, "ModuleManager->getModule: ", moduleName);
        ICommunication<T> communication = mModules.get(moduleName);
        if (communication == null) {
            ModuleProvider provider = ModuleCenter.getInstance().getModuleProvider(moduleName);
            if (provider != null) {
                communication = (ICommunication<T>) provider.provideModule(moduleName);
            }
            if (communication != null) {
                registerModule(moduleName, communication);
            } else {
                if (ModuleConfig.sDebug) {//debug 模式，直接抛异常
                    throw new IllegalStateException(moduleName + " module not found !");
                }
                if ("passport".equals(moduleName)) {
                    communication = (ICommunication<T>) PassportCommunication.getInstance();
                } else {
                    communication = nullIfMissing ? null : new EmptyCommunication<T>();
                }
            }
        }
        return communication;
    }

    /**
     * These getters all pass nullIfMissing false, so outside debug mode a missing module yields a
     * fallback instead of null; they differ only in the name looked up.
     */
    public <T extends ModuleBean> ICommunication<T> getPassportModule() {
        return getModule("passport", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPayModule() {
        return getModule("pay", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPlayRecordModule() {
        return getModule("playrecord", false);
    }

    public <T extends ModuleBean> ICommunication<T> getCollectionModule() {
        return getModule("collection", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPaoPaoModule() {
        return getModule("paopao", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPlayerModule() {
        return getModule("player", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDownloadModule() {
        return getModule("download", false);
    }

    public <T extends ModuleBean> ICommunication<T> getShareModule() {
        return getModule("share", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPluginModule() {
        return getModule("plugins", false);
    }

    @Deprecated
    public <T extends ModuleBean> ICommunication<T> getQYPageModule() {
        return getModule("qypage", false);
    }

    public <T extends ModuleBean> ICommunication<T> getClientModule() {
        return getModule("qiyi_client", false);
    }

    @Deprecated
    public <T extends ModuleBean> IDownloadApi getDownloadApiModule() {
        // Bypasses the name registry and delegates to the v2 ModuleManager.
        return org.velreren.video.module.v2.ModuleManager.getDownloadModule();
    }

    @Deprecated
    public <T extends ModuleBean> IQYPageApi getQYPageApiModule() {
        return org.velreren.video.module.v2.ModuleManager.getQYPageModel();
    }

    public <T extends ModuleBean> ICommunication<T> getTrafficModule() {
        return getModule("traffic", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDeliverModule() {
        return getModule("deliver", false);
    }

    public <T extends ModuleBean> ICommunication<T> getInitLoginModule() {
        return getModule("initlogin", false);
    }

    public <T extends ModuleBean> ICommunication<T> getFingerPrintModule() {
        return getModule("fingerprint", false);
    }

    public <T extends ModuleBean> ICommunication<T> getMyMainModule() {
        return getModule("mymain", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDebugCenterModule() {
        return getModule("debug_center", false);
    }

    public <T extends ModuleBean> ICommunication<T> getMessageDispatchModule() {
        return getModule("message_dispatch", false);
    }

    public <T extends ModuleBean> ICommunication<T> getAIVoiceModule() {
        return getModule("aivoice", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDanmakuModule() {
        return getModule("danmaku", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDownloadServiceModule() {
        return getModule("download_service", false);
    }

    public <T extends ModuleBean> ICommunication<T> getPluginCenterModule() {
        return getModule("plugincenter", false);
    }

    public <T extends ModuleBean> ICommunication<T> getFinanceModule() {
        return getModule("finance", false);
    }

    public <T extends ModuleBean> ICommunication<T> getTrafficForPluginModule() {
        return getModule("traffic_for_plugin", false);
    }

    public <T extends ModuleBean> ICommunication<T> getDlanModule() {
        return getModule("qy_dlan_module", false);
    }

    public void init(Application application, String processName, boolean isHostProcess, int bindRetryTime,
                     boolean immediateBind) {
        // Process name, host flag and retry limit are set before the context so they are already
        // in place if setGlobalContext starts binding to the host service.
        setProcessName(processName);
        setIsHostProcess(isHostProcess);
        setBindServiceRetryTime(bindRetryTime);
        setGlobalContext(application.getApplicationContext(), immediateBind);
    }

    public Context getGlobalContext() {
        return mGlobalContext;
    }

    public void setGlobalContext(Context context, boolean immediateBind) {
        mGlobalContext = context;
        // With immediateBind true, HostServiceConnector is asked to connect now and the listener
        // only logs on success; with false no binding is started here.
        if (immediateBind) {
            HostServiceConnector.getInstance().ensureConnected(new HostServiceConnector.ConnectListener() {
                @Override
                public void onSuccess() {
                    LogUtils.v("BaseCommunication", "setGlobalContext: ", mProcessName, " bind host Process Success！");
                }
            });
        }
    }

    public String getProcessName() {
        // A null or empty name, including one passed to init, is replaced on first read by the
        // current process name from ProcessUtils and then kept.
        if (TextUtils.isEmpty(mProcessName)) {
            mProcessName = ProcessUtils.getCurrentProcessName();
        }
        return mProcessName;
    }

    public void setProcessName(String processName) {
        mProcessName = processName;
    }

    public boolean isHostProcess() {
        return isHostProcess;
    }

    public void setIsHostProcess(boolean isHostProcess) {
        this.isHostProcess = isHostProcess;
    }

    public boolean isUseEventMetroForBiz() {
        return isUseEventMetroForBiz;
    }

    public void setUseEventMetroForBiz(boolean useEventMetroForBiz) {
        isUseEventMetroForBiz = useEventMetroForBiz;
    }

    public void setBindServiceRetryTime(int maxCount) {
        // Writes a static field of HostServiceConnector, so the limit applies to every connection
        // attempt in the process.
        HostServiceConnector.MAX_RETRY_COUNT = maxCount;
    }

    /**
     * 创建EventBus的索引
     */
    public void addEventIndex(SubscriberInfoIndex index) {
        // Hands the subscriber index to the shared ModuleEventBus instance; this method and the
        // lifecycle, subscriber and event methods below only forward to that bus.
        ModuleEventBus.getInstance().addIndex(index);
    }

    public void initEventMetro(String metroName, String metroConfig) {
        ModuleEventBus.getInstance().initEventMetro(metroName, metroConfig);
    }

    /**
     * 注册Application周期事件
     */
    public void registerLifecycle(Application application) {
        ModuleEventBus.getInstance().registerLifecycle(application);
    }

    /**
     * 注册Activity的生命周期事件
     */
    public void registerLifecycle(Application application, Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        ModuleEventBus.getInstance().registerLifecycle(application, activityLifecycleCallbacks);
    }

    /**
     * 订阅发布者
     */
    public void registerSubscriber(ICommunication subscriber) {
        ModuleEventBus.getInstance().register(subscriber);
    }

    /**
     * 发布者发出对应的事件对象
     */
    public void sendEvent(Object event) {
        // Posts straight through ModuleEventBus; unlike notifyEvent it uses neither mEventPool nor
        // the main handler.
        ModuleEventBus.getInstance().post(event);
    }

    /**
     * First registration wins: if the module is already listed for this event, its class stays and
     * the new one is ignored, e.g. registering "player" for event 7 with class A and then B keeps
     * A. The inner map is created on the event's first registration.
     */
    synchronized void registerEvent(int event, String moduleName, Class<? extends ModuleBean> clazz) {
        if (!TextUtils.isEmpty(moduleName)) {
            Map<String, Class<? extends ModuleBean>> modulesPool = mEventPool.get(event);
            if (modulesPool != null) {
                if (!modulesPool.containsKey(moduleName)) {
                    modulesPool.put(moduleName, clazz);
                    LogUtils.v(TAG, "ModuleManager->registerEvent->moduleName:", moduleName, ",event:", event, ",size:", modulesPool.size());
                }
            } else {
                modulesPool = new ConcurrentHashMap<>();
                modulesPool.put(moduleName, clazz);
                mEventPool.put(event, modulesPool);
                LogUtils.v(TAG, "ModuleManager->registerEvent->moduleName:", moduleName, ",event:", event, ",size:", 1);
            }
        }
    }

    /**
     * Removes only the given module's entry for this event; the inner map stays in mEventPool even
     * when it becomes empty, and an unknown event or module changes nothing.
     */
    synchronized void unregisterEvent(int event, final String
            moduleName) {
        if (!TextUtils.isEmpty(moduleName)) {
            LogUtils.i(TAG, "ModuleManager->start unregisterEvetn...");
            Map<String, Class<? extends ModuleBean>> modulesPool = mEventPool.get(event);
            if (modulesPool != null) {
                Set<Map.Entry<String, Class<? extends ModuleBean>>> entrys = modulesPool.entrySet();
                Iterator<Map.Entry<String, Class<? extends ModuleBean>>> iterator = entrys.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        return;
                    }
                    // Returning after the first match is enough because map keys are unique.
                    if (moduleName.equals(iterator.next().getKey())) {
                        iterator.remove();
                        LogUtils.v(TAG, "ModuleManager->unregister success!");
                        return;
                    }
                }
            }
        }
    }

    public synchronized void notifyEvent(int
                                                 eventCode) {//公开方法仅传入EventCode
        // Delivers with no event data, so each bean's setEventData receives null.
        notifyEvent(eventCode, null);
    }

    /**
     * Holds the same lock as registerEvent and unregisterEvent, so the module list cannot change
     * during the loop, though beans are built later on the main thread. getModule is called with
     * nullIfMissing false: in debug mode a missing module throws here and ends the loop, otherwise
     * a fallback communication receives the bean.
     */
    public synchronized void notifyEvent(final int
                                                 eventCode, final Parcelable eventData) {
        final Map<String, Class<? extends ModuleBean>> modulesPool = mEventPool.get(eventCode);
        if (modulesPool != null) {
            for (final Map.Entry<String, Class<? extends ModuleBean>> entry : modulesPool.entrySet()) {
                final String moduleName = entry.getKey();
                final ICommunication communication = getModule(moduleName, false);
                if (communication != null) {
                    LogUtils.v(TAG, "ModuleManager->notifyEvent success! and moduleName is:", moduleName);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Needs a declared constructor taking one int on the registered class,
                            // and setAccessible lets it be non-public. Any failure, such as a
                            // missing constructor, is printed and skips only this module's
                            // delivery.
                            Class<? extends ModuleBean> clazz = entry.getValue();
                            try {
                                Constructor<? extends ModuleBean> constructor =
                                        clazz.getDeclaredConstructor(int.class);
                                constructor.setAccessible(true);
                                // ORs in bits 22 and 23, just above ModuleBean's 22-bit action
                                // mask, and keeps every bit of eventCode; e.g. 5 becomes 0xC00005,
                                // which that mask splits into action 5 and event bits 0xC00000.
                                int fixEventCode = 0xc00000 | eventCode;
                                ModuleBean bean = constructor.newInstance(fixEventCode);
                                bean.setEventData(eventData);
                                communication.sendDataToModule(bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }
}
