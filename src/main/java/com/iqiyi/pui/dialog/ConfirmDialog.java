/*
 * Builds and shows the passport flow's confirmation, warning, choice and notice dialogs as static
 * helpers. Most of them use the base library's one-, two- and three-button builders; two of them
 * build a raw Dialog from an inflated four-slot layout instead. Most entry points replace an empty
 * message with the sign-in-failed string and send a "psprt_pop" pingback. Each button is wired to
 * dismiss the dialog first, then call the caller's listener if one is given, then report the click
 * to the Sensors tracker. Every dialog built directly here turns off cancel-on-outside-touch, and
 * the create* methods all end in DialogHelper.showTwoButtonConfirmDialog.
 */
package com.iqiyi.pui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.style.EditTextStyler;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.login.helper.LoginHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.basecore.widget.dialog.CommonAlertDialog;
import org.velreren.basecore.widget.dialog.OneButtonDialog;
import org.velreren.basecore.widget.dialog.ThreeButtonDialog;
import org.velreren.basecore.widget.dialog.TwoButtonDialog;

/**
 * Passport dialog.
 */
public class ConfirmDialog extends DialogHelper {
    /**
     * This static method hides the DialogHelper method with the same signature and delegates to it
     * unchanged, so the create* chain below and outside callers reach the same implementation.
     */
    public static Dialog showTwoButtonConfirmDialog(Activity activity, String title, String content, String confirmBtn,
                                                    View.OnClickListener confirmListener, String cancleBtn, View.OnClickListener cancelListener, String tips) {
        return DialogHelper.showTwoButtonConfirmDialog(activity, title, content,
                confirmBtn, confirmListener, cancleBtn, cancelListener, tips);
    }

    /**
     * Produces a single-button dialog by passing null text and a null listener for the confirm
     * slot, with btnText and clickListener placed in the cancel slot of createTwoButtonDialog.
     */
    public static Dialog createOneButtonDialog(final Activity activity, String display, String btnText, View.OnClickListener clickListener) {
        return createTwoButtonDialog(activity, StringUtils.isEmpty(display) ? activity.getString(R.string.psdk_member_sign_in_failed) : display
                , null, null, btnText, clickListener);
    }

    /**
     * Same as createTitledDialog with a null title; the sign-in-failed fallback for an empty
     * display is applied here as well.
     */
    public static Dialog createTwoButtonDialog(final Activity activity, String display, String confirmBtnText, View.OnClickListener confirmClickListener,
                                               String cancelBtnText, View.OnClickListener cancelClickListener) {
        return createTitledDialog(activity, null, StringUtils.isEmpty(display) ? activity.getString(R.string.psdk_member_sign_in_failed) : display
                , confirmBtnText, confirmClickListener, cancelBtnText, cancelClickListener);
    }

    /**
     * Passes null for tips; the Dialog returned is whatever
     * DialogHelper.showTwoButtonConfirmDialog returns.
     */
    public static Dialog createTitledDialog(final Activity activity, String title, String display, String confirmBtnText, View.OnClickListener confirmClickListener,
                                            String cancelBtnText, View.OnClickListener cancelClickListener) {
        return showTwoButtonConfirmDialog(activity, title
                , display, confirmBtnText, confirmClickListener, cancelBtnText, cancelClickListener, null);
    }

    /**
     * Same as showOkDialogWithDismiss with no dismiss listener.
     */
    public static void showOkDialog(final Activity activity, String display, final String ptr, final String rseat) {
        showOkDialogWithDismiss(activity, display, ptr, rseat, null);
    }

