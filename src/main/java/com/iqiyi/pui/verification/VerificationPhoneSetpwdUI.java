/*
 * Fragment page where the user sets a new password with setPwd2, can reveal what they type, or can
 * skip the step. onViewCreated runs these steps in order, because each step uses fields set by the
 * one before: it reads the page-data Bundle, binds views from contentView, then attaches
 * listeners. Typing updates passwordStrength and also sets the delete icon, the strength layout
 * and the submit button. Submitting checks the length and validatePassword before the request. The
 * request callback records statistics and, on success, leaves through exitPage, as the back key
 * does. Passport pingbacks use a page code chosen from the LoginManager remembered and phone-bound
 * flags.
 */
package com.iqiyi.pui.verification;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.login2.PasswordUtils;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.PasswordPrefs;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.modifypwd.AbsModifyPwdUI;

import org.velreren.android.video.ui.account.AccountPageType;
import org.velreren.android.video.ui.account.R;

import account.ui.helper.PbUiHelper;

public class VerificationPhoneSetpwdUI extends AbsModifyPwdUI {
  private TextView setPwdText;
  private EditText passwordEdit;
  private View strengthLayout;
  private TextView submitText;
  private TextView skipText;
  private CheckBox showPasswordBox;
  private ImageView deleteIcon;
  private String password;
  /**
   * Latest result of PasswordUtils.getPasswordStrength for the field text. onSuccess reports only
   * 1, 2 or 3, so the initial 0 sends no strength pingback.
   */
  private int passwordStrength = 0;
  /**
   * This and the next two values come from the page-data Bundle. They stay null when the page data
   * is missing or is not a Bundle.
   */
  private String authCode;
  private String areaCode;
  private String phoneNumber;
  /**
   * Once set by the skip button, it stays true for the life of this page.
   */
  private boolean skipped = false;

  @Override
  protected int getLayoutId() {
    return R.layout.psdk_verification_setpwd;
  }

  private void initViews() {
    super.bindViews();
    setPwdText = contentView.findViewById(R.id.tv_setPwd_text);
    passwordEdit = contentView.findViewById(R.id.et_passwd);
    submitText = contentView.findViewById(R.id.tv_submit);
    skipText = contentView.findViewById(R.id.tv_skip);
    showPasswordBox = contentView.findViewById(R.id.cb_show_passwd);
    strengthLayout = contentView.findViewById(R.id.registerStrengthLayout);
    deleteIcon = contentView.findViewById(R.id.img_delete_b);
    // The skip link stays visible only when the UI config allows skipping the password.
    if(!PassportFacade.getUiConfig().isSkipPwdEnabled()){
      skipText.setVisibility(View.GONE);
    }
  }

  private void parseArguments() {
    Object object = activity.getPageData();
    if (object != null && object instanceof Bundle) {
      Bundle bundle = (Bundle) object;
      authCode = bundle.getString("authCode");
      areaCode = bundle.getString("areaCode");
      phoneNumber = bundle.getString("phoneNumber");
    }
  }

  private void exitPage() {
    // A result code of -2 jumps to the UNDERLOGIN page; any other code just finishes the activity.
    if(LoginManager.getInstance().getResultCode() == -2) {
      activity.jumpToPageWithData(AccountPageType.UNDERLOGIN.ordinal(), true, null);
    } else {
      activity.finish();
    }
  }

