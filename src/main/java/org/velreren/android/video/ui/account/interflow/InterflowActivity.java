/*
 * Logs the user in with a session held by another installed app, with the option of showing an
 * authorization page or running with no UI. The static launchers build the intent from the
 * caller's extras and store an optional callback as the session's login task. onCreate then either
 * builds the page or asks InterflowManager for the other app's login info. That reply reaches
 * updateAuthView, which either fetches an interflow token directly or starts an external auth
 * whose token comes back through onNewIntent; both paths end in loginWithInterflowToken. Failures
 * fall back to openOtherLogin, and shared state lives in the UserSession singleton and in the
 * lifecycle flags below.
 */
package org.velreren.android.video.ui.account.interflow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.InterflowTokenHelper;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.auth.callback.InterflowLoginCallback;
import com.iqiyi.passportsdk.auth.callback.InterflowTokenCallback;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.protect.thread.PassportExecutor;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import java.lang.ref.WeakReference;

import account.ui.helper.PbUiHelper;
import f.h.login.LiteLoginDelegate;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.BitmapUtils;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.video.module.icommunication.Callback;

import psdk.view.PCheckBox;
import psdk.view.PDV;

public class InterflowActivity extends PBActivity {

	private TextView mInterflowNameView;
	private TextView mAppLoginButton;
	private PDV mLogoView;
	private PCheckBox mProtocolBox;

	/**
	 * Key from InterflowTokenHelper.getLoginKey, taken when external auth starts. onNewIntent
	 * needs it to exchange the returned token, so it is saved in onSaveInstanceState and restored
	 * in onCreate. A value of 0 or less makes onNewIntent record a failure instead.
	 */
	private long mLoginKey;
	private boolean mLandscape;
	/**
	 * True until the end of the first onResume, so later resumes can be told apart from the first
	 * display.
	 */
	private boolean firstResume = true;
	/**
	 * While false, onResume does not request the login info again. It is cleared when a token
	 * login starts or the logged-in view is built, and set back when that login ends.
	 */
	private boolean loginReady = true;
	/**
	 * Read from KEY_SHOW_AUTH_PAGE in onCreate, defaulting to true. When false no layout is set,
	 * and failures close the activity instead of leaving the page up.
	 */
	private boolean mShowAuthPage = true;

	/**
	 * Set when external auth is launched and cleared once a token arrives in onNewIntent. If it is
	 * still set on a later resume, handlePendingAuth falls back to the other login.
	 */
	private boolean mIqiyiAuthStarted = false;
	/**
	 * Cleared once openOtherLogin hands over to another login screen, so onDestroy then leaves the
	 * session's third-party flag alone.
	 */
	private boolean mClearCallback = true;
	/**
	 * Set by onNewIntent and reset at the end of the next onResume, so that resume is not treated
	 * as an abnormal return.
	 */
	private boolean mNewIntent = false;


	/**
	 * Launch with the parameters read from the bundle.
	 * 
	 * @param activity Activity to start InterflowActivity
	 * @param bundle Params
	 * @param callback Callback used to invoke the third-party application when login
	 */
	public static void launchWithBundle(Context activity, Bundle bundle, Callback<String> callback) {
		String rpage = StringUtils.getBundleString(bundle, "rpage");
		String block = StringUtils.getBundleString(bundle, "block");
		String rseat = StringUtils.getBundleString(bundle, "rseat");
		boolean showAuthPage = StringUtils.getBooleanFromBundle(bundle, "KEY_SHOW_AUTH_PAGE");
		boolean landscape = StringUtils.getBooleanFromBundle(bundle, "key_landscape");
		boolean noSearchAccredit = StringUtils.getBooleanFromBundle(bundle, "KEY_NO_SEARCH_ACCREDIT_APP");
		String title = StringUtils.getBundleString(bundle, "title");

		// prepareForInterflow runs only when the context is an Activity and the bundle does not
		// set KEY_NO_SEARCH_ACCREDIT_APP.
		if (!noSearchAccredit && (activity instanceof Activity)) {
			InterflowManager.prepareForInterflow((Activity)activity);
		}
		startInterflow(activity, title, rpage, block, rseat, landscape, showAuthPage, callback);
	}

