/*
 * Performs one UI action per intent, chosen by the int extra which. A running instance takes
 * further actions through onNewIntent. Values 0 and 1 show and hide a loading dialog, 2 and 3 show
 * a phone-verification or frequent-operation dialog, and 4 to 6 toast, finish, or open the lite
 * login page and finish. handleIntent runs handleAction and then attaches dismiss listeners that
 * finish the activity. The dismissedByUser flag lets action 1 close the loading dialog without
 * finishing.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.LoadingProgressDialog;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import account.ui.helper.PbUiHelper;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class VerificationPhoneActivity extends Activity {
    /**
     * Holds the dialog from action 2 or 3. Dismissing it finishes the activity through the
     * listener set in handleIntent.
     */
    private Dialog verificationDialog;
    /**
     * Kept across intents while it exists; dismissLoadingDialog and onDestroy set it to null.
     */
    private LoadingProgressDialog loadingDialog;
    /**
     * Holds the msg extra of the latest intent, which only action 4 uses.
     */
    private String message;
    /**
     * Set by dismissLoadingDialog and cleared by the dismiss listener once it has seen it.
     */
    private boolean dismissedByUser = false;

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before dismissing so this cleanup does not call finish() again
        // from the dismiss callbacks.
        if (verificationDialog != null) {
            verificationDialog.setOnDismissListener(null);
            verificationDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(null);
            loadingDialog.dismiss();
        }
        verificationDialog = null;
        loadingDialog = null;
        message = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Each new intent is handled like the first, so an open instance can move from loading (0)
        // to hidden (1) or to another action.
        handleIntent(intent);
    }

    private void handleIntent(Intent i) {
        // A missing which extra defaults to -1 and ends the activity.
        int which = StringUtils.getIntExtraSafe(i, "which", -1);
        message = StringUtils.getStringExtraSafe(i, "msg");
        if (which == -1) {
            finish();
        } else {
            handleAction(this, which);
            if (verificationDialog != null) {
                // Attached after handleAction, so it covers a dialog created by this intent or an
                // earlier one. Setting it again replaces the previous listener.
                verificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            // After action 1, loadingDialog is already null, so nothing is set here. The listener
            // added for the earlier action 0 still fires, sees the flag set, and resets it instead
            // of finishing.
            if (loadingDialog != null) {
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 主动关闭加载框时不结束页面
                        if (!dismissedByUser) {
                            finish();
                        } else {
                            dismissedByUser = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Values of which outside 0 to 6 match no branch and do nothing.
     */
    public void handleAction(final Activity activity, int which) {
        if (which == 0) {
            String msg = activity.getString(R.string.psdk_loading_wait);

            // A repeated action 0 reuses the existing loading dialog instead of stacking a second
            // one.
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(activity);
            }
            Window window = loadingDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
            loadingDialog.setMessage(msg);
            // Back may cancel the loading dialog. That dismisses it and finishes the activity,
            // unless dismissLoadingDialog closed it.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!StringUtils.isEmpty(msg)) {
                loadingDialog.setDisplayedText(msg);
            }
            loadingDialog.show();
        } else if (1 == which) {
            // Closes the loading dialog without ending the activity.
            dismissLoadingDialog();
        } else if (2 == which) {
            // The right-hand listener clears the login status and opens the phone account page
            // with action 16. Dismissing this dialog finishes the activity through the listener
            // from handleIntent.
            verificationDialog = DialogHelper
                    .createSimpleDialog(
                            activity,
                            activity.getString(R.string.psdk_verification_phone_entrance_title),
                            activity.getString(R.string.psdk_verify_phone_by_law),
                            activity.getString(R.string.psdk_phone_my_account_cancel),
                            activity.getString(R.string.psdk_please_verify_phone),
                            new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    LoginManager.getInstance()
                                            .setLoginStatusAndCode(false, 0);
                                    PbUiHelper.startPhoneAccountWithToast(activity,
                                            16, false, -1);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            }, true);
        } else if (3 == which) {
            // Built with only the psdk_btn_OK label, null for the other text and listener, and
            // false as the last flag.
            verificationDialog = DialogHelper
                    .createSimpleDialog(
                            activity,
                            activity.getString(R.string.psdk_frequent_operation_tip),
                            activity.getString(R.string.psdk_frequent_operation_try_later),
                            activity.getString(R.string.psdk_btn_OK),
                            null, null, false);
        } else if (4 == which) {
            // The toast uses the msg extra when one was given, otherwise the network error string,
            // and the activity then finishes.
            if (message != null) {
                ToastUtils.showToast(activity, message);
            } else {
                ToastUtils.showToast(activity, activity.getString(R.string.psdk_net_err));
            }
            finish();
        } else if (5 == which) {
            finish();
        } else if (6 == which) {
            // Opens the lite login page with action 16 and then ends this host.
            LiteAccountActivity.start(this, 16);
            finish();
        }
    }

    private void dismissLoadingDialog() {
        // Acts only while the dialog is showing, so a stray action 1 leaves the flag false. The
        // flag is set before dismiss so the listener sees it. The field is then cleared so the
        // next action 0 builds a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissedByUser = true;
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