  private void bindListeners() {
    passwordEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed on every change, so passwordStrength matches the text that submit will read.
        passwordStrength = PasswordUtils.getPasswordStrength(passwordEdit.getText().toString());
        setStrength(passwordStrength);
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The delete icon shows only while there is text to clear.
        if (s != null && s.length() > 0) {
          deleteIcon.setVisibility(View.VISIBLE);
        } else {
          deleteIcon.setVisibility(View.GONE);
        }
        if(s == null) {
          return;
        }
        // Submit is enabled for 1 to 20 characters. For example, 5 characters enable it but the
        // click handler still rejects them as under 8; 21 characters disable it.
        boolean enabled = s.toString().length() > 0 && s.toString().length() < 21;
        submitText.setEnabled(enabled);
        if (s.toString().length() > 0) {
          strengthLayout.setVisibility(View.VISIBLE);
        } else {
          strengthLayout.setVisibility(View.INVISIBLE);
        }
      }
    });
    submitText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Kept in the field so submitNewPassword sends the same text that is checked here.
        password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(password)) {
          // Length is checked first, so a short password gets only the toast and never the
          // validatePassword dialog.
          if (password.length() < 8) {
            Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
            ToastUtils.showToast(activity, getString(R.string.psdk_modify_pwd_apply_pwd_length));
            return;
          }

          // A non-null message from the inherited validatePassword is shown in a dialog and blocks
          // the request.
          String errMessage = validatePassword(password);
          if (errMessage != null) {
            ConfirmDialog.showOkDialog(activity, errMessage, null, "");
            return;
          }

          submitNewPassword();
        } else {
          // Empty input sends the same pingback as a short password but shows a dialog instead of
          // a toast.
          Pingback2.sendPassportPingback("psprt_mimachangduyingweibadaoershigezifu", getPageCode());
          ConfirmDialog.showOkDialog(activity, activity.getString(R.string.psdk_phone_my_account_reg_phone_pwd_too_short), null, "");
        }
      }
    });

    skipText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Pingback2.sendPassportPingback("skipsetpwd", getPageCode());
        // Marks the skip so that onKeyEvent leaves out its psprt_back pingback.
        skipped = true;
        activity.handleBackKey();
      }
    });

    showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          Pingback2.sendPassportPingback("psprt_swvisi", getPageCode());
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
          passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        passwordEdit.setSelection(passwordEdit.getText().length());
        PasswordPrefs.setShowPassword(isChecked);
      }
    });
    // Applies the stored preference when the page opens. The listener is already attached, so
    // setChecked runs it whenever this changes the box state, which sends psprt_swvisi and writes
    // the preference again.
    boolean isShowPassword = PasswordPrefs.isShowPassword();
    if (isShowPassword) {
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    showPasswordBox.setChecked(isShowPassword);

    deleteIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing fires the text watcher, which hides the delete icon and strength layout and
        // disables submit.
        passwordEdit.setText(null);
      }
    });
  }

  private void submitNewPassword() {
    // Each callback branch dismisses this loading view, but only while the fragment is still
    // added.
    activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
    LoginRegisterManager.getInstance().setPwd2(password, true, new LoginCallback() {

      @Override
      public void onFailure(String code, String msg) {
        // The response can arrive after the fragment is detached; returning then avoids touching
        // the activity of a page that is gone.
        if (!isAdded()) {
          return;
        }
        activity.dismissLoading();

        PassportStatistics.recordError(getPageCode(), code);
        ConfirmDialog.showOkDialog(activity, msg, code, getPageCode());
        // For code P00148 an extra simple pingback is sent. Its prefix follows the same
        // remembered-then-phone-bound order as getPageCode, and with neither flag none is sent.
        if ("P00148".equals(code)) {
          if (LoginManager.getInstance().isRemembered()) {
            Pingback2.sendSimplePingback("ol_verification_setrskpwd");
          } else if (LoginManager.getInstance().isPhoneBound()) {
            Pingback2.sendSimplePingback("al_verification_setrskpwd");
          }
        }
      }

      @Override
      public void onNetworkError() {
        if (!isAdded()) {
          return;
        }
        activity.dismissLoading();
        Pingback2.sendPassportPingback("psprt_timeout", getPageCode());
        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
      }

      @Override
      public void onSuccess() {
        // Saved before the isAdded check, so the last login way is recorded even when the page is
        // already gone.
        LoginPrefs.setLastLoginWay("LoginByPhoneUI");
        if (!isAdded()) {
          return;
        }
        activity.dismissLoading();
        // Maps the strength at submit time to a pingback; for example, 2 sends setpwd_medium.
        switch (passwordStrength) {
          case 1:
            Pingback2.sendPassportPingback("setpwd_weak", getPageCode());
            break;
          case 2:
            Pingback2.sendPassportPingback("setpwd_medium", getPageCode());
            break;
          case 3:
            Pingback2.sendPassportPingback("setpwd_strong", getPageCode());
            break;
        }
        exitPage();
      }
    });
  }

  @Override
  protected String getPageCode() {
    // Remembered is checked first, so a session that is both remembered and phone-bound uses the
    // ol_ code.
    if (LoginManager.getInstance().isRemembered()) {
      return "ol_verification_setpwd";
    } else if (LoginManager.getInstance().isPhoneBound()) {
      return "al_verification_setpwd";
    }
    return "verification_phone_setpwd";
  }

  @Override
  protected String getPageTitle() {
    return "VerificationPhoneSetpwdUI";
  }

  @Override
  public boolean onKeyEvent(int keyCode, KeyEvent event) {
    // Back is always consumed: it sends psprt_back unless the page was skipped, then leaves
    // through exitPage.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!skipped) {
        Pingback2.sendPassportPingback("psprt_back", getPageCode());
      }
      exitPage();
      return true;
    }
    return false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must be set before initViews, whose view lookups all go through contentView.
    contentView = view;
    parseArguments();
    initViews();
    bindListeners();
    // Runs after initViews because it needs passwordEdit to be bound.
    PbUiHelper.applyWindowStyle(passwordEdit, activity);
    trackPageEnter();
  }
}