    /**
     * One-button OK notice; ptr and rseat only affect what is reported when OK is pressed, and
     * dismissListener is handed to the builder as its dismiss hook.
     */
    public static void showOkDialogWithDismiss(final Activity activity, String display, final String ptr, final String rseat, DialogInterface.OnDismissListener dismissListener) {

        // Returns without showing anything when the activity is not alive.
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        final String msg = StringUtils.isEmpty(display) ? activity.getString(R.string.psdk_member_sign_in_failed) : display;
        CommonAlertDialog dialog = new OneButtonDialog.OneButtonDialogBuilder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Reporting on OK: a null ptr sends nothing, "P00117" sends a dedicated
                        // passport pingback, and any other value goes to
                        // PassportStatistics.recordError. For example, ptr "P00001" with rseat
                        // "login" records an error with those two values plus "1/1".
                        if (ptr != null) {
                            if ("P00117".equals(ptr)) {
                                Pingback2.sendPassportPingback("psprt_ok","al_ronpwd");
                            } else {
                                PassportStatistics.recordError(rseat, ptr, "1/1");
                            }
                        }

                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setDismissListener(dismissListener)
                .setCanceledOnTouchOutside(false)
                .show();
        // This runs after show(), on the dialog the builder returned, so its message view and
        // confirm button can be restyled; in large-font mode they get sizes 21 and 25.
        if (EditTextStyler.isLargeFontMode()) {
            setScaledTextSize(dialog.getMessageView(), 21);
            setScaledTextSize(dialog.getConfirmButton(), 25);
        }
    }

