/*
 * Handles the step where the user types a code sent to their email and, once the server accepts
 * it, moves on to a page chosen by pageAction. onViewCreated restores the fields, builds the
 * SmsCodeViewHolder, shows the masked email and posts message 1 to the countdown handler, whose
 * tick and finish callbacks toggle the resend text. Through VerifyActionListener, onRetry joins
 * the code blocks into smsCode and verifies it, and onConfirm requests a new email code. Failures
 * reset the blocks through showVerifyError or showVerifyFailure. pageAction also selects the page
 * code used for pingbacks and error records.
 */
package com.iqiyi.pui.verify;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.MaskUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.pbui.lite.SmsCodeViewHolder;
import com.iqiyi.pbui.lite.VerifyActionListener;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.inspection.PhoneInspector;
import com.iqiyi.pui.verification.PhoneVerificationHelper;
import com.iqiyi.pui.verification.VerificationCallback;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

public class PhoneVerifyEmailCodeUI extends AccountBaseUIPage implements
        CountdownHandler.CountdownListener,
        VerifyActionListener
{

    private SmsCodeViewHolder viewHolder;

    /**
     * Created with this page as its listener, so onCountdownTick and onCountdownFinished update
     * the resend text. Message 1 is posted on entry and on resend, message 2 after most server
     * replies, and pending message 1 is removed in onDestroyView.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(this);

    /**
     * Rebuilt from the code blocks on every onRetry, just before verifySmsCode sends it.
     */
    private String smsCode;
    private String email;
    /**
     * Chooses the page opened after a successful verification (2, 6, 7, 8, 9 or 11) and, through
     * getPageCode, the pingback page code.
     */
    private int pageAction;
    private String phoneNumber;
    private String areaCode;

    /**
     * The success branches for pageAction 2, 6 and 7 run only when this is true. For 2 and 7,
     * fromSecondInspect then decides between PhoneInspector.startInspection and opening the
     * bind-phone or change-phone page.
     */
    private boolean inspectFlag;

    private String hiddenPhoneNumber;
    private boolean fromSecondInspect;

    @Override
    protected int getLayoutId()
    {
        return R.layout.psdk_verify_email_code;
    }

    private void initViewHolder()
    {
        viewHolder = new SmsCodeViewHolder(contentView, this);
    }

    private String buildEmailSentText()
    {
        // The masked email is substituted into the format string, and the result later goes
        // through Html.fromHtml, so the resource text may contain markup.
        String maskedEmail = MaskUtils.maskEmail(email);
        return String.format(getString(R.string.psdk_modify_pwd_emailsent_text2), maskedEmail);
    }

    private void readArguments()
    {
        Object bundle = activity.getPageData();
        if (bundle instanceof Bundle)
        {
            pageAction = ((Bundle) bundle).getInt("page_action_vcode");
            email = ((Bundle) bundle).getString("email");
            phoneNumber = ((Bundle) bundle).getString("phoneNumber");
            areaCode = ((Bundle) bundle).getString("areaCode");
            inspectFlag = ((Bundle) bundle).getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = ((Bundle) bundle).getBoolean("from_second_inspect");
            hiddenPhoneNumber = ((Bundle) bundle).getString("psdk_hidden_phoneNum");
        }
    }

    private void resendEmailCode()
    {
        // Loading and message 1 are started before the request. Both failure callbacks post
        // message 2, but onSuccess posts none.
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
        countdownHandler.sendEmptyMessage(1);
        LoginApi.requestEmailCode(LoginRegisterManager.getInstance().getRefreshToken(), LoginRegisterManager.getInstance().getLocalSecret(), sendCodeCallback);
    }

    private LoginCallback sendCodeCallback = new LoginCallback()
    {
        @Override
        public void onFailure(String code, String error)
        {
            // Each callback returns early once the fragment is no longer added, so no dialog,
            // toast or view update is made for a page that has already left.
            if (!isAdded())
            {
                return;
            }

            activity.dismissLoading();
            PassportStatistics.recordError(getPageCode(), code);
            countdownHandler.sendEmptyMessage(2);
            ConfirmDialog.showOkDialog(activity, error, code, getPageCode());
        }

        @Override
        public void onNetworkError()
        {
            if (!isAdded())
            {
                return;
            }

            activity.dismissLoading();
            countdownHandler.sendEmptyMessage(2);
            Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
            ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        }

        @Override
        public void onSuccess()
        {
            if (!isAdded())
            {
                return;
            }

            activity.dismissLoading();
            ToastUtils.showToast(activity, R.string.psdk_phone_email_code_send_success);

            //验证码清除
            viewHolder.currentIndex = 0;
            for (TextView textView : viewHolder.codeBlocks)
            {
                textView.setText(null);
            }

            PbUiHelper.applyWindowStyle(viewHolder.getCurrentBlock(), activity);
        }
    };

    public void showVerifyError(String error, final String code)
    {
        // pendingCode is cleared and the underline views re-enabled right away. The blocks
        // themselves are emptied only when the user taps OK in the dialog.
        viewHolder.pendingCode = null;
        for (View block : viewHolder.cooldownLines)
        {
            block.setEnabled(true);
            block.setSelected(true);
        }

        ConfirmDialog.createOneButtonDialog(activity, error, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener()
        {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v)
            {
                if (null != code)
                {
                    PassportStatistics.recordError(getPageCode(), code, "1/1");
                }

                viewHolder.currentIndex = 0;
                viewHolder.getCurrentBlock().requestFocus();
                for (TextView textView : viewHolder.codeBlocks)
                {
                    textView.setText(null);
                }

                viewHolder.inCooldown = true;
                // inCooldown is set and the holder's resetTask runs 650 ms later.
                // showVerifyFailure repeats the same pair.
                viewHolder.resetHandler.postDelayed(viewHolder.resetTask, 650);
                 SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Unlike showVerifyError, this resets the blocks immediately and shows a toast instead of a
     * dialog. An empty message skips the toast, and an empty or null code skips error recording,
     * as on network errors.
     */
    public void showVerifyFailure(String message, String code)
    {
        viewHolder.pendingCode = null;
        for (View block : viewHolder.cooldownLines)
        {
            block.setEnabled(true);
            block.setSelected(true);
        }

        if (!StringUtils.isEmpty(message))
        {
            ToastUtils.showToast(activity, message);
        }

        if (!StringUtils.isEmpty(code))
        {
            PassportStatistics.recordError(getPageCode(), code, "1/1");
        }

        viewHolder.currentIndex = 0;
        viewHolder.getCurrentBlock().requestFocus();
        for (TextView textView : viewHolder.codeBlocks)
        {
            textView.setText(null);
        }

        viewHolder.inCooldown = true;
        viewHolder.resetHandler.postDelayed(viewHolder.resetTask, 650);
    }

    /**
     * Used for pageAction 9 after the email code is accepted. A failure with a non-empty code
     * shows the server message in a dialog, and one with an empty code shows a network toast.
     * Success starts phone binding with the same area code and number. Loading is dismissed here
     * only on failure.
     */
    private void verifyPhone(final String areaCode, final String phone)
    {
        final PhoneVerificationHelper verifyHelper = new PhoneVerificationHelper();
        verifyHelper.sendVerifyCodeAsync(areaCode, phone, new VerificationCallback()
        {
            @Override
            public void onFailure(String code, String message)
            {
                activity.dismissLoading();

                if (!TextUtils.isEmpty(code))
                {
                    DialogHelper.showErrorDialog(activity, message, null);
                } else
                {
                    ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
                }
            }

            @Override
            public void onSuccess(String email)
            {
                verifyHelper.startPhoneBindingWithAccount(activity, areaCode, phone);
            }
        });
    }

    private void showEmailSentHint(Bundle argument)
    {
        viewHolder.smsPhoneText.setText(Html.fromHtml(buildEmailSentText()));

        // Posts the same message 1 as resendEmailCode, so the resend text starts counting as soon
        // as the page is shown.
        countdownHandler.sendEmptyMessage(1);
        viewHolder.pendingCode = null;

    }

    private void openBindPhonePage()
    {
        Bundle bundle = new Bundle();
        // The bind-phone and change-phone pages get fixed actions, 2 and 7. openModifyPwdPage
        // instead forwards the current pageAction along with the phone number and area code.
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        activity.showPageWithData(AccountPageType.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    private void openChangePhonePage()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        activity.jumpToPage(AccountPageType.CHANGE_PHONE.ordinal(), bundle);
    }

    private void openModifyPwdPage()
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        activity.jumpToPageWithData(AccountPageType.MODIFY_PWD_APPLY.ordinal(), true, bundle);
    }

    private void applyStyleDelayed()
    {
        // Posted from the current block with a 100 ms delay. When it runs, it looks up the current
        // block again rather than reusing the one it was posted from.
        viewHolder.getCurrentBlock().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                PbUiHelper.applyWindowStyle(viewHolder.getCurrentBlock(), activity);
            }
        }, 100);
    }

    private void verifySmsCode()
    {
        // Server rejections go to showVerifyError with their error code. Network errors go to
        // showVerifyFailure with a network message and no code. Both first dismiss loading and
        // post message 2.
        LoginCallback callback = new LoginCallback()
        {
            @Override
            public void onFailure(String code, String error)
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                PassportStatistics.recordError(getPageCode(), code);
                countdownHandler.sendEmptyMessage(2);

                showVerifyError(error, code);
            }

            @Override
            public void onNetworkError()
            {
                if (!isAdded())
                {
                    return;
                }

                activity.dismissLoading();
                Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
                countdownHandler.sendEmptyMessage(2);
                showVerifyFailure(getString(R.string.psdk_tips_network_fail_and_try), null);
            }

            @Override
            public void onSuccess()
            {
                if (!isAdded())
                {
                    return;
                }

                PbUiHelper.hideKeyboard(activity);
                countdownHandler.sendEmptyMessage(2);
                ToastUtils.showToast(activity, R.string.psdk_phone_my_account_vcode_success);

                // Example: pageAction 7 with inspectFlag true and fromSecondInspect false
                // dismisses loading and jumps to the change-phone page with action 7. With
                // inspectFlag false no branch matches, so only the success toast appears. The
                // branches that hand off to PhoneInspector or verifyPhone do not dismiss loading
                // here.
                if (pageAction == 8 || pageAction == 11)
                {
                    activity.dismissLoading();
                    openModifyPwdPage();
                }
                else if (pageAction == 6 && inspectFlag)
                {
                    PhoneInspector.startPhoneVerify(activity,
                            hiddenPhoneNumber,
                            pageAction,
                            phoneNumber,
                            areaCode,
                            email,
                            false,
                            getPageCode());
                }
                else if (pageAction == 2 && inspectFlag)
                {
                    if (fromSecondInspect)
                    {
                        PhoneInspector.startInspection(activity,
                                hiddenPhoneNumber,
                                phoneNumber,
                                areaCode,
                                pageAction,
                                false,
                                getPageCode());
                    }
                    else
                    {
                        activity.dismissLoading();
                        openBindPhonePage();
                    }
                }
                else if (pageAction == 7 && inspectFlag)
                {
                    if (fromSecondInspect)
                    {
                        PhoneInspector.startInspection(activity,
                                hiddenPhoneNumber,
                                phoneNumber,
                                areaCode,
                                pageAction,
                                false,
                                getPageCode());
                    }
                    else
                    {
                        activity.dismissLoading();
                        openChangePhonePage();
                    }
                }
                else if (pageAction == 9)
                {
                    verifyPhone(areaCode, phoneNumber);
                }
            }
        };
        LoginApi.verifyEmailCode(smsCode, callback);
    }

    @Override
    public void onCountdownFinished()
    {
        if (!isAdded())
        {
            return;
        }

        // Restores the request label and enables it again. While counting, onCountdownTick keeps
        // it disabled.
        viewHolder.verifyCodeText.setText(R.string.psdk_bind_phone_number_get_verify_code);
        viewHolder.verifyCodeText.setEnabled(true);
    }

    @Override
    public void onRetry()
    {
        viewHolder.pendingCode = null;
        activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));

        //拼装完成的验证码
        smsCode = "";
        for (EditText edit : viewHolder.codeBlocks)
        {
            smsCode += edit.getText().toString();
        }

        verifySmsCode();
    }

    @Override
    public void onConfirm()
    {
        Pingback2.sendPassportPingback("iv_resent", getPageCode());
        resendEmailCode();
    }

    @Override
    public void onCountdownTick(int left)
    {
        if (!isAdded())
        {
            return;
        }

        // Shows the remaining count inside the resend text and keeps the text disabled until
        // onCountdownFinished.
        viewHolder.verifyCodeText.setText(activity.getString(R.string.psdk_modify_pwd_emailsent_retip, left));
        viewHolder.verifyCodeText.setEnabled(false);
    }

    @Override
    public void onViewClick(View view)
    {
        PbUiHelper.applyWindowStyle(view, activity);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Drops any pending message 1 from the handler. The countdown callbacks also return early
        // when the fragment is not added.
        countdownHandler.removeMessages(1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These keys mirror readArguments, so a recreated page restores the same success branch
        // and page code.
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        contentView = view;

        // Saved state is used when present. Otherwise the values come from the page data, and they
        // keep their defaults if that data is not a Bundle.
        if (savedInstanceState == null)
        {
            readArguments();
        } else
        {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNumber = savedInstanceState.getString("psdk_hidden_phoneNum");
        }

        // The holder must exist before showEmailSentHint writes its phone text and before
        // applyStyleDelayed reads its current block.
        initViewHolder();
        showEmailSentHint(savedInstanceState);
        applyStyleDelayed();

        trackPageEnter();
    }

    @Override
    public void onBack()
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    protected String getPageCode()
    {
        // Example: pageAction 9 reports "ol_verification_sms" when the login is remembered,
        // otherwise "al_verification_sms" if a phone is bound. Actions 2, 6, 7 and 11, and any
        // other value not listed, fall through to "bn_input_verification".
        if (pageAction == 5)
        {
            return "resl_input_verification";
        } else if (pageAction == 4)
        {
            return "sl_input_verification";
        } else if (pageAction == 1)
        {
            return "input_verification";
        } else if (pageAction == 3)
        {
            return "xsb_sryzm";
        } else if (pageAction == 9)
        {
            if (LoginManager.getInstance().isRemembered())
            {
                return "ol_verification_sms";
            } else if (LoginManager.getInstance().isPhoneBound())
            {
                return "al_verification_sms";
            } else
            {
                return "input_verification_phone";
            }
        } else if (pageAction == 8)
        {
            return "al_findpwd_input_verification";
        } else
        {
            return "bn_input_verification";
        }
    }

    @Override
    protected String getPageTitle()
    {
        return "PhoneVerifyEmailCodeUI";
    }
}