	/**
	 * Launch InterflowActivity from customized context
	 *
	 */
	public static void startInterflow(Context activity, String title, String rpage, String block, String rseat,
										 boolean isLandscape, boolean showAuthPage, final Callback<String> callback) {
		if (activity == null) {
			LogUtils2.log("InterflowActivity ", "activity is null ,so return");
			return;
		}
		Intent intent = new Intent(activity, InterflowActivity.class);

		// An Activity caller's extras are copied first, so flags such as otherLogin reach the new
		// screen. The explicit putExtra calls below then override any copied keys of the same
		// name. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		if (activity instanceof Activity) {
			Intent oldIntent = ((Activity)activity).getIntent();
			if (oldIntent != null && oldIntent.getExtras() != null) {
				intent.putExtras(((Activity)activity).getIntent().getExtras());
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra("key_landscape", isLandscape);
		intent.putExtra("rpage", rpage);
		intent.putExtra("rseat", rseat);
		intent.putExtra("block", block);
		intent.putExtra("KEY_SHOW_AUTH_PAGE", showAuthPage);
		if (!StringUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}

		// The callback is wrapped in a ThrottledTask on the session: run maps to onSuccess(null)
		// and onCancel maps to onFail(null). With a null callback, any task already in the session
		// is left in place.
		if (callback != null) {
			UserSession.getInstance().setLoginTask(new ThrottledTask<Object>() {
				@Override
				public void run() {
					callback.onSuccess(null);
				}

				@Override
				public void onCancel() {
					callback.onFail(null);
				}
			});
		}
		// True only when the session holds no login task at this moment, whether that task was set
		// by this call or earlier.
		intent.putExtra("CLEAR_CALLBACK", UserSession.getInstance().getLoginTask() == null);

		activity.startActivity(intent);
	}

	/**
	 * Restart with the caller's extras and mark the other login as finished
	 * 
	 */
	public static void restartWithLoginFinish(PBActivity interflowActivity) {
		if (interflowActivity != null) {
			Intent intent = new Intent(interflowActivity,
					InterflowActivity.class);
			if (interflowActivity.getIntent() != null
					&& interflowActivity.getIntent().getExtras() != null) {
				intent.putExtras(interflowActivity.getIntent().getExtras());
			}
			// otherLoginFinish = 1 makes openOtherLogin in the new instance just finish, without
			// opening another login screen.
			intent.putExtra("otherLoginFinish", 1);
			interflowActivity.startActivity(intent);
		}
	}

	private void loginWithIqiyi(boolean compatible) {
		LogUtils2.log("InterflowActivity ", "toIqiyiLogin for iqiyi Auth");
		mIqiyiAuthStarted = true;
		// A fresh key is taken for each attempt, and onNewIntent decrypts the returned token with
		// it. A thrown exception is handled the same as a false return: record a cancel and fall
		// back to the other login.
		mLoginKey = InterflowTokenHelper.getLoginKey();
		try {
			if (!InterflowManager.tryIqiyiAuth(this, mLoginKey, compatible)) {
				openOtherLogin();
				cancelAuthRecord();
			}
		} catch (Exception e) {
			LogUtils2.log("InterflowActivity ", "iqiyi version < 9.6.5");
			openOtherLogin();
			cancelAuthRecord();
		}
	}

	/**
	 * Do login with interflow token
	 * 
	 * @param interflowToken
	 *            interflow token
	 * @param isSendBroadcast
	 *            if need to notify the app login after success
	 */
	private void loginWithInterflowToken(String interflowToken, final boolean isSendBroadcast) {
		InterflowApi.loginWithToken(interflowToken, new LoginCallback() {
			@Override
			public void onSuccess() {
				Pingback2.sendSimplePingback("sso_login_ok");
				dismissLoading();
				ToastUtils.showToast(InterflowActivity.this, R.string.psdk_login_success);
				// Local broadcast, so only receivers registered in this process through
				// LocalBroadcastManager see the success.
				Intent intent = new Intent("BRORDCAST_INTERFLOW_LOGIN_SUCCESS");
				LocalBroadcastManager.getInstance(InterflowActivity.this).sendBroadcast(intent);
				LoginPrefs.setLastLoginWay("login_last_by_auth");
				LoginPrefs.setLastLoginAuthApp(UserSession.getInstance().getPackageName());

				// The package is recorded only when the calling package is in SignChecker's
				// authorized list; otherwise callerInfo is null and this step is skipped.
				CallerInfo callerInfo = (CallerInfo) SignChecker.getAuthorizedList().get(UserSession.getInstance().getPackageName());
				completeAuthRecord();
				if (callerInfo != null) {
					PassportPrefs.addPackageRecord(callerInfo.pkgName, 2);
				}
				// isSendBroadcast is true only on the onNewIntent path, so the server-side auth
				// status is updated only after an external auth, not after fetchInterflowToken.
				if (isSendBroadcast) {
					notifyAppLogin();
				}
				setLoginReady(true);
				finish();
			}

			@Override
			public void onFailure(String code, String reason) {
				dismissLoading();
				ToastUtils.showToast(InterflowActivity.this, R.string.psdk_login_failure);
				setLoginReady(true);
				failAuthRecord();
				// With no page there is nothing left to retry from, so the activity closes; with
				// the page the user stays and can press the button again.
				if (!mShowAuthPage) {
					finishWithAnim(0, 0);
				}
			}

			@Override
			public void onNetworkError() {
				dismissLoading();
				ToastUtils.showToast(InterflowActivity.this, R.string.psdk_net_err);
				setLoginReady(true);
				// A network error is recorded as a cancel rather than a failure, unlike onFailure
				// above.
				cancelAuthRecord();
				if (!mShowAuthPage) {
					finishWithAnim(0, 0);
				}
			}
		});
	}

	private void saveProtocolChecked() {
		// Copies the checkbox state into the session's third-party flag. Nothing happens when no
		// layout was built, because mProtocolBox is then null.
		if (mProtocolBox != null) {
			if (mProtocolBox.isChecked()) {
				UserSession.getInstance().setFromThirdParty(true);
			} else {
				UserSession.getInstance().setFromThirdParty(false);
			}
		}
	}

	private void requestAppLoginInfo() {
		LogUtils2.log("InterflowActivity ", "try to getappLoginInfo");
		// The callback holds this activity only weakly, so a pending request does not keep a
		// finished activity alive.
		InterflowManager.requestInterflowLogin(new LoginInfoCallback(this));
	}

	private void fetchInterflowToken() {
		// Stops onResume from requesting again while the token request is in flight. Every outcome
		// sets it back: success through loginWithInterflowToken, and failure below.
		setLoginReady(false);
		LogUtils2.log("InterflowActivity ", "getInterflowToken without iqiyi auth");
		showLoadingDefault(getString(R.string.psdk_loading_wait));
		InterflowManager.requestInterflowToken(new InterflowTokenCallback() {
			@Override
			public void onSuccess(String interflowToken) {
				LogUtils2.log("InterflowActivity ", "getInterflowToken onGetInterflowToken success");
				loginWithInterflowToken(interflowToken, false);
			}

			@Override
			public void onFail() {
				LogUtils2.log("InterflowActivity ", "getInterflowToken onGetInterflowToken failed");
				dismissLoading();
				failAuthRecord();
				ToastUtils.showToastText(InterflowActivity.this, getString(R.string.psdk_auth_err));
				setLoginReady(true);
				if (!mShowAuthPage) {
					finishWithAnim(0, 0);
				}
			}
		});
	}

	/**
	 * Receives the other app's login state, and drops the result if the activity has already been
	 * collected.
	 */
	private static class LoginInfoCallback implements InterflowLoginCallback {
		private WeakReference<InterflowActivity> activityRef;

		LoginInfoCallback(InterflowActivity interflowActivity) {
			activityRef = new WeakReference<>(interflowActivity);
		}

		// Failed to get iqiyi login status
		@Override
		public void onFailed() {
			LogUtils2.log("InterflowActivity ", "getIqiyiLoginInfo onFail");
			InterflowActivity interflowActivity = activityRef.get();
			if (interflowActivity == null) {
				LogUtils2.log("InterflowActivity ", "onFail interflowActivity is null, so return");
				return;
			}
			// Without the page, auth starts at once. compatible is the inverse of the intent's
			// key_skip_iqiyi_auth, which defaults to false, so it is true unless that extra is
			// set. With the page, the default view stays up.
			if (!interflowActivity.mShowAuthPage) {
				boolean isCompatible = !StringUtils.getBooleanExtraSafe(interflowActivity.getIntent(), "key_skip_iqiyi_auth", false);
				interflowActivity.loginWithIqiyi(isCompatible);
			} else {
				interflowActivity.showDefaultAuth();
			}
		}

		@Override
		public void onSuccess(Bundle bundle) {
			LogUtils2.log("InterflowActivity ", "onGetIqiyiUserInfo success");
			boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
			String userName = bundle.getString("KEY_INFO_UNAME");
			String userIcon = bundle.getString("KEY_INFO_UICON");
			boolean needIqiyiAuth = StringUtils.getBooleanFromBundle(bundle, "KEY_NEED_IQIYI_AUTH");

			InterflowActivity interflowActivity = activityRef.get();
			if (interflowActivity == null) {
				LogUtils2.log("InterflowActivity ", "onGetIqiyiUserInfo interflowActivity is null, so return");
				return;
			}
			interflowActivity.updateAuthView(isLogin, userName, userIcon, needIqiyiAuth);
		}
	}

	private void handlePendingAuth() {
		// Catches a resume after external auth was launched in which no token arrived. onNewIntent
		// runs before onResume, so a returned token would already have cleared mIqiyiAuthStarted.
		// This applies only without the page.
		if (!firstResume && !mShowAuthPage && !isFinishing() && mIqiyiAuthStarted) {
			// Call other login while iqiyi app had not invoked feedback
			openOtherLogin();
			cancelAuthRecord();
		}
	}

	private void updateAuthView(final boolean isLogin, String userName, String userIcon, final boolean needIqiyiAuth) {
		if (mShowAuthPage) {
			// Logged in: show the name and the remote icon. The click then picks external auth or
			// a direct token, based on needIqiyiAuth.
			if (isLogin) {
				if (!StringUtils.isEmpty(userIcon)) {
					loadAppIcon(mLogoView, userIcon);
				}

				// Once the logged-in view is built, onResume stops requesting again, so this
				// listener is not replaced while the user acts on it.
				setLoginReady(false);
				mInterflowNameView.setVisibility(View.VISIBLE);
				mInterflowNameView.setText(userName);
				mAppLoginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						saveProtocolChecked();
						// The agreement check reads UserSession.isAgreed, which the checkbox
						// listener in initViews keeps in sync, rather than the box itself.
						if (isProtocolChecked()) {
							LoginStatistics.onLoginStart("appAuthInner", "appauth");

							Pingback2.sendPingback("iqauth_req",
									"iqauth_req_op", "iqauth_req");
							if (needIqiyiAuth) {
								loginWithIqiyi(true);
							} else {
								fetchInterflowToken();
							}
						} else {
							ToastUtils.showProtocolTip(InterflowActivity.this, mProtocolBox, R.string.psdk_not_select_protocol_info);
						}
					}
				});
			} else {
				// Not logged in: show the packaged icon for the caller, and make the button always
				// start external auth.
				setAppIcon();
				mInterflowNameView.setVisibility(View.GONE);

				mAppLoginButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						saveProtocolChecked();
						if (isProtocolChecked()) {
							LoginStatistics.onLoginStart("appAuthInner", "appauth");

							Pingback2.sendPingback("iqauth_req", 
									"iqauth_req_op", "iqauth_req");
							loginWithIqiyi(true);
						} else {
							ToastUtils.showProtocolTip(InterflowActivity.this, mProtocolBox, R.string.psdk_not_select_protocol_info);
						}
					}
				});
			}
		} else { 
			// Without the page, the same choice is made at once, with no click and no agreement
			// check.
			if (isLogin) {
				if (needIqiyiAuth) {
					loginWithIqiyi(true);
				} else {
					fetchInterflowToken();
				}
			} else {
				loginWithIqiyi(true);
			}
		}
	}

	private void syncProtocolBox(PCheckBox protocolBox) {
		// Sets the box from the session's agreement flag so an earlier choice carries over.
		// initViews calls this before the change listener is attached, so this initial setChecked
		// does not rewrite the session flags.
		if (protocolBox == null) {
			return;
		}
		if (isProtocolChecked()) {
			protocolBox.setChecked(true);
		} else {
			protocolBox.setChecked(false);
		}
	}

	private void showDefaultAuth() {
		// Treats the user as logged out and needing external auth. With the page this shows the
		// default icon and button; it is only called when the page is shown.
		updateAuthView(false, null, null, true);
	}
	
	private void setTipText() {
		String title = StringUtils.getStringExtraSafe(getIntent(), "title");
		TextView textTip = (TextView) findViewById(R.id.tv_tip);
		// The title extra replaces the tip only when it is non-empty and the layout has that view.
		if (!StringUtils.isEmpty(title) && textTip != null) {
			textTip.setText(title);	
		}
	}
	
	private void initViews() {
		// Views are assigned before anything else uses them. showDefaultAuth runs last, so the
		// button works before the login info reply replaces its listener.
		setContentView(getLandscape() ? R.layout.psdk_interflow_landspace : R.layout.psdk_interflow);
		setWindowDim();
		mInterflowNameView = (TextView) findViewById(R.id.tv_interflow_name);
		mAppLoginButton = (TextView) findViewById(R.id.tv_btn1);
		mLogoView = (PDV) findViewById(R.id.iv_icon_logo);
		mProtocolBox = (PCheckBox) findViewById(R.id.psdk_cb_protocol_info);
		syncProtocolBox(mProtocolBox);
		setTipText();
		PbUiHelper.setProtocolText(this, (TextView) findViewById(R.id.psdk_tv_protocol));

		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing does not record a cancel, unlike the back key in onKeyDown.
				InterflowActivity.this.finish();
				Pingback2.sendPingback("iqauth_req_cancel", 
						"iqauth_req_op", "iqauth_req");
			}
		});

		findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOtherLogin();
				Pingback2.sendPingback("iqauth_req_change",
						"iqauth_req_op", "iqauth_req");
			}
		});
		if (mProtocolBox != null) {
			mProtocolBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					UserSession.getInstance().setAgreed(isChecked);
					if (isChecked) {
						UserSession.getInstance().setFromThirdParty(true);
					} else {
						UserSession.getInstance().setFromThirdParty(false);
					}
				}
			});
		}
		setAppNameHint();
		showDefaultAuth();
	}

	private boolean isProtocolChecked() {
		return UserSession.getInstance().isAgreed();
	}

	private void notifyAppLogin() {
		// The status update is posted to PassportExecutor rather than run inline in the login
		// callback.
		PassportExecutor.postTask(new Runnable() {
			@Override
			public void run() {
				PassportApiHelper.updateAppAuthStatus2(VipInfoUtils.getAuthCookie(), PassportFacade.getPassportConfig().getSourceId(), 1);
			}
		});
	}

	@Override
	public void finish() {
		super.finishWithAnim(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mLandscape = StringUtils.getBooleanExtraSafe(intent, "key_landscape", false);

		String rpage = StringUtils.getStringExtraSafe(intent, "rpage");
		String block = StringUtils.getStringExtraSafe(intent, "block");
		String rseat = StringUtils.getStringExtraSafe(intent, "rseat");
		mShowAuthPage = StringUtils.getBooleanExtraSafe(intent, "KEY_SHOW_AUTH_PAGE", true);

		UserSession userSession = UserSession.getInstance();
		// The tracking values are stored in the session before the early returns below, so they
		// are set even when the screen closes at once.
		userSession.setS2(rpage);
		userSession.setS3(block);
		userSession.setS4(rseat);

		// Already logged in: close with nothing else done.
		if (PassportFacade.isLoggedIn()) {
			finish();
			return;
		}

		String packageName = UserSession.getInstance().getPackageName();
		// A caller that checkInterflowSupported rejects goes straight to the other login.
		if (!InterflowManager.checkInterflowSupported(this, packageName)) {
			openOtherLogin();
			return;
		}

		// Landscape switches to a fullscreen theme. Portrait registers with ActivityRegistry,
		// which onDestroy undoes.
		if (getLandscape()) {
			StringUtils.setFullScreen(this);
			setTheme(R.style.psdk_lite_fullscreen);
		} else {
			StringUtils.setNormalScreen(this);
			ActivityRegistry.register(this);
		}

		UserSession.getInstance().setLoginPageName("InterflowActivity ");

		if (savedInstanceState != null) {
			mLoginKey = savedInstanceState.getLong("iqiyiLoginKey");
		}

		// Only one of these paths runs. Without the page no layout is set, so the view fields stay
		// null.
		if (mShowAuthPage) {
			initViews();
		} else {
			requestAppLoginInfo();
			LoginStatistics.onLoginStart("appAuthInner", "appauth");
		}
		Pingback2.sendSimplePingback(getPageTag());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The third-party flag is reset unless openOtherLogin handed over to another screen.
		if (mClearCallback) {
			UserSession.getInstance().setFromThirdParty(false);
		}
		ActivityRegistry.unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records a cancel and then lets the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Pingback2.sendPassportPingback("psprt_back", getPageTag());
			cancelAuthRecord();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mNewIntent = true;
		// A returned token is only used when this instance holds a login key. Without a key, or
		// with a lost key after process death, a failure is recorded and nothing else happens.
		if (mLoginKey > 0) {
			InterflowObj interflowObj = (InterflowObj) StringUtils.getSerializableFromIntent(intent,
					"EXTRA_INTERFLOW_OBJ");
			if (interflowObj != null
					&& !TextUtils.isEmpty(interflowObj.interflowToken)) {
				String tokenDecrypt = InterflowTokenHelper.exchangeInterflowToken(interflowObj.interflowToken, mLoginKey);

				// TOKEN_FAILED is the exchange's failure marker: record the failure and fall back
				// to the other login.
				if ("TOKEN_FAILED".equals(tokenDecrypt)) {
					LogUtils2.log("InterflowActivity ", "InterflowTransferActivity.TOKEN_FAILED");
					failAuthRecord();
					openOtherLogin();
				} else {
					showLoadingDefault(getString(R.string.psdk_loading_wait));
					loginWithInterflowToken(tokenDecrypt, true);
				}
				// Cleared only when a token was present. An intent without one leaves
				// handlePendingAuth free to fall back on a later resume.
				mIqiyiAuthStarted = false;
			}

		} else {
			failAuthRecord();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils2.log("InterflowActivity ", "auth app name:" + UserSession.getInstance().getPackageName());
		// With the page, each resume refreshes the other app's login state unless a login is in
		// progress.
		if (mShowAuthPage && getLoginReady()) {
			requestAppLoginInfo();
		}
		if (firstResume) {
			Pingback2.sendEmbedPingback("iqauth_req");
		}

		// This condition holds on a later resume on the page that no onNewIntent came before, such
		// as returning from external auth without a result.
		if (!firstResume && !mNewIntent && mShowAuthPage) {
			//异常返回
			cancelAuthRecord();	
		}
		mNewIntent = false;

		// Runs before firstResume is cleared, so it never acts on the first resume.
		handlePendingAuth();
		firstResume = false;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("iqiyiLoginKey", mLoginKey);
	}

	@Override
	public String getPageTag() {
		return "sso_login";
	}

	/**
	 * Start LiteAccountActivity for login with another method.
	 * 
	 * @param activity Activity to start LiteAccountActivity
	 */
	public void startLiteAccount(Activity activity) {
		Intent intent = activity.getIntent();
		Intent liteIntent = new Intent(activity, LiteAccountActivity.class);
		liteIntent.putExtra("actionid", 1);
		// Copies the tracking extras from the given activity's intent into the new screen's
		// intent, along with the orientation.
		liteIntent.putExtra("key_skip_iqiyi_auth", true);
		liteIntent.putExtra("key_landscape", getLandscape());
		if (intent != null) {
			liteIntent.putExtra("rpage", StringUtils.getStringExtraSafe(intent, "rpage"));
			liteIntent.putExtra("block", StringUtils.getStringExtraSafe(intent, "block"));
			liteIntent.putExtra("rseat", StringUtils.getStringExtraSafe(intent, "rseat"));
			liteIntent.putExtra("actionid", StringUtils.getStringExtraSafe(intent, "actionid"));
			liteIntent.putExtra("title", StringUtils.getStringExtraSafe(intent, "title"));
		}
		
		// Same rule as in startInterflow: true only when the session holds no login task now.
		liteIntent.putExtra("CLEAR_CALLBACK", UserSession.getInstance().getLoginTask() == null);
		activity.startActivity(liteIntent);
	}

	private void openOtherLogin() {
		// There are three cases. otherLoginFinish = 1 just finishes. otherLogin = 1 hands back to
		// LiteLoginDelegate. Any other value starts LiteAccountActivity. The last two keep the
		// third-party flag for the next screen.
		if (StringUtils.getIntExtraSafe(getIntent(), "otherLoginFinish", 0) != 1) {
			if (StringUtils.getIntExtraSafe(getIntent(), "otherLogin", 0) == 1) {
				LiteLoginDelegate.getInstance().onActivityDestroy(InterflowActivity.this);
				mClearCallback = false;
			} else {
				startLiteAccount(this);
				mClearCallback = false;
			}
		}
		InterflowActivity.this.finish();
	}

	private void cancelAuthRecord() {
		// Statistics are recorded only while the current rpage context is appAuthInner, the name
		// passed to LoginStatistics.onLoginStart in this class.
		if ("appAuthInner".equals(LoginStatContext.getInstance().getRpages())) {
			LoginStatistics.onLoginCancel("appAuthInner");
		}
	}

	private void failAuthRecord() {
		if ("appAuthInner".equals(LoginStatContext.getInstance().getRpages())) {
			LoginStatistics.onLoginFailed("appAuthInner");
		}
	}

	private void completeAuthRecord() {
		if ("appAuthInner".equals(LoginStatContext.getInstance().getRpages())) {
			LoginStatistics.onLoginSuccess("appAuthInner");
		}
	}

	private void setAppIcon() {
		if (!StringUtils.isEmpty(UserSession.getInstance().getPackageName()) && mLogoView != null) {
			// Fixed icon per calling package, with a default for unknown ones. It is also the
			// fallback when the remote icon fails to load.
			switch (UserSession.getInstance().getPackageName()) {
			case "tv.pps.mobile":
				mLogoView.setImageResource(R.drawable.psdk_icon_suike);
				break;
			case "com.iqiyi.qixiu":
				mLogoView.setImageResource(R.drawable.psdk_icon_qixiu);
				break;
			case "com.iqiyi.acg":
				mLogoView.setImageResource(R.drawable.psdk_icon_bada);
				break;
			case "com.iqiyi.paopao":
				mLogoView.setImageResource(R.drawable.psdk_icon_paopao);
				break;
			case "com.velreren.video":
				mLogoView.setImageResource(R.drawable.psdk_icon_interflow);
				break;
			case "com.velreren.game.live":
				mLogoView.setImageResource(R.drawable.psdk_icon_boboji);
				break;
			case "com.iqiyi.comic":
				mLogoView.setImageResource(R.drawable.psdk_icon_manhua);
				break;
			case "com.velreren.video.child":
				mLogoView.setImageResource(R.drawable.psdk_icon_qibabu);
				break;
			case "com.velreren.video.lite":
				mLogoView.setImageResource(R.drawable.psdk_icon_fast_iqiyi);
				break;
			case "com.velreren.video.reader":
				mLogoView.setImageResource(R.drawable.psdk_icon_yuedu);
				break;
			case "com.iqiyi.mall.fanfan":
				mLogoView.setImageResource(R.drawable.psdk_icon_fanfan);
				break;
			case "tv.tvguo.androidphone":
				mLogoView.setImageResource(R.drawable.psdk_icon_dianshiguo);
				break;
			case "com.iqiyi.ivrcinema.cb":
				mLogoView.setImageResource(R.drawable.psdk_icon_vr);
				break;
			case "com.iqiyi.jiandan":
				mLogoView.setImageResource(R.drawable.psdk_icon_suikechaungzuo);
				break;
			default:
				mLogoView.setImageResource(R.drawable.psdk_icon_interflow);
			}
		}
	}

	private void setAppNameHint() {
		if (!StringUtils.isEmpty(UserSession.getInstance().getPackageName())) {
			CallerInfo callerInfo = (CallerInfo) SignChecker.getAuthorizedList().get(UserSession.getInstance().getPackageName());
			// The button text is changed only for an authorized caller that has a non-empty app
			// name and only when the button exists.
			if (callerInfo != null && !StringUtils.isEmpty(callerInfo.appName) && mAppLoginButton != null) {
				mAppLoginButton.setText(getString(R.string.psdk_interflow_applogin, callerInfo.appName));
			}
		}
	}

	private void setWindowDim() {
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Dims whatever lies behind the window at 0.2 opacity.
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			layoutParams.dimAmount = 0.2F;
			window.setAttributes(layoutParams);
		}
	}

	private void loadAppIcon(final QiyiDraweeView drawee, String url) {
		// Skipped while finishing. A successful load shows the bitmap with rounded corners, and an
		// error falls back to the packaged icon.
		if (drawee != null && !StringUtils.isEmpty(url) && !isFinishing()) {
			ImageLoader.loadImage(this, url, new AbstractImageLoader.ImageCallback() {
				@Override
				public void onSuccess(Bitmap bitmap, String url1) {
					if (bitmap != null) {
						drawee.setImageBitmap(BitmapUtils.roundCorners(bitmap));
					}
				}

				@Override
				public void onError(int code) {
					setAppIcon();
				}
			});
		}
	}

	public void setLoginReady(boolean ready) {
		loginReady = ready;
	}

	public boolean getLoginReady() {
		return loginReady;
	}

	public boolean getLandscape() {
		return mLandscape;
	}

}
