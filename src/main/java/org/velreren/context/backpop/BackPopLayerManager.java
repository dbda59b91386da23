/*
 * Shows one floating "back" layer over the app's windows and sends the user back to the app that
 * launched it. handleLaunchIntent reads the target, action and text from a launch URI into
 * popInfo. The setSourceId and setPackageName calls then reach prepareData, which parses the JSON
 * config into configMap. The config comes from the switch config, or else from the local file or
 * the built-in default. updateBackPopInfo merges the matching entry into popInfo and posts to a
 * main-looper handler, which builds and shows the popup on the stored anchor view. Activity
 * lifecycle callbacks and a broadcast receiver show, hide and reset the layer, and they share its
 * position and close events. A content provider entry lets sub-processes copy the main process's
 * popInfo.
 */
package org.velreren.context.backpop;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.ui.ScreenUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.DebugLog;
import org.velreren.basecore.file.FileUtils;
import org.velreren.basecore.file.config.SwitchConfig;
import org.velreren.basecore.utils.ExceptionLogger;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;
import org.velreren.context.executor.ContextHelper;
import org.velreren.context.provider.QyContextProvider;

/**
 * 返回应用，返回百度的浮层
 */
public class BackPopLayerManager {

    /**
     * 浮窗事件回调接口
     */
    public interface PopLayerListener {
        /**
         * 浮窗icon 点击回调
         *
         * @param anchor 被点击的View
         */
        void onContentClick(View anchor);

        /**
         * 浮窗关闭点击回调
         *
         * @param anchor 被点击的View
         */
        void onCloseClick(View anchor);

        /**
         * 浮窗显示时回调
         */
        void onShown();

        /**
         * 浮窗消失时回调
         */
        void onDismiss();
    }

    /**
     * Created lazily by getInstance; creating it registers the receiver and the lifecycle
     * callbacks.
     */
    private static BackPopLayerManager instance;
    /**
     * Set to null by dismissPopup, so the next show gets a new window from setupPopup.
     */
    private BackPopupWindow popupWindow;
    /**
     * Decor view to show on. Both handler show paths skip while it is null, and dismiss and
     * resetState clear it, so a show message still queued does nothing.
     */
    private View anchorView;
    private PopLayerListener listener;             // 回调的listener
    private GestureDetector gestureDetector;       // 手势
    /**
     * Stays true after a local or default config is parsed, so a later reload can still pick up
     * the switch config. It only becomes false once the switch config itself was parsed.
     */
    private boolean configNeedsLoad = true;        // 是否需要加载json配置
    /**
     * Set by prepareData; reloadConfigAsync does nothing until it is true.
     */
    private boolean reloadPending = false;         // 是否要重新加载配置数据
    private boolean dismissed = false;
    /**
     * Recomputed from popInfo.hasTarget() in handleLaunchIntent and syncFromMainProcess;
     * showIfMatched returns early while it is false.
     */
    private boolean allowShow = false;
    /**
     * Class name and page type of the activity that brought in an accepted launch intent, compared
     * in matchesLaunchPage.
     */
    private String activityName = "";
    private String pageType = "";
    /**
     * Resolved in prepareData; base directory for the local config file and for logo and
     * background files.
     */
    private String resDir;
    private String sourceId;
    private String packageName;