    /**
     * Raw Dialog over a layout with four button slots: slots one and two take the caller's labels
     * and listeners, slot three and its divider are hidden, and slot four is a fixed Cancel.
     * Caller listeners receive the clicked view.
     */
    public static void showChoiceDialog(Activity activity, String display, String btn1Text, final View.OnClickListener btn1ClickListener,
                                        String btn2Text, final View.OnClickListener btn2ClickListener) {
        final Dialog dialog = new Dialog(activity, R.style.psdk_Theme_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_confirm_dialog_choice, null, false);
        TextView textView = view.findViewById(R.id.tv_text);
        TextView btn1TV = view.findViewById(R.id.tv_btn1);
        TextView btn2TV = view.findViewById(R.id.tv_btn2);
        TextView btn3TV = view.findViewById(R.id.tv_btn3);
        TextView btn4TV = view.findViewById(R.id.tv_btn4);
        View barLine3 = view.findViewById(R.id.v_divider3);
        //现只设置2个按钮
        btn3TV.setVisibility(View.GONE);
        barLine3.setVisibility(View.GONE);
        // An empty display falls back to the sign-in-failed string, as in the builder-based
        // methods.
        textView.setText(StringUtils.isEmpty(display) ? activity.getString(R.string.psdk_member_sign_in_failed) : display);
        btn1TV.setText(btn1Text);
        btn2TV.setText(btn2Text);
        btn4TV.setText(activity.getString(R.string.psdk_btn_cancel));
        btn1TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs; with a null listener
                // the click only closes the dialog.
                dialog.dismiss();
                if (btn1ClickListener != null) {
                    btn1ClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn2TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                if (btn2ClickListener != null) {
                    btn2ClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The fourth slot always reads Cancel and only dismisses; the caller gets no hook for it.
        btn4TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The title is cleared, the content view is attached last, and the "psprt_pop" pingback is
        // sent only after show().
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        Pingback2.sendSimplePingback("psprt_pop");
    }

    /**
     * Fingerprint-login setup prompt with Cancel and Open around a custom view; nothing is shown
     * for a null or finishing activity, and both listeners are called with a null view.
     */
    public static void showFingerprintRegisterGuide(AccountBaseActivity activity, final View.OnClickListener cancelListener, final View.OnClickListener openListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_dialog_finger_register_guide, null);
        ImageView imageView = view.findViewById(R.id.psdk_iv_finger);
        final String btnCancel = activity.getString(R.string.psdk_btn_cancel);
        final String btnOpen = activity.getString(R.string.psdk_btn_open);

        // The pingback is sent before the dialog is built, whereas showChoiceDialog sends it after
        // show().
        Pingback2.sendSimplePingback("psprt_pop");

        // Dark theme gives the custom view a dark background colour and swaps in the dark
        // fingerprint image; otherwise the layout's defaults stay.
        if (StringUtils.isThemeDark(activity)) {
            view.setBackgroundColor(StringUtils.parseColorOrZero("#1E2126"));
            imageView.setImageResource(R.drawable.psdk_login_finger_logo_dark);
        }

        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setCustomView(view)
                .setPositiveText("base_view_alert_n2_confirm_green")
                .setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setPositiveButton(btnOpen, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (openListener != null) {
                            openListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        // show() hands back the Dialog, so key handling and outside-touch behaviour are set on it
        // afterwards.
        Dialog dialog = builder.show();
        // Returning true for KEYCODE_BACK consumes both the down and up back events, so the back
        // key cannot cancel the guide and only Cancel or Open close it; other keys return false
        // and keep default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //针对返回按钮进行拦截，不取消
                return keyCode == android.view.KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Two-button warning with the warn icon, the given title and the message; both listeners
     * receive null instead of a view, so callers must not use that argument.
     */
    public static void showWarnDialog(Activity activity, String title, String warnMsg, String positiveBtnTxt, final View.OnClickListener positiveClickListener, String cancelBtnTxt,
                                           final View.OnClickListener cancelClickListener) {
        if (!StringUtils.isActivityAlive(activity)) {
            return;
        }
        // An empty warnMsg falls back to the sign-in-failed string; the title is passed as given.
        String message = StringUtils.isEmpty(warnMsg) ? activity.getString(R.string.psdk_member_sign_in_failed) : warnMsg;
        Pingback2.sendSimplePingback("psprt_pop");
        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        builder.setIcon(R.drawable.psdk_icon_dialog_warn)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismiss, then the optional listener, then tracking; the same order is
                        // used by every builder-based button in this class that calls a caller
                        // listener.
                        dialog.dismiss();
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(cancelBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * One-button notice whose button only dismisses; dismissListener is the only hook the caller
     * gets for follow-up work.
     */
    public static void showExitDialog(final Activity activity, String warnMsg, DialogInterface.OnDismissListener dismissListener) {
        String msg = StringUtils.isEmpty(warnMsg) ? activity.getString(R.string.psdk_member_sign_in_failed) : warnMsg;
        Pingback2.sendSimplePingback("psprt_pop");
        new OneButtonDialog.OneButtonDialogBuilder(activity)
                .setMessage(msg)
                .setPositiveButton(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setDismissListener(dismissListener)
                .setCanceledOnTouchOutside(false)
                .show();

    }


    /**
     * Shows no dialog itself: it logs and hands the activity to LoginHelper to open the register
     * page.
     */
    public static void showRegisterDialog(PBActivity activity) {
        LogUtils2.log("ConfirmDialog---->", "show register dialog");
        LoginHelper.getInstance().showRegisterPage(activity);
    }

    /**
     * Three-button question dialog with the question icon; the listeners are optional and each
     * receives a null view.
     */
    public static void showQuestionDialog(Activity activity, String warnMsg, String positiveBtnTxt, final View.OnClickListener positiveClickListener,
                                          String neutralBtnTxt, final View.OnClickListener neutralClickListener
            , String negativeBtnTxt, final View.OnClickListener negativeClickListener
    ) {
        // The message text goes into setTitle rather than setMessage, so it is shown as the
        // dialog's title.
        String message = StringUtils.isEmpty(warnMsg) ? activity.getString(R.string.psdk_member_sign_in_failed) : warnMsg;
        Pingback2.sendSimplePingback("psprt_pop");
        ThreeButtonDialog.ThreeButtonDialogBuilder builder = new ThreeButtonDialog.ThreeButtonDialogBuilder(activity);
        builder.setIcon(R.drawable.psdk_icon_dialog_question)
                .setTitle(message)
                .setPositiveButton(positiveBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNeutralButton(neutralBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (neutralClickListener != null) {
                            neutralClickListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setNegativeButton(negativeBtnTxt, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (negativeClickListener != null) {
                            negativeClickListener.onClick(null);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCanceledOnTouchOutside(false)
                .show();
    }

    /**
     * Account-verification chooser built from a four-slot layout: bind, login, register and a
     * closing button, with the text in the top view. For example, onlyOne true with regExist false
     * leaves only bind and the closing button visible.
     */
    public static void showVerificationDialog(Activity activity, String title, String bind, final View.OnClickListener bindClickListener,
                                              String login, final View.OnClickListener loginClickListener, boolean onlyOne,
                                              String reg, final View.OnClickListener register, boolean regExist,
                                              String btnTxt, final View.OnClickListener cancelClickListener) {
        final Dialog dialog = new Dialog(activity, R.style.psdk_Theme_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.psdk_confirm_dialog_verification, null, false);
        TextView textView = view.findViewById(R.id.tv_text);
        TextView btn1TV = view.findViewById(R.id.tv_btn1);
        TextView btn2TV = view.findViewById(R.id.tv_btn2);
        TextView btn3TV = view.findViewById(R.id.tv_btn3);
        TextView btn4TV = view.findViewById(R.id.tv_btn4);
        View barLine3 = view.findViewById(R.id.v_divider3);
        View barLine2 = view.findViewById(R.id.v_divider2);
        // Here title fills the body text view, with the sign-in-failed fallback when it is empty.
        textView.setText(StringUtils.isEmpty(title) ? activity.getString(R.string.psdk_member_sign_in_failed) : title);
        btn1TV.setText(bind);
        btn2TV.setText(login);
        btn3TV.setText(reg);
        btn4TV.setText(btnTxt);
        // Each of the first three buttons dismisses, sends its own passport pingback under
        // "new_account", and then calls its listener with the clicked view.
        btn1TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                Pingback2.sendPassportPingback("bind_account", "new_account");
                if (bindClickListener != null) {
                    bindClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn2TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                Pingback2.sendPassportPingback("login_account", "new_account");
                if (loginClickListener != null) {
                    loginClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn3TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                Pingback2.sendPassportPingback("register_account", "new_account");
                if (register != null) {
                    register.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Visibility is set after the listeners are attached; a GONE button keeps its listener but
        // cannot receive clicks. onlyOne hides login with divider two, and a false regExist hides
        // register with divider three.
        if (onlyOne) {
            btn2TV.setVisibility(View.GONE);
            barLine2.setVisibility(View.GONE);
        }
        if (!regExist) {
            barLine3.setVisibility(View.GONE);
            btn3TV.setVisibility(View.GONE);
        }
        // The closing button sends no pingback of its own and only forwards to
        // cancelClickListener.
        btn4TV.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setTitle(null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
        // On show this dialog reports "new_account" rather than the "psprt_pop" used elsewhere.
        Pingback2.sendSimplePingback("new_account");
    }


    /**
     * Titled form of the OK notice; it sends a "psprt_pop" pingback on show and reports nothing
     * when OK is pressed.
     */
    public static void showTitledOkDialog(final Activity activity, String title, String display,
                                           DialogInterface.OnDismissListener dismissListener) {
        final String msg = StringUtils.isEmpty(display) ? activity.getString(R.string.psdk_member_sign_in_failed) : display;
        Pingback2.sendSimplePingback("psprt_pop");
        new OneButtonDialog.OneButtonDialogBuilder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setDismissListener(dismissListener)
                .setCanceledOnTouchOutside(false)
                .show();

    }

    /**
     * Assembles a two-button dialog and calls create() instead of show(), returning the result.
     */
    public static Dialog createSimpleDialog(Activity activity, String title, String message, String cancel, String ok, final View.OnClickListener listener, boolean showBottom) {
        TwoButtonDialog.TwoButtonDialogBuilder builder = new TwoButtonDialog.TwoButtonDialogBuilder(activity);
        // The negative button only dismisses and has no caller hook.
        builder.setTitle(title)      //标题
                .setMessage(message)        //体文字
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .setCanceledOnTouchOutside(false);
        // The positive button and its listener are added only when showBottom is true; with false,
        // cancel is the only button, and listener is never called.
        if (showBottom) {
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(null);
                    }
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });//确定按钮
        }
        return builder.create();
    }
}
