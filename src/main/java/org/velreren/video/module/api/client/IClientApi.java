/*
 * Declares the operations other code can call on the client module: screenshots and log strings,
 * download and plugin bookkeeping, youth-mode and rest-time limits, notifications and push
 * dialogs, startup tracking and navigation skins. Only signatures are given, so behaviour,
 * threading and null handling all belong to the implementing class. Many methods take an Android
 * Bundle or a Map as a loosely typed parameter bag, so the keys a caller supplies must match what
 * the implementation reads, with no compile-time check between them.
 */
package org.velreren.video.module.api.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Map;

import org.velreren.video.module.action.homepage.IndexTipsHelper;
import org.velreren.video.module.client.init.InitProxyResponse;
import org.velreren.video.module.client.notification.NotificationViewInfo;
import org.velreren.video.qyskin.base.PrioritySkin;

@Keep
public interface IClientApi {
    String getNetworkAbtest();

    String getPopLog(Bundle bundle);

    Bitmap getPhoneIndexUINewScreenShoot();

    String getVipMenuTime();

    String getDiscoveryTopMenuTime();

    Bitmap getBottomNaviScreenShoot();

    /**
     * The List<?> wildcard accepts a list of any element type, so the compiler checks nothing
     * about the elements; a mismatch can only surface inside the implementation at runtime.
     */
    void pushNotificationData(List<?> dataList);

    void addDownloadTask(Bundle bundle);
    /**
     * Keep the spelling operateDownlaodTask: implementations override it by this exact name, and
     * renaming it only here would break every override.
     */
    void operateDownlaodTask(Bundle bundle);

    void updatePluginLauncherTime(String id);

    /**
     * time is a boxed Long, so null compiles as an argument; an implementation that unboxes it
     * would throw NullPointerException on null.
     */
    void updatePluginLauncherSpecialTime(String id, Long time);

    void reportLargeBitmapEx(Bitmap bitmap, String bizType);

    void restoreMainContainerLayerType();

    void cleanTinkerStorage();

    int getRestLimitationTime();

    void resetLimitationTime(boolean isForce);

    void updateRestLimitationTime(int restTime);

    void notifyYouthModelChange(boolean isYouthMode, Bundle bundle);

    /**
     * final on interface parameters binds nothing: an implementing method may declare the same
     * parameters without final.
     */
    void notifyHighSpeedRailModelChange(final boolean opened, final Bundle bundle);

    boolean isShowingLicense();

    boolean isMainActivityRunning();

    boolean isMiniModeMainActivityRunning();

    void showNavigationBar();

    IndexTipsHelper getIndexTipsHelper();

    void showMainContent(Bundle bundle);

    void showLowPlayVideoView();

    long getMainShowTime();

    boolean isTeensMode();

    boolean isTeensLimitationDuration();

    void notifyCupidHasInit();

    void registerInitProxyResponse(InitProxyResponse response);

    void closeDownloadRewardPopup();

    void registerDownloadRewardPopup(boolean mode);

    int getVtrainStatus();

    boolean isSplashPage();

    String getAdLog();

    void showLoginGuideForMyMain();

    boolean shouldShowGuideEntrance();

    String getBdTaskToken(String task);

    void sendHotspotPingbackForPush(String rpage, String block, String rseat);

    /**
     * Returns an Activity reference; holding it past that Activity's lifecycle can keep it from
     * being garbage collected, so use it right away instead of storing it.
     */
    Activity getCurrentActivity();

    String getFeigeSign(Map<String, String> queryProps);

    boolean isShowingAppInPush();

    boolean isTaskDegraded();

    /**
     * Both arguments are ints, so swapping them still compiles; pass the rate first and the
     * per-day maximum count second.
     */
    void setAppWithinPushShowRate(int pushRate, int pushMaxShowCountPerDay);

    void triggerEventsForLaunch();

    void showLocalPush(Bundle pushData);

    void exitOrRestartApp(boolean isForceExit);

    boolean handleScanResult(Activity activity, String result);

    void addAppLaunchPoint(String activityName);

    void appLaunchStatistics(Bundle launchInfo);

    void skinNavigationApplyDefaultSkin();

    void skinNavigationApplyThemeSkin(PrioritySkin skin);

    void createNotificationForAPP(String param);

    void showNotificationTopView(NotificationViewInfo viewInfo);

    void showNotificationVideoView(String title, String pic, String uri, long duration);

    void showNotificationBottomView(NotificationViewInfo viewInfo);

    /**
     * content is typed Object, so any value compiles here and in the dismiss variant below; a
     * wrong type is not caught until the implementation handles it.
     */
    void showNotifyShowOpenOrInstallDialog(Object content);

    void showNotifyDismissOpenOrInstallDialog(Object content);

    boolean isWorkFragment(Fragment fragment);

    String getDiagnoseLog();

    void triggerNetworkDiagnose(int biz);

    void openMainActivity(Activity activity);

    void handleVerifyPhone();

    void onVerifyLibItemFailed();

    void handleThirdPartLaunchForLicenseConfirm(Activity activity);

    void updateWidget(int widgetId);

    boolean isMainActivityExist();

    void sendImageError(String url);

    void trackMainBuildContent();

    void trackAdFinishTime(int adType);

    void trackAdStartTime();

    void trackStartupTime();

    /**
     * rseat is an int here, while sendHotspotPingbackForPush takes its rseat as a String, so the
     * two cannot share one variable without conversion.
     */
    boolean showPushDialogIfNeedByPlayer(Context context, int mode, int rseat);

    String startJsonFuzzing(String data, String bundle);

    void onVerifyPrivatePermission(Activity activity);

    String getBuildBranchTimeStamp();

    void notifyOpenOrInstallDialogClicked(Map<String, String> properties);

    boolean needPreDownloadPlugin(String pluginName);

    boolean needUninstallOldPlugin(String pluginName);

    boolean showPushDialog(Activity activity, Bundle bundle);

    /**
     * Five String parameters in a row let swapped arguments compile unnoticed; keep the order
     * title, content, buttonText, skinColor, then the int openType.
     */
    boolean showPushDialogAction(Activity activity, String title, String content, String buttonText,
                                 String skinColor, int openType);

    void openDialogByPop(String type, String data, int source);

    void downloadAppNew(String title, String url, String packageName);

    /**
     * Returns a long size for the named plugin; the signature fixes no unit, so callers must agree
     * on it with the implementation.
     */
    long getSpecialPluginStorageSize(String gamecenter);

    void showPushNotificationEnableRemainder(Activity activity, String title, String url, String btnText);
}
