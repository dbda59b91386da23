/*
 * Static helpers that build and show the passport flow's two-button, three-button and
 * single-button dialogs; they share no state. The private builders turn each button's
 * DialogInterface click into a call on a caller-supplied View.OnClickListener, always with a null
 * view, and then report the click to Sensors Data tracking. The public show methods send a
 * Pingback2 simple pingback, either a caller-given block or "psprt_pop", then show the dialog,
 * turn off cancel-on-outside-touch and adjust text sizes and styles on the shown views.
 * showDismissibleErrorDialog and createSimpleDialog send no pingback.
 */
package com.iqiyi.pbui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.basecore.widget.dialog.BaseDialog;
import org.velreren.basecore.widget.dialog.ConfirmDialog;
import org.velreren.basecore.widget.dialog.ThreeButtonDialog;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

public class DialogHelper {
    /**
     * Returns the builder without showing it, so callers can still change it before show(). Cancel
     * maps to clickListener1 and confirm to clickListener2. Either listener may be null, and then
     * the button only dismisses.
     */
    private static BaseDialog.BaseDialogBuilder<TwoButtonDialog> buildTwoButtonDialog(Activity activity, String title, String message,
                                                                                      String cancelText, final View.OnClickListener clickListener1,
                                                                                      String confirmText, final View.OnClickListener clickListener2) {
        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setTitle(title).setMessage(message).setPositiveText("base_view_alert_n2_confirm_green").setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed and can open another dialog without stacking on this one.
                dialog.dismiss();
                if (clickListener1 != null) {
                    // The listener always receives null rather than the clicked view, so listeners
                    // passed here must not use their View argument.
                    clickListener1.onClick(null);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (clickListener2 != null) {
                    clickListener2.onClick(null);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        return builder;
    }

    /**
     * Positive maps to clickListener1, neutral (delResetText) to clickListener2 and negative to
     * clickListener3. Unlike the two-button builder, these handlers never call dismiss themselves.
     * Closing the dialog is left to the listeners or to the dialog class.
     */
    private static BaseDialog.BaseDialogBuilder<ThreeButtonDialog> buildThreeButtonDialog(Activity activity, String title, String message,
                                                                                          String positiveText,
                                                                                          String delResetText,
                                                                                          String negativeText,
                                                                                          final View.OnClickListener clickListener1,
                                                                                          final View.OnClickListener clickListener2,
                                                                                          final View.OnClickListener clickListener3) {
        ThreeButtonDialog.ThreeButtonDialogBuilder builder = new ThreeButtonDialog.ThreeButtonDialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveText("base_view_alert_n3_confirm_green");
        builder.setNegativeText("base_view_alert_n3_neutral_black");
        builder.setNegativeText("base_view_alert_n3_neutral_black");
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener1 != null) {
                    clickListener1.onClick(null);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNeutralButton(delResetText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener2 != null) {
                    clickListener2.onClick(null);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (clickListener3 != null) {
                    clickListener3.onClick(null);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        return builder;
    }

    /**
     * Does nothing for a null view, which lets callers pass getter results without checking them.
     * The size goes through StringUtils.scaleSize and is applied in raw pixels, so the scaled
     * value must already be in pixels.
     */
    public static void setScaledTextSize(TextView view, int size) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, StringUtils.scaleSize(size));
    }

    public static Dialog showTwoButtonConfirmDialog(Activity activity, String title, String message, String cancelText, final View.OnClickListener clickListener1, String confirmText, final View.OnClickListener clickListener2, String fallbackPingbackBlock) {
        // The pingback is sent before the dialog is built, so it is recorded even if showing
        // fails. For example, a null or empty fallbackPingbackBlock sends "psprt_pop", while
        // "xyz_block" sends "xyz_block".
        if (!StringUtils.isEmpty(fallbackPingbackBlock)) {
            Pingback2.sendSimplePingback(fallbackPingbackBlock);
        } else {
            Pingback2.sendSimplePingback("psprt_pop");
        }

        TwoButtonDialog dialog = buildTwoButtonDialog(activity, title, message, cancelText, clickListener1, confirmText, clickListener2).show();
        // Outside touches can't close the dialog, so it ends only through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);

        // Only when EditTextStyler is enabled do the message and both buttons get scaled pixel
        // sizes: 21 for the message and 25 for each button, before scaling. Otherwise the dialog's
        // default sizes remain.
        if (EditTextStyler.isEnabled()) {
            setScaledTextSize(dialog.getMessageView(), 21);
            setScaledTextSize(dialog.getConfirmButton(), 25);
            setScaledTextSize(dialog.getCancelButton(), 25);
        }
        return dialog;
    }

    public static void showErrorDialog(Activity activity, String error, DialogInterface.OnDismissListener onDismissListener) {
        // A null or finishing activity returns at once, with no dialog and no pingback.
        if (activity == null || activity.isFinishing()) return;
        if (StringUtils.isEmpty(error)) {
            // An empty error falls back to the sign-in-failed resource text, so the dialog never
            // shows a blank message.
            error = activity.getString(R.string.psdk_member_sign_in_failed);
        }

        BaseDialog.BaseDialogBuilder<ConfirmDialog> builder = new ConfirmDialog.ConfirmDialogBuilder(activity).setMessage(error).setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setCanceledOnTouchOutside(false).setDismissListener(onDismissListener);
        builder.show();
        // Unlike the two-button methods, this sends the pingback only after show(), and only when
        // the early return was not taken.
        Pingback2.sendSimplePingback("psprt_pop");
    }


    // 提示是否注册新账号
    public static void showRegisterNewAccountDialog(Activity activity, final View.OnClickListener clickListener1, final View.OnClickListener clickListener2) {
        // All four texts come from string resources, and the activity is used without a null
        // check. Both wrapper listeners call the caller's listeners without checking them, so
        // clickListener1 and clickListener2 must not be null. They receive the null view that the
        // builder passes on.
        String title = activity.getString(R.string.psdk_try_to_register_new_account);
        String content = activity.getString(R.string.psdk_register_new_account_dialog_info);
        String cancel = activity.getString(R.string.psdk_receive_no);
        String confirm = activity.getString(R.string.psdk_receive_ok);
        showTwoButtonConfirmDialog(activity, title, content, cancel, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                clickListener1.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, confirm, new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                clickListener2.onClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        }, "");
    }

    /**
     * A titled dialog: with a confirm text it has cancel and confirm buttons (the listener runs on
     * confirm); without one, a single button with the cancel text that only closes it.
     */
    public static Dialog createSimpleDialog(Activity activity, String title, String message, String cancelText,
                                            String confirmText, View.OnClickListener confirmListener, boolean cancelable) {
        Dialog dialog;
        // For example, confirmText "Retry" builds the two-button dialog with no cancel listener,
        // so cancel only dismisses. An empty confirmText shows a ConfirmDialog whose only button
        // carries cancelText.
        if (!StringUtils.isEmpty(confirmText)) {
            dialog = buildTwoButtonDialog(activity, title, message, cancelText, null, confirmText, confirmListener).show();
        } else {
            dialog = new ConfirmDialog.ConfirmDialogBuilder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(cancelText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // This single button only dismisses and makes no tracking call, unlike
                            // the instrumented handlers elsewhere in this class.
                            d.dismiss();
                        }
                    }).show();
        }
        // Set after show() on either branch, this controls whether the back key can close the
        // dialog. Outside-touch cancelling is left at the dialog's default here.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * 显示错误提示，不发送 pingback
     */
    public static void showDismissibleErrorDialog(Activity activity, String error, DialogInterface.OnDismissListener onDismissListener) {
        // The guard and the empty-error fallback match showErrorDialog. Keep the two methods in
        // step when changing either one.
        if (activity == null || activity.isFinishing()) return;
        if (StringUtils.isEmpty(error)) {
            error = activity.getString(R.string.psdk_member_sign_in_failed);
        }

        BaseDialog.BaseDialogBuilder<ConfirmDialog> builder = new ConfirmDialog.ConfirmDialogBuilder(activity).setMessage(error).setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setCanceledOnTouchOutside(false).setDismissListener(onDismissListener);
        builder.show();
    }

