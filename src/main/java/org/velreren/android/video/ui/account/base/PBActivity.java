/*
 * Base activity for the account screens. onCreate reads display extras from the launching intent
 * and applies a color theme chosen from them. It then gets a presenter and an account controller
 * from the lite-login delegate, and onDestroy drops both. dispatchResultCode routes numeric result
 * codes to methods that open numbered account pages, some of which also finish this activity.
 * Single runtime-permission requests keep their permission and callback until the system result
 * arrives, and one reusable loading dialog is shown and dismissed only while the activity is
 * alive.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.mobile.PhoneQueryCallback;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.DarkColorTheme;
import com.iqiyi.passportsdk.theme.DarkTransparentTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.util.SwitchLoginFlag;
import com.iqiyi.psdk.baseui.R;

import f.h.login.LiteLoginDelegate;
import f.h.login.LiteLoginListener;
import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.dialog.listener.ToastDismissListener;

public class PBActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Created in onCreate by the lite-login delegate and passed back to it to obtain
	 * accountManager; set to null in onDestroy.
	 */
	protected PhoneQueryCallback passportApi;

	/**
	 * Null before onCreate and after onDestroy; cancelOrFinish simply finishes when it is null.
	 */
	protected AccountController accountManager;
	/**
	 * Fragment stored by setFragment so refreshFragment can tell it that the next page was
	 * launched.
	 */
	private PBLiteBaseFragment fragment;
	/**
	 * Created lazily by showLoadingText and set back to null by dismissLoading() and onDestroy, so
	 * the next show builds a fresh dialog.
	 */
	private LoadingProgressDialog progressDialog;
	/**
	 * 使用Android动态权限需要用到的几个参数
	 **/
	public interface PermissionCallback {
		void onPermissionRequested(String permission, boolean isOn, boolean authorizable);
		void onPermissionResult(boolean isNeverShow, boolean shouldShow);
	}
	/**
	 * Set by requestPermission and read by onRequestPermissionsResult. Only one request is tracked
	 * at a time, so a second request before the first result replaces both the callback and the
	 * pending permission.
	 */
	private PermissionCallback permissionCallback;
	/**
	 * Rationale state captured before the system prompt is requested; onRequestPermissionsResult
	 * passes it as the first argument of onPermissionResult.
	 */
	private boolean shouldShowRationale;
	/**
	 * Permission from the latest request; its rationale state is checked again when the result
	 * arrives.
	 */
	private String pendingPermission;

	//1深色模式、0浅色模式
	private int uiMode = -1;

	//本地登录，是否采用透传的页面
	private boolean guideByTransPage = false;

	//本地登录，以透传模式启动时，其背景颜色
	private int guideBgColor = -1;

	/**
	 * Hook: returning false makes all three theme initialisers return without touching
	 * ThemeManager.
	 */
	protected boolean isPresenterEnabled() {
		return true;
	}

	/**
	 * Shorthand with an empty security phone and both modify flags false.
	 */
	public void launchPhoneInspect(boolean isAccountInspect, String phoneNumber, String areaCode, int codeType) {
		launchPhoneInspectWithDetails(isAccountInspect, false, false, "", phoneNumber, areaCode, codeType);
	}

	/**
	 * Packs the phone details under the keys the target page reads and opens account page 26
	 * through launchPage26 with isClicked and needModifyPhone false. This activity stays open.
	 */
	public void launchPhoneInspectWithDetails(boolean isAccountInspect, boolean modifyInspectPhone, boolean needModifyPhone, String securityphone,
													  String phoneNumber, String areaCode, int codeType){
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("areaCode", areaCode);
		bundle.putInt("page_action_vcode", codeType);
		bundle.putBoolean("KEY_INSPECT_FLAG", isAccountInspect);
		bundle.putString("securityphone", securityphone);
		bundle.putBoolean("from_second_inspect", modifyInspectPhone);
		bundle.putBoolean("isMdeviceChangePhone", needModifyPhone);

		launchPage26(false, false, bundle);
	}

	/**
	 * Only the first entry of each array is read, matching the one-element array built by
	 * requestPermission. The result is ignored when no callback is set or either array is null or
	 * empty.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissionCallback != null && permissions != null && permissions.length > 0
				&& grantResults != null && grantResults.length > 0 ) {
			boolean permissionChecked = grantResults[0] == PackageManager.PERMISSION_GRANTED;
			// The rationale flag is read again after the answer. A denial with no rationale left
			// goes to onPermissionResult, and any other outcome goes to onPermissionRequested.
			boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermission);

			if (!permissionChecked && !shouldShow) { // 勾选了不再提醒
				permissionCallback.onPermissionResult(shouldShowRationale, shouldShow);
			} else {
				// authorizable is true here and false in requestPermission's already-granted path,
				// so callers can tell whether a system prompt took place.
				permissionCallback.onPermissionRequested(permissions[0], permissionChecked, true);
			}
		}
	}

	public String getPageTag() {
		return "";
	}

	/**
	 * Hook read in onResume; when it returns true, the theme is applied again on every resume.
	 */
	protected boolean shouldRefreshOnResume() {
		return false;
	}

	/**
	 * When the permission is already held, the callback fires at once with isOn true and
	 * authorizable false, and no system request is made. Otherwise the answer arrives later
	 * through onRequestPermissionsResult.
	 */
	public void requestPermission(String permission, int requestCode, PermissionCallback callback) {
		permissionCallback = callback;
		String[] permissions = new String[]{permission};

		if (hasPermission(this, permission)) {
			permissionCallback.onPermissionRequested(permission, true, false);
		} else {
			pendingPermission = permission;
			// 不再提醒判断
			shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	/**
	 * Checks against this process's pid and uid. Any exception from the check is logged and
	 * treated as not granted.
	 */
	public static boolean hasPermission(Context context, String permission) {
		try {
			int res = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
			return res == PackageManager.PERMISSION_GRANTED;
		} catch (Exception ex) {
			ExceptionUtils.logException(ex);
		}
		return false;
	}

	/**
	 * For example, 6001 sets isSetPrimaryDevice false, opens page 9 and finishes, while 6104 and
	 * 6102 open lite-account pages 60 and 10 and finish. Unlisted codes do nothing, and so do
	 * 6003, 6005, 6008 and 6009 unless a subclass overrides their hooks.
	 */
	public void dispatchResultCode(int code, boolean isClicked, boolean needModifyPhone, Bundle args) {
		switch (code) {
			case 6001:
				launchPage9(code, isClicked, needModifyPhone, args);
				break;
			case 6003:
				onPage6003(isClicked, needModifyPhone, args);
				break;
			case 6005:
				onPage6005(isClicked, needModifyPhone, args);
				break;
			case 6103:
				launchPage26(isClicked, needModifyPhone, args);
				break;
			case 6006:
				launchPage2(isClicked, needModifyPhone, args);
				break;
			case 6101:
				launchPage29(isClicked, needModifyPhone, args);
				break;
			case 6106:
				launchPage41(isClicked, needModifyPhone, args);
				break;
			case 6100:
				launchPage44(isClicked, needModifyPhone, args);
				break;
			case 6104:
				launchPage60(args);
				break;
			case 6105:
				launchPage61(isClicked, needModifyPhone, args);
				break;
			case 6009:
				onPage6009(isClicked, needModifyPhone, args);
				break;
			case 6007:
				launchPageMinus2(isClicked, needModifyPhone, args);
				break;
			case 6008:
				onPage6008(isClicked, needModifyPhone, args);
				break;
			case 6000:
				onCodeSuccess(code, isClicked, needModifyPhone, args);
				break;
			case 6102:
				launchPage10();
				break;
		}
	}

	public void onPage6003(boolean isClicked, boolean needModifyPhone, Bundle args) {
	}

	public void onPage6005(boolean isClicked, boolean needModifyPhone, Bundle args) {
	}

	public void onPage6008(boolean isClicked, boolean needModifyPhone, Bundle args) {
	}

	public void onPage6009(boolean isClicked, boolean needModifyPhone, Bundle args) {
	}

	/**
	 * Handles 6000: marks the binding as checked and no longer pending in the shared user session,
	 * opens the phone-account page with a toast, then finishes.
	 */
	public void onCodeSuccess(int code, boolean isClicked, boolean needModifyPhone, Bundle args) {
		UserSession.getInstance().setBindChecked(true);
		UserSession.getInstance().setBindPending(false);
		PbUiHelper.startPhoneAccountWithToast(this, 16, false, -1);
		finish();
	}

	/**
	 * True for 1–9, 11–13, 18–21 and 130–132; for example 10 and 14 return false.
	 */
	public boolean isValidPageCode(int code) {
		switch (code) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 18:
			case 19:
			case 20:
			case 21:
			case 130:
			case 131:
			case 132:
				return true;
		}
		return false;
	}

	public AccountController getAccountManager() {
		return accountManager;
	}

	/**
	 * A null bundle is replaced by an empty one before the flag is added, so callers may pass
	 * null. The activity finishes after the launch.
	 */
	public void launchPage9(int pageCode, boolean isClicked, boolean needModifyPhone, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("isSetPrimaryDevice", false);
		PbUiHelper.startAccountActivityWithBundle(this, 9, bundle);

		finish();
	}

	public void launchPage41(boolean isClicked, boolean needModifyPhone, Bundle bundle) {
		PbUiHelper.startAccountActivityWithBundle(this, 41, bundle);
	}

	/**
	 * A new bundle with security true is created only when none is given; a caller's bundle is
	 * passed on as it is.
	 */
	public void launchPage44(boolean isClicked, boolean needModifyPhone, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putBoolean("security", true);
		}
		PbUiHelper.startAccountActivityWithBundle(this, 44, bundle);
	}

	public void launchPage26(boolean isClicked, boolean needModifyPhone, Bundle args) {
		PbUiHelper.startAccountActivityWithBundle(this, 26, args);
	}

	/**
	 * Opens the account page with code -2 and forwards args unchanged.
	 */
	public void launchPageMinus2(boolean isClicked, boolean needModifyPhone, Bundle args) {
		PbUiHelper.startAccountActivityWithBundle(this, -2, args);
	}

	public void launchPage2(boolean isClicked, boolean needModifyPhone, Bundle args) {
		PbUiHelper.startAccountActivityWithBundle(this, 2, args);
	}

	/**
	 * Same pattern as launchPage9 but for page 29: null is tolerated, isSetPrimaryDevice is forced
	 * false, and the activity finishes.
	 */
	public void launchPage29(boolean isClicked, boolean needModifyPhone, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putBoolean("isSetPrimaryDevice", false);
		PbUiHelper.startAccountActivityWithBundle(this, 29, bundle);

		finish();
	}

	/**
	 * Opens page 60 in the lite-account activity instead of through PbUiHelper, then finishes.
	 */
	public void launchPage60(Bundle bundle) {
		LiteAccountActivity.startWithExtras(this, 60, bundle);
		finish();
	}

	public void launchPage61(boolean isClicked, boolean needModifyPhone, Bundle bundle) {
		PbUiHelper.startAccountActivityWithBundle(this, 61, bundle);
	}

	public void launchPage10() {
		LiteAccountActivity.start(this, 10);
		finish();
	}

	/**
	 * Starts page 36 from the given context rather than from this activity.
	 */
	public void launchPage36(Context context, int type, boolean needModifyPhone, Bundle args) {
		PbUiHelper.startAccountActivityWithBundle(context, 36, args);
	}

	public void launchPage65(Context context, boolean isClicked, Bundle args) {
		PbUiHelper.startAccountActivityWithBundle(context, 65, args);
	}

	public void showLoading(int msgId) {
		showLoadingMessage(msgId, true);
	}

	/**
	 * getString runs only after the liveness check passes.
	 */
	public void showLoadingMessage(int msgId, boolean canCancel) {
		if (!isActivityAlive()) {
			return;
		}
		showLoadingText(getString(msgId), canCancel);
	}

	public void showLoadingDefault(String msg) {
		showLoadingText(msg, true);
	}

	/**
	 * A dialog that is already showing is left as it is, so new text and a new cancel flag are
	 * ignored until it is dismissed. Null or empty text falls back to the shared loading-wait
	 * string.
	 */
	public void showLoadingText(String text, boolean canCancel) {
		if (!isActivityAlive()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LoadingProgressDialog(this);
		}
		if (!progressDialog.isShowing()) {
			if (StringUtils.isEmpty(text)) {
				text = getString(R.string.psdk_loading_wait);
			}
			// The dialog window may be null, so gravity is set only when one exists.
			if (progressDialog.getWindow() != null) {
				progressDialog.getWindow().setGravity(Gravity.CENTER);
			}
			progressDialog.setMessage(text);
			progressDialog.setCancelable(canCancel);
			progressDialog.setCanceledOnTouchOutside(false);
			if (!StringUtils.isEmpty(text)) {
				progressDialog.setDisplayedText(text);
			}
			progressDialog.show();
		}
	}

	/**
	 * The field is cleared after dismissal, so the next showLoadingText creates a new dialog.
	 */
	public void dismissLoading() {
		if (!isActivityAlive()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismisses with a success flag, message and listener. Unlike dismissLoading(), this keeps the
	 * dialog field.
	 */
	public void dismissLoading(boolean isSuccess, String content, ToastDismissListener listener) {
		if (!isActivityAlive()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss(isSuccess, content, listener);
		}
	}

	/**
	 * Stores the current time as the area-code message record time, then tells the lite-login
	 * delegate that the given activity has entered.
	 */
	public void recordLiteAccount(LiteAccountActivity activity) {
		PassportPrefs.setAreaCodeMsgRecordTime(System.currentTimeMillis());
		LiteLoginDelegate.getInstance().onEnter(activity);
	}

	/**
	 * -1 when the launching intent carried no background color.
	 */
	public int getGuideBgColor() {
		return guideBgColor;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the delegate after the platform has handled it.
		LiteLoginDelegate.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Extras must be read before the theme is chosen. Transparent guide mode wins; uiMode 0 or 1
	 * selects light or dark; any other value, including the -1 used when the extra is missing,
	 * selects the default theme. The presenter is created before the controller because the
	 * controller is built from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readIntentExtras();
        //init for ui refresh
        if(guideByTransPage){
            initTransPresenter();
        }else if(uiMode == 0 || uiMode == 1) {
            initUiPresenter();
		}else {
            initDefaultPresenter();
        }
		LiteLoginListener loginListener = LiteLoginDelegate.getInstance();
		passportApi = loginListener.getMultiAccountPresenter(this);
        accountManager = loginListener.getAccountController(passportApi);
	}

	/**
	 * 从Intent中读取深浅色模式和透传页面参数
	 */
	private void readIntentExtras() {
		// Missing extras keep the defaults -1, false and -1.
		Intent intent = getIntent();
		uiMode = StringUtils.getIntExtraSafe(intent, "KEY_CHANGE_UI_DARK_LIGHT", -1);
		guideByTransPage = StringUtils.getBooleanExtraSafe(intent, "KEY_GUIDE_LOGIN_BY_TRANS_PAGE", false);
		guideBgColor = StringUtils.getIntExtraSafe(intent, "KEY_GUIDE_LOGIN_BY_TRANS_PAGE_BG", -1);
	}

	/**
	 * A showing dialog is dismissed and the field cleared before the platform teardown. The
	 * presenter and controller references are dropped after it.
	 */
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
		passportApi = null;
		accountManager = null;
	}

	/**
	 * Uses the transparent theme from the account operations when one is supplied, otherwise
	 * DarkTransparentTheme.
	 */
	private void initTransPresenter() {
		if(!isPresenterEnabled()) {
			return;
		}
		ColorTheme custom = PassportFacade.getAccountManager().getOperations().getTransparentTheme();
		if (custom == null) {
			custom = new DarkTransparentTheme();
		}
		ThemeManager.getInstance().setTheme(custom);
	}

	/**
	 * uiMode 1 picks the supplied dark theme or DarkColorTheme. Any other value, which is 0 when
	 * called from onCreate, picks the light theme or the base ColorTheme.
	 */
	private void initUiPresenter() {
		if (!isPresenterEnabled()) {
			return;
		}
		if(uiMode == 1) {
			ColorTheme colorTheme = PassportFacade.getAccountManager().getOperations().getDarkTheme();
			if (colorTheme == null) {
				colorTheme = new DarkColorTheme();
			}
			ThemeManager.getInstance().setTheme(colorTheme);
		}else{
			ColorTheme colorTheme = PassportFacade.getAccountManager().getOperations().getLightTheme();
			if (colorTheme == null) {
				colorTheme = new ColorTheme();
			}
			ThemeManager.getInstance().setTheme(colorTheme);
		}
	}

	/**
	 * The theme is applied again only when the subclass asks for it, and only in transparent or
	 * explicit light/dark mode; the default theme is never re-chosen here.
	 */
	protected void onResume() {
		super.onResume();
		if (shouldRefreshOnResume()) {
			if(guideByTransPage) {
				initTransPresenter();
			}else if(uiMode == 0 || uiMode == 1) {
					initUiPresenter();
			}
		}
	}

	/**
	 * A supplied default theme wins. Without one, the system night mode decides between
	 * DarkColorTheme and the base ColorTheme.
	 */
	private void initDefaultPresenter() {
		if (!isPresenterEnabled()) {
			return;
		}
		ColorTheme defaultTheme = PassportFacade.getAccountManager().getOperations().getDefaultTheme();
		if (defaultTheme != null) {
			ThemeManager.getInstance().setTheme(defaultTheme);
		} else {
			ColorTheme custom;
			if (StringUtils.isNightMode(this)) {
				custom = new DarkColorTheme();
			} else {
				custom = new ColorTheme();
			}
			ThemeManager.getInstance().setTheme(custom);
		}
	}

	/**
	 * 判断Activity是否还存活
	 */
	private boolean isActivityAlive() {
		return StringUtils.isActivityAlive(this);
	}

	/**
	 * Every finish, including those in the launch methods, plays the slide transition set here.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.psdk_slide_in_front_global, R.anim.psdk_slide_out_right_global);
	}

	/**
	 * When the user is locked or the switch-login flag is on, the screen closes at once. Otherwise
	 * an existing controller is cancelled while the loading dialog shows, and the activity stays
	 * open.
	 */
	public void cancelOrFinish() {
		if (isUserLocked() || SwitchLoginFlag.Companion.isEnabled()) {
			//账号被锁的情况下直接返回
			this.finish();
		} else {
			AccountController manager = getAccountManager();
			if (manager != null) {
				showLoadingDefault(getString(R.string.psdk_loading_wait));
				manager.cancel();
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Reads the lock flag from the current user's login response.
	 */
	public boolean isUserLocked() {
		return PassportFacade.getCurrentUser().getLoginResponse().locked;
	}

	public void setImageSize(ImageView icon, int w, int h) {
		StringUtils.setImageByMode(icon, w, h);
	}

	public PBLiteBaseFragment getFragment() {
		return fragment;
	}

	public void setFragment(PBLiteBaseFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Tells the stored fragment that the next page was launched; does nothing when none is set.
	 */
	public void refreshFragment() {
		PBLiteBaseFragment fragment = getFragment();
		if (fragment != null) {
			fragment.onNextPageLaunched();
		}
	}

	/**
	 * Builds the same bundle keys as launchPhoneInspectWithDetails but hands the bundle to
	 * PbUiHelper.startPhoneUpSmsDirect instead of opening page 26.
	 */
	public void launchPhoneVerifyWithDetails(boolean isAccountInspect, boolean modifyInspectPhone,
											 boolean needModifyPhone, String securityphone, String phoneNumer,
											 String areaCode, int pageCodeVcode) {
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumer);
		bundle.putString("areaCode", areaCode);
		bundle.putInt("page_action_vcode", pageCodeVcode);
		bundle.putBoolean("KEY_INSPECT_FLAG", isAccountInspect);
		bundle.putString("securityphone", securityphone);
		bundle.putBoolean("from_second_inspect", modifyInspectPhone);
		bundle.putBoolean("isMdeviceChangePhone", needModifyPhone);

		PbUiHelper.startPhoneUpSmsDirect(this, bundle);
	}

	public void launchPhoneVerify(boolean isAccountInspect, String phoneNumer, String areaCode, int pageCodeVcode) {
		launchPhoneVerifyWithDetails(isAccountInspect, false, false, "", phoneNumer, areaCode, pageCodeVcode);
	}

	public boolean isFullScreen() {
		return false;
	}

	/**
	 * Calls the platform finish directly, bypassing this class's override, so the caller's
	 * animations replace the default slide.
	 */
	public void finishWithAnim(int animIn, int animOut) {
		super.finish();
		overridePendingTransition(animIn, animOut);
	}

	public boolean isGuideByTransPage() {
		return guideByTransPage;
	}

	/**
	 * True only when the user is logged in, the user-info guide is enabled, the icon or nickname
	 * is hidden, and the guide interval has passed.
	 */
	public boolean needsVerification() {
		return PassportFacade.isLoggedIn()
				&& PassportPrefs.isOpenUserinfoGuide()
				&& (PassportPrefs.isIconHidden()|| PassportPrefs.isNickHidden())
				&& isLoginExpired();
	}

	/**
	 * The limit is days converted to milliseconds. With 7 days, the guide is due once more than
	 * 604,800,000 ms have passed since the stored time. A limit of zero or less turns it off.
	 */
	private boolean isLoginExpired() {
		Long lastEndTime = PassportPrefs.getGuideModifyTimeAndTimes();
		Long nowTime = System.currentTimeMillis();
		int days = PassportPrefs.getGuideUserInfoLimitDays();
		if(days <= 0){
			return false;
		}
		return nowTime - lastEndTime > days * 24 * 60 * 60 * 1000L;
	}

}
