/*
 * A test screen for passport account features: a grid of eight labelled entries opens the
 * account-and-security page, opens a log search screen, copies text to the clipboard, logs out,
 * binds a third-party account or starts the lite login, while one button reflects the login state.
 * onCreate lays out the views, installs an account-change listener that refreshes that button,
 * shows the current state, then fetches user info. A successful fetch chains into an auth-code
 * check, and a failure at either step opens the re-login guide dialog. Third-party binding wraps
 * the module call in a loading dialog kept in one field. The listener is unregistered in
 * onDestroy.
 */
package org.velreren.android.video.ui.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.appinfo.passport.PassportApi;
import org.velreren.video.module.event.passport.EventBinder;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

public class PassportTestActivity extends Activity {
    private GridView gridView;
    private Button loginButton;

    /**
     * Assigned in onCreate and unregistered in onDestroy, so onDestroy relies on onCreate having
     * reached that assignment.
     */
    private EventBinder accountListener;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so each load after a
     * dismiss builds a fresh dialog.
     */
    private LoadingProgressDialog loadingDialog;

    private void initViews() {
        loginButton = findViewById(R.id.bt_login);
        gridView = findViewById(R.id.gv_main);
        // Grid positions 0 to 7 match the switch cases in onItemClick in this order, so adding or
        // reordering labels needs the same change in the cases.
        gridView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, new String[]{"换肤", "账号与安全页", "最近的passport接口log", "wiki", "退登", "绑定微信", "绑定QQ", "老年登录"}));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The first entry has no action.
                    case 0:
                        break;
                    case 1:
                        // passport SDK 一键开放账号与安全页面
                       PbUiHelper.startPhoneAccountWithToast(getActivity(), -2, false, -1);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        // The target activity is named by a string, so a rename there is not
                        // caught at compile time; the extra passes this class's name as the text
                        // to search for.
                        intent.setClassName(getPackageName(), "org.velreren.android.video.activitys.SearchLogActivity");
                        intent.putExtra("text", PassportTestActivity.class.getName());
                        startActivity(intent);
                        break;
                    case 3:
                        ClipboardManager clipboardManager = (ClipboardManager) PassportTestActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip label is null and the copied text is fixed; the toast echoes
                        // the same text.
                        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, "Demo demo"));
                        ToastUtils.showToast(getActivity(), "已复制:Demo demo");
                        break;
                    case 4:
                        PassportFacade.logout();
                        break;
                    case 5:
                        // The two bind entries differ only in the type value 1 or 2 passed to the
                        // passport module.
                        bindThirdParty(1);
                        break;
                    case 6:
                        bindThirdParty(2);
                        break;
                    case 7:
                        // 登录老年模式
                        startLiteLogin();
                        break;
                }
            }
        });
    }

    /**
     * 登录老年模式
     */
    private void startLiteLogin() {
        // 强制退登
        UserSession.getInstance().setForceLogout(true);

        LiteAccountActivity.start(getActivity(), 1);
    }

    /**
     * The loading dialog is shown before the module call, and both the success and failure
     * callbacks dismiss it before their toast, so each outcome clears it.
     */
    private void bindThirdParty(int type) {
        showLoading("正在绑定", true);
        getPassportModule().bindThirdPartyAccount(getActivity(), type, new Callback<String>() {  // type =1微信，2 =QQ
            @Override
            public void onSuccess(String bindCode) {
                dismissLoading();
                ToastUtils.showToast(getActivity(), "绑定成功");
            }

            @Override
            public void onFail(Object data) {
                dismissLoading();
                ToastUtils.showToast(getActivity(), "绑定失败");
            }
        });
    }

    /**
     * Looks up the module registered under the name "passport" on each call instead of caching it.
     */
    private PassportApi getPassportModule() {
        return ModuleManager.getModule("passport", PassportApi.class);
    }

    /**
     * Guards the dialog methods so they do nothing once the activity is no longer alive.
     */
    private boolean isActivityValid() {
        return StringUtils.isActivityAlive(this);
    }

    /**
     * 根据manager 的回调结果去弹出二次验证页面<br/>
     * 调用request auth code接口去获取验证结果，内部回调可以拿到用户是否需要二次验证<br/>
     */
    private void checkReLogin() {
        // Sends the auth cookie from VipInfoUtils; only a failure reply leads to the re-login
        // dialog.
        PassportFacade.requestAuthCode(VipInfoUtils.getAuthCookie(), new LoginCallback() {
            @Override
            public void onSuccess() {
                // 成功不打开二次登陆页面
            }

            @Override
            public void onFailure(String originData, String errorMsg) {
                GuideReLoginActivity.showReLoginDialog(getActivity(), errorMsg, originData);

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * The branch follows PassportFacade's login state rather than the argument; info is only read
     * when the button is clicked, through toString in the OK dialog.
     */
    private void updateLoginButton(UserInfo info) {
        if (PassportFacade.isLoggedIn()) {
            loginButton.setText("查看用户信息");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showOkDialog(getActivity(), info.toString(), null, "");
                }
            });
        } else {
            loginButton.setText("未登录");
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the phone login page, passing 1 where the grid's account entry passes
                    // -2 to the same helper.
                    PbUiHelper.startPhoneAccountWithToast(getActivity(), 1, false, -1);
                }
            });
        }
    }

    /**
     * Runs once from onCreate: a successful user-info fetch goes on to checkReLogin, a failure
     * shows the re-login dialog straight away, and a network error does nothing.
     */
    private void autoLogin() {
        PassportFacade.requestUserInfo(new LoginCallback() {
            @Override
            public void onSuccess() {
                checkReLogin();
            }

            @Override
            public void onFailure(String originData, String errorMsg) {
                GuideReLoginActivity.showReLoginDialog(getActivity(), errorMsg, originData);

            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    public void dismissLoading() {
        if (!isActivityValid()) return;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showLoading build a new dialog.
            loadingDialog = null;
        }
    }

    public void showLoading(String message, boolean cancelAble) {
        if (!isActivityValid()) return;
        if (loadingDialog == null) loadingDialog = new LoadingProgressDialog(this);
        // If the dialog is already up, the call returns before setting any text, so the earlier
        // message stays on screen.
        if (loadingDialog.isShowing()) return;
        if (StringUtils.isEmpty(message)) {
            // An empty message falls back to the SDK's default loading-wait string.
            message = getString(com.iqiyi.psdk.baseui.R.string.psdk_loading_wait);
        }
        if (loadingDialog.getWindow() != null) loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelAble);
        // Touches outside never cancel; only the cancelAble flag decides whether back can dismiss
        // it.
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!StringUtils.isEmpty(message)) {
            loadingDialog.setDisplayedText(message);
        }
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringUtils.setPortraitOrientation(this);
        setContentView(R.layout.psdk_activity_test_passport);
        initViews();

        accountListener = new EventBinder() {
            @Override
            protected void onUserChanged(UserInfo oldUser, UserInfo newUser) {
                // The listener hands the old user from the change event to the button update.
                updateLoginButton(oldUser);
            }


        };
        // Sets the button from the current user before the asynchronous user-info request returns.
        updateLoginButton(PassportFacade.getCurrentUser());
        autoLogin();

        FingerPrintHelper.requestFingerPrint();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        accountListener.unregister();
    }

    private Activity getActivity() {
        return this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards each new intent to the analytics push auto-track helper after the platform
        // handling.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
