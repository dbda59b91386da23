/*
 * Shows a two-button re-login prompt after a session is lost. The prompt appears on the caller's
 * own Activity, or inside this activity started in a new task when only a non-Activity context is
 * available. showReLoginDialog picks the host, and createLoginOutDialog sends the pingbacks,
 * builds the dialog and routes the re-login button by error code. When this activity hosts the
 * prompt, it reads msg and code back from its extras and finishes once the dialog is dismissed or
 * when no message arrived.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

public class GuideReLoginActivity extends Activity {

    /**
     * A null context falls back to PassportFacade.getContext(). When this activity is launched,
     * the message and code travel as the msg and code extras that onCreate reads back.
     */
    public static void showReLoginDialog(Context mContext, String msg, final String code) {
        // An empty message is accepted only for code BBB001, which gets the
        // psdk_user_lose_efficacy string. Any other code with no message returns without showing
        // anything.
        if (StringUtils.isEmpty(msg)) {
            if ("BBB001".equals(code)) {
                msg = PassportFacade.getContext().getString(R.string.psdk_user_lose_efficacy);
            } else {
                return;
            }
        }

        if (mContext == null) {
            mContext = PassportFacade.getContext();
        }
        // An Activity hosts the dialog directly and gets no dismiss listener, so the caller stays
        // open after a button is pressed.
        if (mContext instanceof Activity) {
            createLoginOutDialog((Activity) mContext, msg, code);
        } else {
            Intent intent = new Intent(mContext, GuideReLoginActivity.class);
            intent.putExtra("code", code);
            intent.putExtra("msg", msg);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * 生成弹窗
     *
     * @param activity activity
     * @param msg      错误信息
     * @param code     错误码
     */
    private static Dialog createLoginOutDialog(final Activity activity, String msg, final String code) {
        // For example, code A00001 gives the key login_out_A00001. An empty or null code uses the
        // pending account instead of the code.
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isEmpty(code)) {
            builder.append("login_out_").append(LoginManager.getInstance().getPendingAccount());
        } else {
            builder.append("login_out_").append(code);
        }


        Pingback2.sendPassportPingback(builder.toString(), "");
        // These two codes also get their own cancel and relogin events in the button handlers:
        // A00001 belongs to auth_expire and unknow belongs to accguard_loggedout.
        if ("A00001".equals(code)) {
            Pingback2.sendSimplePingback("auth_expire");
        } else if ("unknow".equals(code)) {
            Pingback2.sendSimplePingback("accguard_loggedout");
        }

        // The dialog is not cancelable, so only its two buttons close it, and each one dismisses
        // first. The shown Dialog is returned so onCreate can attach a dismiss listener to it.
        return new TwoButtonDialog.TwoButtonDialogBuilder(activity).setMessage(msg)
                .setNegativeButton(R.string.psdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("A00001".equals(code)) {
                            Pingback2.sendPassportPingback("auth_expire_cancel", "auth_expire");
                        } else if ("unknow".equals(code)) {
                            Pingback2.sendPassportPingback("accguard_loggedout_cancel", "accguard_loggedout");
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setPositiveButton(activity.getString(R.string.psdk_logout_relogin), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("A00001".equals(code)) {
                            Pingback2.sendPassportPingback("auth_expire_relogin", "auth_expire");
                        } else if ("unknow".equals(code)) {
                            Pingback2.sendPassportPingback("accguard_loggedout_relogin", "accguard_loggedout");
                        }

                        // The code picks the target: unknow opens PhoneAccountActivity with
                        // actionid 13, and every other code, null included, opens
                        // LiteAccountActivity with actionid 1.
                        if ("unknow".equals(code)) {
                            Intent intent = new Intent(activity, PhoneAccountActivity.class);
                            intent.putExtra("actionid", 13);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, LiteAccountActivity.class);
                            intent.putExtra("actionid", 1);
                            activity.startActivity(intent);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the exit animation, so the host closes without a visible
        // transition after the dialog goes away.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = StringUtils.getStringExtraSafe(getIntent(), "msg");
        final String code = StringUtils.getStringExtraSafe(getIntent(), "code");
        // Without a message there is nothing to show, so the activity ends at once. The code may
        // be empty and is passed on unchanged.
        if (TextUtils.isEmpty(msg)) {
            finish();
        } else {
            Dialog dialog = createLoginOutDialog(this, msg, code);
            // Both buttons dismiss the dialog, so this listener is what ends the host activity
            // after either choice.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only forwards the intent to push tracking; the msg and code of a new intent are not read
        // here.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