    public static void showThreeButtonDialog(Activity activity, String btnType, String title, String message, String positiveText, String delResetText, String negativeText,
                                             View.OnClickListener clickListener1, View.OnClickListener clickListener2, View.OnClickListener clickListener3) {
        // The pingback is sent before the activity null check, so it is recorded even when no
        // dialog appears.
        if (!StringUtils.isEmpty(btnType)) {
            Pingback2.sendSimplePingback(btnType);
        } else {
            Pingback2.sendSimplePingback("psprt_pop");
        }
        if (activity == null) {
            return;
        }
        // The message and button views are read from the shown dialog, so styling happens after
        // show().
        ThreeButtonDialog dialog = buildThreeButtonDialog(activity, title, message, positiveText, delResetText, negativeText, clickListener1, clickListener2, clickListener3).show();
        dialog.setCanceledOnTouchOutside(false);
        // Both branches give the message 16dp, every button 17dp, a bold confirm button and normal
        // cancel and neutral buttons. Only when interflow is unavailable are explicit ARGB text
        // colours set as well: one for confirm and a shared one for cancel and neutral. The other
        // branch keeps the dialog's default colours.
        if (!InterflowManager.isInterflowAvailable(activity)) {
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

            dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getConfirmButton().setTextColor(0xFF00B32D);
            dialog.getConfirmButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getCancelButton().setTextColor(0xFF040F26);
            dialog.getCancelButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            dialog.getNeutralButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getNeutralButton().setTextColor(0xFF040F26);
            dialog.getNeutralButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            dialog.getMessageView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

            dialog.getConfirmButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getConfirmButton().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            dialog.getCancelButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getCancelButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            dialog.getNeutralButton().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
            dialog.getNeutralButton().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }


    /**
     * 显示两按钮弹窗
     */
    public static Dialog showTwoButtonAlertDialog(Activity activity, String title, String message, String cancelText, final View.OnClickListener clickListener1, String confirmText, final View.OnClickListener clickListener2, String fallbackPingbackBlock) {
        // The pingback choice is the same as in showTwoButtonConfirmDialog: a non-empty block is
        // sent as given, otherwise "psprt_pop".
        if (!StringUtils.isEmpty(fallbackPingbackBlock)) {
            Pingback2.sendSimplePingback(fallbackPingbackBlock);

        } else {
            Pingback2.sendSimplePingback("psprt_pop");
        }
        BaseDialog.BaseDialogBuilder<TwoButtonDialog> builder = buildTwoButtonDialog(activity, title, message, cancelText, clickListener1, confirmText, clickListener2);
        builder.setPositiveText("base_view_alert_n2_confirm_green");
        // Unlike showTwoButtonConfirmDialog, this applies no EditTextStyler sizing. It returns the
        // shown dialog with outside-touch cancelling disabled.
        Dialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