    /**
     * 监听进入后台、浮层位置变化和浮层关闭的广播
     */
    private final BroadcastReceiver layerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the broadcast to the analytics helper before handling it.
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            // Going to the background and a close broadcast both hide the layer and clear its
            // target, so it stays hidden until a new launch intent or sync sets one.
            if ("org.velreren.video.action.ENTER_BACKGROUND".equals(intent.getAction())) {
                dismissAndReset();
            } else if (ACTION_LAYER_POSITION_CHANGED.equals(intent.getAction())) {
                // Stores the offsets shared by sendPositionBroadcast; this does not move a popup
                // already on screen, the values apply on the next show. Y defaults to a fifth of
                // the screen height, e.g. 2400 px gives 480.
                int offsetX = intent.getIntExtra(KEY_OFFSET_X, 0);
                int offsetY = intent.getIntExtra(KEY_OFFSET_Y, ScreenUtils.getScreenHeight(context) / 5);
                popInfo.priority = offsetX;
                popInfo.setPopupHeight(offsetY);
            } else if (ACTION_LAYER_CLOSED.equals(intent.getAction())) {
                dismissAndReset();
            }
        }
    };

    /**
     * 浮层的运营配置数据
     */
    private class ConfigItem {
        /**
         * Key in configMap; loadJsonConfig falls back to packageName when it is empty.
         */
        String sid;
        /**
         * Copied into popInfo's title by updateBackPopInfo.
         */
        String fSid;
        String packageName;            // 包名
        String background;             // 背景图片文件名
        String logoUrl;                // logo地址或文件名
        String content;                // 文本
        /**
         * From "show_close": only the value "1" shows the close button, and a missing key means
         * hidden.
         */
        boolean enabled = false;       // 是否显示关闭按钮
        /**
         * From "show_slideclose": a missing key gives "1", so slide-to-close is on by default.
         */
        boolean showSlideClose = true; // 是否支持滑动关闭
        /**
         * From "display_page": "1" sets popInfo.displayAll, which shows the layer on every resumed
         * activity instead of only the launch page.
         */
        boolean displayPage = false;   // 是否全局显示
    }

    /**
     * Shared state written by intents, config, broadcasts and drags, and read when the popup is
     * set up; its priority field holds the horizontal offset throughout this class.
     */
    private BackPopupInfo popInfo = new BackPopupInfo();

    /**
     * 配置信息<=>数据映射关系(sourceId/packagename => ConfigItem )
     */
    private Map<String, ConfigItem> configMap = new ConcurrentHashMap<>();

    /**
     * 监听activity生命周期，处理各种场景的初始化工作
     */
    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Makes the sub-process sync run at most once for this tracker.
         */
        private boolean infoLoaded = false;

        /**
         * Returns popInfo.displayAll. The resume and pause handlers act only then, so a layer tied
         * to its launch page is not toggled here.
         */
        private boolean isDismissed() {
            return popInfo.displayAll;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Each created activity's intent is parsed, so any activity opened with a data URI can
            // set a new target.
            DebugLog.log(TAG, "onActivityCreated");
            // 处理外部唤起的url
            handleLaunchIntent(activity, activity.getIntent());

            // 异步加载配置
            reloadConfigAsync(activity);

            // A sub-process has no launch data of its own here, so it copies popInfo from the main
            // process through the provider.
            if (!infoLoaded && QyContext.isSubProcess(activity)) {
                syncFromMainProcess(activity);
                infoLoaded = true;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            DebugLog.log(TAG, "onActivityResumed");
            if (isDismissed()) {
                // With displayAll true, showIfMatched skips page matching, so the empty launch
                // page does not matter.
                showIfMatched(activity, "");
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DebugLog.log(TAG, "onActivityPaused");
            if (isDismissed()) {
                // Forced dismiss takes the popup off the paused activity's window; the next resume
                // shows it again on the new decor view.
                dismiss();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    private ActivityTracker lifecycleCallbacks = new ActivityTracker();

    /**
     * The app context is cast to Application, so QyContext.getAppContext() must return one or
     * construction throws ClassCastException.
     */
    private BackPopLayerManager() {
        // 默认水平偏移
        popInfo.priority = 0;
        Context context = QyContext.getAppContext();
        IntentFilter filter = new IntentFilter("org.velreren.video.action.ENTER_BACKGROUND");
        filter.addAction(ACTION_LAYER_POSITION_CHANGED);
        filter.addAction(ACTION_LAYER_CLOSED);
        // From API 33 a runtime receiver must declare whether it is exported; not exported limits
        // it to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(layerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(layerReceiver, filter);
        }
        ((Application) context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * True on the same activity class name. Otherwise it is true only when a name was recorded and
     * the given page type equals the recorded one; e.g. recorded "a.VideoPlayerActivity" gives
     * "Player", and showIfMatched(other, "Player") matches.
     */
    private boolean matchesLaunchPage(String activityName, String pageType) {
        if (TextUtils.equals(activityName, this.activityName))
            return true;
        else if (!TextUtils.isEmpty(this.activityName) && TextUtils.equals(pageType, this.pageType))
            return true;
        else
            return false;
    }

    /**
     * Synchronized so the tasks from prepareData and reloadConfigAsync never parse at the same
     * time. prepareData passes useDefault true to allow the local and default fallback.
     * reloadConfigAsync passes false, so with an empty switch value it changes nothing. A
     * JSONException propagates to the posting task.
     */
    private synchronized void loadJsonConfig(Context context, boolean useDefault) throws JSONException {
        if (!configNeedsLoad) {
            DebugLog.log(TAG, "No need to loadJsonConfig");
            return;
        }

        String jsonStr = SwitchConfig.getInstance(context).getString(KEY_CONFIG, "");
        //发现客户端开关的json配置项为空，加载之前固定缓存配置文件中的json配置
        boolean jsonLocal = false;
        if (TextUtils.isEmpty(jsonStr)) {
            if (useDefault) {
                DebugLog.log(TAG, "json from fusion switch is empty, use local json config");
                jsonStr = loadLocalConfig();
            }
            // Marked local even when useDefault is false, so configNeedsLoad stays true for a
            // later retry.
            jsonLocal = true;
        }

        // With no text to parse, configMap and popInfo keep their current values.
        if (TextUtils.isEmpty(jsonStr)) {
            DebugLog.log(TAG, "json str is empty......");
            return;
        }
        // Malformed text throws here, before configMap is cleared, so the previous entries
        // survive.
        JSONArray values = new JSONArray(jsonStr);
        DebugLog.log(TAG, "parse json data start......");
        // 先清除之前的配置
        configMap.clear();
        for (int i = 0; i < values.length(); i++) {
            JSONObject itemObj = values.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }
            ConfigItem item = new ConfigItem();
            item.sid = itemObj.optString(CONFIG_KEY_SOURCE_ID, "");
            item.fSid = itemObj.optString(CONFIG_KEY_SERVER_TITLE, "");
            item.packageName = itemObj.optString(CONFIG_KEY_PACKAGE_NAME, "");
            item.background = itemObj.optString(CONFIG_KEY_RESOURCE, "");
            item.logoUrl = itemObj.optString(CONFIG_KEY_LOGO, "");
            item.content = itemObj.optString(CONFIG_KEY_CONTENT, "");
            // Any value other than "1", including a missing key, leaves the close button hidden.
            item.enabled = itemObj.optString(CONFIG_KEY_SHOW_CLOSE, "0").equals(ENABLE_SLIDE_CLOSE);
            item.showSlideClose = itemObj.optString(CONFIG_KEY_ENABLE_SLIDE_CLOSE, "1").equals(ENABLE_SLIDE_CLOSE);
            item.displayPage = itemObj.optString(CONFIG_KEY_DISPLAY_PAGE, "0").equals(DISPLAY_AUTO);

            if (TextUtils.isEmpty(item.sid)) {
                // sid为空时以packageName作为sid
                item.sid = item.packageName;
            }

            if (!TextUtils.isEmpty(item.sid)) {
                // 以sid作为关键字存入
                configMap.put(item.sid, item);
            }

            // A later item with the same package overwrites the earlier one under the package key,
            // while each keeps its own sid key. The built-in default repeats a package across
            // entries.
            if (!TextUtils.isEmpty(item.packageName)) {
                //同一packageName出现多次时，以最后一个配置为准
                configMap.put(item.packageName, item);
            }
        }
        configNeedsLoad = jsonLocal;// 从开关加载成功后置为false，使用本地配置时保留以便重新加载
        DebugLog.log(TAG, "parse json data end......isLocal: " + jsonLocal);
        // Runs on the posting thread; the popup itself is only touched after the handler receives
        // the update message.
        updateBackPopInfo();
    }

    // 本地兜底：从旧的本地配置文件读取，失败时使用内置默认配置
    private String loadLocalConfig() {
        DebugLog.log(TAG, "json from fusion switch is empty, load from old local data");
        File resDirRoot = new File(resDir);
        if (!resDirRoot.exists() || !resDirRoot.isDirectory()) {
            DebugLog.logValue(TAG, "res dir not exist or not a directory, ", resDirRoot);
            return default_json_str;
        }
        // 读取配置
        File configFile = new File(resDirRoot, "third_app_config");
        if (!configFile.exists() || !configFile.isFile()) {
            DebugLog.log(TAG, "json file not exist or not a file");
            return default_json_str;
        }
        String jsonStr = FileUtils.readFileCompat(configFile.getAbsolutePath());
        if (TextUtils.isEmpty(jsonStr)) {
            DebugLog.log(TAG, "json config is empty, just return");
            return default_json_str;
        }
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            value = jsonObject.optString(FUSION_KEY);
        } catch (JSONException e) {
        }
        if (TextUtils.isEmpty(value)) {
            return default_json_str;
        }
        return value;
    }

    /**
     * Only the main process notifies observers of the provider URI for KEY_INFO; sub-processes
     * read that entry in syncFromMainProcess.
     */
    private void notifyProviderChanged(Context context) {
        if (QyContext.isMainProcess(context)) {
            final Uri uri = QyContextProvider.buildUri(context, KEY_INFO);
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Every receiver of this action, including this manager's own, stores the offsets into
     * popInfo, so the next show in any process uses the same place.
     */
    private void sendPositionBroadcast(Context context) {
        Intent intent = new Intent(ACTION_LAYER_POSITION_CHANGED);
        intent.putExtra(KEY_OFFSET_X, popInfo.priority);
        intent.putExtra(KEY_OFFSET_Y, popInfo.getPopupHeight());
        context.sendBroadcast(intent);
    }

    /**
     * Every popup show and dismiss goes through this main-looper handler, so UI work runs on the
     * main thread even when updateBackPopInfo runs on a background task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_BACK_LAYER:
                    DebugLog.log(TAG, "receive MSG_SHOW_BACK_LAYER");
                    if (anchorView != null) {
                        showPopup();
                    }
                    break;
                case MSG_DISMISS_BACK_LAYER:
                    DebugLog.log(TAG, "receive MSG_DISMISS_BACK_LAYER");
                    dismissPopup();
                    break;
                case MSG_POP_INFO_UPDATE:
                    DebugLog.log(TAG, "receive MSG_POP_INFO_UPDATE");
                    if (anchorView != null) {
                        showPopup();
                    }
                    break;
            }
        }
    };

    /**
     * The first call builds the manager and registers the receiver and lifecycle callbacks, so the
     * app context must already be available.
     */
    public static BackPopLayerManager getInstance() {
        if (instance == null) {
            instance = new BackPopLayerManager();
        }
        return instance;
    }

    private static final int MSG_SHOW_BACK_LAYER = 1;
    private static final int MSG_DISMISS_BACK_LAYER = 2;
    private static final int MSG_POP_INFO_UPDATE = 3;
    // Action
    private static final String ACTION_LAYER_CLOSED = "action_layer_closed";
    private static final String ACTION_LAYER_POSITION_CHANGED = "action_layer_position_changed";

    // KEY名字
    private static final String KEY_CONFIG = "third_app_float_json";
    /**
     * Provider key under which popInfo is shared across processes.
     */
    private static final String KEY_INFO = "backpop_info";
    private static final String KEY_OFFSET_X = "offsetX";
    private static final String KEY_OFFSET_Y = "offsetY";

    // 配置数据中的key
    private static final String CONFIG_KEY_SOURCE_ID = "sid";
    private static final String CONFIG_KEY_SERVER_TITLE = "f_sid";
    private static final String CONFIG_KEY_PACKAGE_NAME = "package";
    private static final String CONFIG_KEY_RESOURCE = "background";
    private static final String CONFIG_KEY_LOGO = "logo";
    private static final String CONFIG_KEY_CONTENT = "content";
    private static final String CONFIG_KEY_ENABLE_SLIDE_CLOSE = "show_slideclose";
    private static final String CONFIG_KEY_DISPLAY_PAGE = "display_page";
    private static final String CONFIG_KEY_SHOW_CLOSE = "show_close";
    /**
     * Flag value that turns on "show_close" and "show_slideclose".
     */
    private static final String ENABLE_SLIDE_CLOSE = "1";
    private static final String DISPLAY_AUTO = "1";

    /**
     * Field of the local config file that holds the array string.
     */
    private static final String FUSION_KEY = "back_3rdapp";

    /**
     * Built-in fallback array in the same schema as the switch config. Fields such as bundle_id
     * and logo_webp are present but never read by loadJsonConfig.
     */
    private static final String default_json_str = "[" +
            "{\"content\":\"返回百度\",\"logo\":\"http:\\/\\/pic0.images.example\\/common\\/lego\\/20180727\\/c09cd297ace74fb8ad68c3fa743be5e2.png\",\"sid\":\"c806e7c6\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\",\"show_slideclose\":\"1\"}," +
            "{\"content\":\"浏览器\",\"sid\":\"9a06d7c3\",\"display_page\":\"1\",\"package\":\"com.android.browser\",\"show_close\":\"0\"}," +
            "{\"content\":\"返回vivo\",\"sid\":\"m16vpomd\",\"display_page\":\"1\",\"package\":\"com.vivo.browser\",\"show_close\":\"1\"}," +
            "{\"content\":\"聚好看\",\"sid\":\"KPTTG3wT\",\"display_page\":\"1\",\"package\":\"com.hisense.ms.fly2tv\",\"bundle_id\":\"com.hisense.HsShare3P5\",\"show_close\":\"1\"}," +
            "{\"content\":\"返回百度\",\"logo\":\"http:\\/\\/pic2.images.example\\/common\\/lego\\/20180906\\/402d8c2cf1464161a719e9f16ab350f1.png\",\"sid\":\"4271d881\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox\",\"bundle_id\":\"com.baidu.BaiduMobile\",\"show_close\":\"0\",\"show_slideclose\":\"1\",\"logo_webp\":\"http:\\/\\/pic2.images.example\\/common\\/lego\\/20180906\\/402d8c2cf1464161a719e9f16ab350f1.webp\"}," +
            "{\"content\":\"好看视频\",\"sid\":\"upo2v0gw\",\"display_page\":\"1\",\"package\":\"com.baidu.haokan\",\"bundle_id\":\"com.baidu.haokan\",\"show_close\":\"1\"}," +
            "{\"content\":\"返回百度\",\"logo\":\"http:\\/\\/pic3.images.example\\/common\\/lego\\/20181114\\/e12b95747ef94823be5565a0e7d9f725.png\",\"sid\":\"Ud8EhFwf\",\"display_page\":\"1\",\"package\":\"com.baidu.searchbox.lite\",\"bundle_id\":\"com.baidu.BaiduMobileInfo\",\"show_close\":\"0\",\"show_slideclose\":\"1\",\"logo_webp\":\"http:\\/\\/pic3.images.example\\/common\\/lego\\/20181114\\/e12b95747ef94823be5565a0e7d9f725.webp\"}"
            + "]";

    /**
     * 读取资源目录并加载配置
     *
     * @param context 上下文
     */
    public void prepareData(final Context context) {
        // Lets later activity creations retry loading the switch config through reloadConfigAsync.
        reloadPending = true;
        // resolveThirdAppDir prefers a "thirdapp" subdirectory of the stored root when one exists.
        String resDirRoot = SpUtils.getString(context, "third_app_res_dir", "");
        resDir = resolveThirdAppDir(resDirRoot);
        DebugLog.logValue(TAG, "prepare data, res dir=", resDir);

        // 读取配置
        if (configNeedsLoad) {
            // Parsing and decoding run off the caller's thread; a JSON error is only printed, and
            // popInfo keeps its earlier values.
            ContextHelper.postTask(new Runnable() {
                @Override
                public void run() {
                    // 若没有相应的配置文件，则加载默认的配置
                    try {
                        loadJsonConfig(context, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, TAG);
        } else {
            // 配置已经存在，直接更新
            updateBackPopInfo();
        }
    }

    /**
     * Only replaces the action.
     */
    public void setActionUrl(String actionUrl) {
        popInfo.setAction(actionUrl);
    }

    /**
     * Action and text are set together so the layer never pairs a new action with old text.
     */
    public void setActionAndContent(String actionUrl, String content) {
        popInfo.setAction(actionUrl);
        popInfo.setContent(content);
    }

    public void setPackageName(Context context, String packageName) {
        // An empty name is ignored, so the current target stays.
        if (TextUtils.isEmpty(packageName)) {
            DebugLog.log(TAG, "packageName is empty then return");
            return;
        }
        this.packageName = packageName;
        popInfo.setPackageName(packageName);
        // sourceId为空时以packageName作为sourceId
        if (TextUtils.isEmpty(sourceId)) {
            setSourceId(context, packageName);
        } else {
            prepareData(context);
        }
    }

    /**
     * 设置sourceId，调用完后，直接准备数据
     *
     * @param context  上下文
     * @param sourceId sourceId
     */
    public void setSourceId(Context context, String sourceId) {
        // An empty id is ignored, so the current sourceId stays.
        if (TextUtils.isEmpty(sourceId)) {
            DebugLog.log(TAG, "sourceId is empty then return");
            return;
        }
        this.sourceId = sourceId;
        popInfo.setSourceId(sourceId);
        prepareData(context);
    }

    /**
     * Checks run in order, e.g. "a.VideoPlayerActivity" gives "Player" and "a.WebViewActivity"
     * lower-cases to contain "webview" and gives "Webview". Names matching none give "".
     */
    private String resolvePageType(String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            return "";
        } else if (activityName.endsWith("PlayerActivity")) {
            return "Player";
        } else if (activityName.endsWith("MainActivity")) {
            return "Home";
        } else if (activityName.toLowerCase().contains("webview")
                || activityName.endsWith("ADActivity")) {
            return "Webview";
        } else {
            return "";
        }
    }

    /**
     * allowShow gates all showing. With displayAll set, any activity gets the layer; otherwise
     * only the recorded launch page or its page type does.
     */
    public void showIfMatched(Activity activity, String launchPage) {
        if (!allowShow) {
            DebugLog.log(TAG, "mAllowShow is false, disable it");
            return;
        }
        View anchorView = activity.getWindow().getDecorView();
        if (popInfo.displayAll) {
            showOnView(anchorView);
        } else if (matchesLaunchPage(activity.getClass().getName(), launchPage)) {
            showOnView(anchorView);
        } else {
            DebugLog.log(TAG, "launchPage is not same, do not show");
        }
    }

    /**
     * 显示后退浮层的接口
     */
    public void showOnView(View view) {
        // Only stores the view and queues the show; the popup appears later on the main thread if
        // anchorView is still set.
        anchorView = view;
        handler.sendEmptyMessage(MSG_SHOW_BACK_LAYER);
    }

    public void handleLaunchIntent(Activity activity, Intent launchIntent) {
        if (launchIntent == null || launchIntent.getData() == null) {
            return;
        }

        Uri data = launchIntent.getData();
        String content = data.getQueryParameter("content");
        String actionUrl = data.getQueryParameter("deeplink");

        if (TextUtils.isEmpty(actionUrl)) {
            actionUrl = data.getQueryParameter("action");
            if (TextUtils.isEmpty(actionUrl)) {
                actionUrl = data.getQueryParameter("backurl");
                DebugLog.infoValue(TAG, "action from huawei ads backurl:", actionUrl);
            } else {
                DebugLog.info(TAG, "action from action field");
            }
        } else {
            DebugLog.infoValue(TAG, "action from deeplink field:", actionUrl);
        }

        if (TextUtils.isEmpty(actionUrl)) {
            String backkey = data.getQueryParameter("qiyibackkey");
            DebugLog.info(TAG, "action with qiyibackkey");

            if (!TextUtils.isEmpty(backkey)) {
                actionUrl = data.getQueryParameter(backkey);
                DebugLog.infoValue(TAG, "action from qiyibackkey:" + backkey + ",action:", actionUrl);
            } else {
                DebugLog.info(TAG, "action from qiyibackkey,backkey is null");
            }
        }

        String packageName = data.getQueryParameter(BackPopLayerManager.CONFIG_KEY_PACKAGE_NAME);
        String sid = data.getQueryParameter(BackPopLayerManager.CONFIG_KEY_SOURCE_ID);
        // For this one sid, back_url and btn_name are URL-decoded again after getQueryParameter's
        // own decoding and replace the action and text. btn_name applies only when the decoded
        // back_url is not empty.
        if ("9OveQPGl".equals(sid)) {
            String backUrl = data.getQueryParameter("back_url");
            String btnName = data.getQueryParameter("btn_name");
            DebugLog.infoAll(TAG, "back_url:", backUrl, " btn_name:", btnName);

            if (!TextUtils.isEmpty(backUrl)) {
                try {
                    actionUrl = URLDecoder.decode(backUrl, "utf-8");
                    if (!TextUtils.isEmpty(actionUrl) && !TextUtils.isEmpty(btnName)) {
                        //先判断DeepLink是否存在，存在btn_name才生效
                        content = URLDecoder.decode(btnName, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    ExceptionLogger.log(e);
                    // A decoding error clears both values, so the lines below set neither the
                    // action nor the text.
                    content = "";
                    actionUrl = "";
                }
            }
        }

        // Action and text are set only as a pair.
        if (!StringUtils.isEmpty(actionUrl) && !StringUtils.isEmpty(content)) {
            setActionAndContent(actionUrl, content);
        }
        // Either id is enough. The setters skip an empty one, and setActionUrl here stores the
        // action even when the text was missing.
        if (!StringUtils.isEmpty(packageName) || !StringUtils.isEmpty(sid)) {
            setPackageName(activity, packageName);
            setSourceId(activity, sid);
            setActionUrl(actionUrl);
        }

        DebugLog.infoValue(TAG, "store back pop info:", data.toString());
        DebugLog.infoValue(TAG, "store back mBackPopupInfo: ", popInfo);

        // The activity name and page type are recorded only when a target exists, and only then
        // are other processes told to requery.
        allowShow = popInfo.hasTarget();
        if (allowShow) {
            activityName = activity.getClass().getName();
            pageType = resolvePageType(activityName);
            notifyProviderChanged(activity);
        }
    }

    /**
     * 隐藏浮层
     *
     * @param finalDismiss true 强制隐藏；false 时若浮层全局显示则不隐藏
     */
    public void dismiss(boolean finalDismiss) {
        // Clearing anchorView also cancels a show message still queued, because the handler checks
        // it before showing.
        if (finalDismiss || !popInfo.displayAll) {
            anchorView = null;
            handler.sendEmptyMessage(MSG_DISMISS_BACK_LAYER);
        } else {
            DebugLog.log(TAG, "cannot dismiss due to global show");
        }
    }

    public void dismiss() {
        dismiss(true);
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Clears the target and position. A show after this needs a new target, from a launch
        // intent or a sync, before popInfo allows it.
        anchorView = null;
        popInfo.reset();
        popInfo.priority = 0;
        popInfo.setPopupHeight(-9999);
        sourceId = "";
        packageName = "";
        listener = null;
    }

    /**
     * 关闭浮层
     */
    private void closeLayer(Context context) {
        // The broadcast reaches this manager's own receiver too; the second dismissAndReset finds
        // no showing popup, so it only resets again.
        dismissAndReset();
        // 广播浮层关闭事件
        Intent intent = new Intent(ACTION_LAYER_CLOSED);
        context.sendBroadcast(intent);
    }

    /**
     * 浮层消失时，重置数据
     */
    private void dismissAndReset() {
        dismissPopup();
        resetState();
    }

    /**
     * 全局异步加载配置，主要用于刷新内容
     *
     * @param context 上下文
     */
    private void reloadConfigAsync(final Context context) {
        // Does nothing before prepareData has run, or once the switch config has been parsed.
        if (!reloadPending || !configNeedsLoad) {
            return;
        }

        DebugLog.log(TAG, "try reload data from fusion switch: ");

        ContextHelper.postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    loadJsonConfig(context, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "BackPopLayerManager");
    }

    /**
     * 以动画将浮窗水平位置恢复到0，结束后保存位置并广播
     */
    private void animatePosition(int offsetX, final int offsetY) {
        // Slides X back to 0 at 2 ms per pixel, e.g. -150 takes 300 ms and 0 takes 0 ms. Only at
        // the end is the position stored and broadcast.
        ValueAnimator anim = ValueAnimator.ofInt(offsetX, 0);
        anim.setDuration(Math.abs(offsetX) * 2);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offX = (Integer) animation.getAnimatedValue();
                if (popupWindow != null) {
                    popupWindow.updatePosition(offX, offsetY);
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 左右更新为0
                popInfo.priority = 0;
                // 上下更新为当前
                popInfo.setPopupHeight(offsetY);
                sendPositionBroadcast(QyContext.getAppContext());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * 展示浮窗
     */
    private void showPopup() {
        // A popup already showing in the same root window is kept and only re-filled. In any other
        // case it is dismissed and set to null, so setupPopup creates a new one for the new
        // window.
        boolean showing = false;
        //判断popupwindow 是否正在显示
        if (popupWindow != null && popupWindow.isShowing()) {
            //判断是否属于同一个window
            View anchor = popupWindow.getAnchor();
            // The handler calls this only with anchorView set, so getRootView is never called on
            // null here.
            showing = (anchorView.getRootView() == anchor);
        }
        if (showing) {
            // 若popupwindow正在显示，且本次anchorView所属的window也是正在展示popupwindow的window， 直接更新
            DebugLog.log(TAG, "popupwindow is already display in window, just update");
        } else {
            // whatever, dismiss first
            dismissPopup();
        }

        // setupPopup re-applies popInfo each time, so a kept popup also picks up new text, logo
        // and flags.
        if (popInfo.shouldShow() && anchorView != null) {
            setupPopup(anchorView.getRootView());
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the post: a kept popup is not shown twice, and one dismissed
                    // in between is null and skipped.
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        DebugLog.log(TAG, "show popupwindow");
                        popupWindow.show(popInfo.priority, popInfo.getPopupHeight());
                        showSlideGuide();
                        dismissed = false;
                        if (listener != null) {
                            listener.onShown();
                        }
                    }
                }
            });
        }
    }

    /**
     * The guide shows at most once, tracked by a stored flag, and only while slide-to-close is on.
     */
    private void showSlideGuide() {
        if (anchorView != null) {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        boolean hasGuided = SpUtils.getBoolean(popupWindow.getContext(), SP_KEY_SLIDE_GUIDE_SHOW, false);
                        if (!hasGuided && popInfo.showSlideClose) {
                            popupWindow.showGuide();
                            SpUtils.putBoolean(popupWindow.getContext(), SP_KEY_SLIDE_GUIDE_SHOW, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * 创建并配置浮窗
     *
     * @param popupView 要显示的父View
     */
    private void setupPopup(View popupView) {
        // The package name reaches the window only when it is created; a reused window keeps the
        // one it was built with.
        if (popupWindow == null) {
            popupWindow = new BackPopupWindow(popupView, popInfo.packageName);
        }
        final Context context = popupWindow.getContext();
        // 信息准备好，设置进去，方便调用show的时候直接展示
        popupWindow.setContent(popInfo.content);

        // A logo URL wins over a decoded logo drawable.
        if (!TextUtils.isEmpty(popInfo.logoUrl)) {
            popupWindow.setLogoUrl(popInfo.logoUrl);
        } else {
            popupWindow.setLogo(popInfo.logoDrawable);
        }
        popupWindow.setBackground(popInfo.backgroundDrawable);
        popupWindow.setCloseVisible(popInfo.showClose);
        // 点击关闭按钮，浮层消失
        popupWindow.setCloseClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                //close click
                if (listener != null) {
                    listener.onCloseClick(view);
                }
                // Closing clears state here and broadcasts, so other processes drop the layer too.
                closeLayer(context);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // 点击icon本身，回到上一个应用
        popupWindow.setBackClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // just back click
                popInfo.jumpBack(view.getContext());
                if (listener != null) {
                    listener.onContentClick(view);
                }
                closeLayer(context);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Closes only on a leftward fling that is mostly horizontal and at least
        // MIN_SWIPE_DISTANCE long, with slide-to-close on. E.g. dx -150, dy 40 closes, but dx -80
        // does not.
        gestureDetector = new GestureDetector(popupView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float offsetX = e2.getRawX() - e1.getRawX();
                float offsetY = e2.getRawY() - e1.getRawY();
                DebugLog.log(TAG, "onFling offsetX=" + offsetX + ", offsetY=" + offsetY);
                // 仅处理向左的水平滑动
                if (Math.abs(offsetX) > Math.abs(offsetY) && offsetX <= -MIN_SWIPE_DISTANCE
                        && popInfo.showSlideClose) {
                    closeLayer(context);
                    return true;
                } else {
                    return false;
                }
            }
        });

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            // Copy of the last down event, recycled on the next down, used for drag offsets in raw
            // screen coordinates.
            MotionEvent downEvent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_DOWN) {
                    if (downEvent != null) {
                        downEvent.recycle();
                    }
                    downEvent = MotionEvent.obtain(event);
                    DebugLog.log(TAG, "ACTION_DOWN orgX: " + event.getRawX() + ", orgY: " + event.getRawY());
                }

                // A fling handled here consumes the event and skips the drag handling below.
                if (gestureDetector.onTouchEvent(event)) {
                    DebugLog.log(TAG, "event handle by GestureDetector");
                    return true;
                }

                float offsetX, offsetY;
                switch (action) {
                    case MotionEvent.ACTION_MOVE: {
                        offsetX = event.getRawX() - (downEvent != null ? downEvent.getRawX() : 0);
                        offsetY = event.getRawY() - (downEvent != null ? downEvent.getRawY() : 0);
                        DebugLog.log(TAG, "ACTION_MOVE offsetX: " + offsetX + ", offsetY: " + offsetY);
                        // X is clamped to at most 0, so the layer can only be dragged left, e.g.
                        // priority 0 with dx 30 gives 0 and with dx -40 gives -40. Y is the stored
                        // height minus dy, e.g. 480 with dy 60 gives 420.
                        int newX = Math.min(popInfo.priority + (int) offsetX, 0);
                        int newY = popInfo.getPopupHeight() - (int) offsetY;
                        DebugLog.log(TAG, "ACTION_MOVE update popupwindow location newX: " + newX + ", newY: " + newY);
                        popupWindow.updatePosition(newX, newY);
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        offsetX = event.getRawX() - (downEvent != null ? downEvent.getRawX() : 0);
                        offsetY = event.getRawY() - (downEvent != null ? downEvent.getRawY() : 0);
                        DebugLog.log(TAG, "ACTION_UP offsetX: " + offsetX + ", offsetY: " + offsetY);
                        int newX = Math.min(popInfo.priority + (int) offsetX, 0);
                        int newY = popInfo.getPopupHeight() - (int) offsetY;
                        DebugLog.log(TAG, "ACTION_UP update popupwindow location newX: " + newX + ", newY: " + newY);
                        popupWindow.updatePosition(newX, newY);
                        // The new Y and a zero X offset are stored before any animation, so the
                        // next show uses the dropped height.
                        popInfo.priority = 0;
                        popInfo.setPopupHeight(newY);
                        // A move under 10 px on both axes, e.g. dx 4 and dy -3, counts as a tap.
                        // Returning false lets the click listeners handle it, and the slide back
                        // is skipped.
                        if (Math.abs(offsetX) < 10 && Math.abs(offsetY) < 10) {
                            //滑动距离太小,不处理
                            return false;
                        }
                        animatePosition(newX, newY);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 关闭浮窗
     */
    private void dismissPopup() {
        // Acts only while showing. The window is set to null even if dismiss threw, so the next
        // show always builds a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            DebugLog.log(TAG, "dismiss popupWindow");
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
            }
            dismissed = true;
            popupWindow = null;

            if (listener != null) {
                listener.onDismiss();
            }
        }
    }


    /**
     * 若存在thirdapp子目录则返回该目录，否则返回根目录
     *
     * @param thirdAppRootDir 根目录
     * @return 最终的thirdapp目录
     */
    private String resolveThirdAppDir(String thirdAppRootDir) {
        // An empty root gives "", which updateBackPopInfo then uses as the base for resource
        // files.
        if (TextUtils.isEmpty(thirdAppRootDir)) {
            return "";
        }

        File finalDir = new File(thirdAppRootDir, "thirdapp");
        if (finalDir.exists() && finalDir.isDirectory()) {
            return finalDir.getAbsolutePath();
        }

        return thirdAppRootDir;

    }

    /**
     * 获取浮层数据
     *
     * @return 浮层数据
     */
    public BackPopupInfo getPopInfo() {
        return popInfo;
    }

    /**
     * Copies the main process's popInfo through the provider; a null result leaves everything
     * unchanged. Action, text and ids are taken only when present, and they go through the same
     * setters, which trigger prepareData. The flags and position are then always overwritten with
     * the remote values.
     */
    private void syncFromMainProcess(Context context) {
        BackPopupInfo remoteInfo = (BackPopupInfo) QyContextProvider.queryData(context, KEY_INFO);
        if (remoteInfo == null) return;

        DebugLog.log(TAG, "update backpop info from main process");
        context = ContextHelper.wrapContext(context);
        String actionUrl = remoteInfo.action;
        String content = remoteInfo.content;
        String pkgName = remoteInfo.packageName;
        String sId = remoteInfo.sourceId;

        if (StringUtils.isEmpty(actionUrl) || StringUtils.isEmpty(content)) {
            DebugLog.warn(TAG, "obtain back pop info failed for action is null or content is null");
        } else {
            setActionAndContent(actionUrl, content);
        }

        if (StringUtils.isEmpty(pkgName) && StringUtils.isEmpty(sId)) {
            // ignore
        } else {
            setPackageName(context, pkgName);
            setSourceId(context, sId);
            setActionUrl(actionUrl);
        }

        popInfo.showClose = remoteInfo.showClose;
        popInfo.showSlideClose = remoteInfo.showSlideClose;
        popInfo.displayAll = remoteInfo.displayAll;
        popInfo.priority = remoteInfo.priority;
        popInfo.setPopupHeight(remoteInfo.getPopupHeight());
        allowShow = popInfo.hasTarget();
    }

    /**
     * 将动态获取的配置项信息赋值给bakPopInfo
     */
    private void updateBackPopInfo() {
        // sourceId为空时直接返回
        if (TextUtils.isEmpty(sourceId)) {
            DebugLog.log(TAG, "mSourceId is emtpy, no need to update backPopInfo");
            return;
        }
        ConfigItem item = configMap.get(sourceId);

        if (item == null && packageName != null) {
            item = configMap.get(packageName);
        }

        if (item != null) {
            if (!TextUtils.isEmpty(item.packageName)) {
                popInfo.setPackageName(item.packageName);
                DebugLog.infoValue(TAG, "update back pop info with packagename:", item.packageName);
            }
            popInfo.setTitle(item.fSid);
            // For this sid, the text from the launch intent's btn_name is kept instead of the
            // config text.
            if (!"9OveQPGl".equals(sourceId)) {
                popInfo.setContent(item.content);
            }

            // An "http" logo is stored as a URL. Any other value is read as a file under resDir;
            // an empty name points at resDir itself, which fails the isFile check.
            if (!TextUtils.isEmpty(item.logoUrl) && item.logoUrl.startsWith("http")) {
                popInfo.setExtra(item.logoUrl);
            } else {
                File logoFile = new File(resDir, item.logoUrl);
                if (logoFile.exists() && logoFile.isFile()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                    if (bitmap != null) {
                        popInfo.setActionIcon(new BitmapDrawable(bitmap));
                    }
                }
            }

            // Backgrounds only come from files under resDir; a missing or undecodable file leaves
            // the previous icon.
            File resourceFile = new File(resDir, item.background);
            if (resourceFile.exists() && resourceFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(resourceFile.getAbsolutePath());
                if (bitmap != null) {
                    popInfo.setIcon(new BitmapDrawable(bitmap));
                }
            }

            popInfo.showClose = item.enabled;
            popInfo.showSlideClose = item.showSlideClose;
            popInfo.displayAll = item.displayPage;
        }

        DebugLog.logValue(TAG, "updateBackPopInfo end, ", popInfo.toString());

        // Sent even without a matching entry; the handler only re-shows when anchorView is set.
        handler.sendEmptyMessage(MSG_POP_INFO_UPDATE);

    }

    /**
     * Minimum leftward fling distance, in raw screen pixels, that closes the layer.
     */
    private static final int MIN_SWIPE_DISTANCE = 100;
    private static final String TAG = "BackPopLayerManager";
    /**
     * Stored flag that keeps the slide guide from showing more than once.
     */
    private static final String SP_KEY_SLIDE_GUIDE_SHOW = "slide_guide_show";
}
