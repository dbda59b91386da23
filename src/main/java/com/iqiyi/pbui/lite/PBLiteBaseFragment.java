/*
 * Provides the base for fragments shown inside LiteAccountActivity. A fragment binds to the
 * activity on attach, registers itself as the activity's current fragment on create, and builds
 * its view through the abstract createView. showFragment places the fragment in the activity's
 * container with fade transitions. Back handling, page exit, protocol state and phone prefill are
 * shared helpers, and subclasses refine them through hooks that do nothing by default.
 */
package com.iqiyi.pbui.lite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.passportsdk.thirdparty.ThirdpartyContextCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import account.ui.helper.LoginTypeMapper;
import account.ui.helper.PbUiHelper;
import psdk.view.PCheckBox;

public abstract class PBLiteBaseFragment extends Fragment {
    protected ThirdpartyContextCallback thirdPartyHelper;
    protected LiteAccountActivity activity;

    public void showFragment(LiteAccountActivity activity, String tagName) {
        boolean isReplace = activity.isLoginTypeChanged(tagName);
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        // On API 21 and above, a fade is applied (150 ms each way, with entry delayed 50 ms)
        // unless the activity reports a login type change. In that case the current fragment's
        // exit transition is cleared instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!isReplace) {
                Fade enterTranstition = new Fade(Fade.IN);
                Fade exitTranstition = new Fade(Fade.OUT);
                enterTranstition.setDuration(150);
                enterTranstition.setStartDelay(50);
                exitTranstition.setDuration(150);
                setEnterTransition(enterTranstition);
                setExitTransition(exitTranstition);
            } else {
                if (activity.getFragment() != null) {
                    activity.getFragment().setExitTransition(null);
                }
            }
        }
        fragmentManager = activity.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        View container = activity.findViewById(R.id.psdk_container);
        try {
            // The replace happens only while the container is visible and the activity is not
            // finishing. Otherwise, or if the transaction throws, the activity is finished only
            // when it holds no fragments, so a page already on screen stays while an empty
            // activity is closed.
            if (container != null && container.getVisibility() == View.VISIBLE && !activity.isFinishing()) {
                fragmentTransaction.replace(container.getId(), this, tagName);
                fragmentTransaction.commit();
                activity.switchPage(tagName);
            } else {
                if (fragmentManager.getFragments().size() <= 0) {
                    activity.finish();
                }
                LogUtils2.log("[Passport_SDK] : ", "fragment not show because view is null : " + tagName);
            }
        } catch (IllegalArgumentException e) {
            if (fragmentManager.getFragments().size() <= 0 && !activity.isFinishing()) {
                activity.finish();
            }
            LogUtils2.log("[Passport_SDK] : ", " : fragment not show because catch exception : " + tagName);
        } catch (IllegalStateException e) {
            if (fragmentManager.getFragments().size() <= 0 && !activity.isFinishing()) {
                activity.finish();
            }
            LogUtils2.log("[Passport_SDK] : ", " : fragment not show because catch exception : " + tagName);
        }
    }

    /**
     * Copies the checkbox state to the session's agreement flag; without a checkbox the flag is
     * left unchanged.
     */
    protected void saveProtocolState() {
        if (getProtocolCheckBox() != null) {
            if (getProtocolCheckBox().isChecked()) {
                UserSession.getInstance().setAgreed(true);
            } else {
                UserSession.getInstance().setAgreed(false);
            }
        }
    }

    /**
     * Returns true whenever network info is available for the passport context.
     */
    protected boolean hasUserInfo() {
        return StringUtils.getNetworkInfo(PassportFacade.getContext()) != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a LiteAccountActivity sets activity and thirdPartyHelper. onCreate dereferences
        // activity, so the fragment must be attached to one.
        if (context instanceof LiteAccountActivity) {
            activity = (LiteAccountActivity) context;
            thirdPartyHelper = activity.getContextCallback();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes this the activity's current fragment, which showFragment later reads through
        // getFragment to clear its exit transition.
        activity.setFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void goBack() {
        activity.popPage();
    }

    public void exitPage() {
        // Session flags are reset even when the activity is already finishing.
        UserSession.getInstance().resetFlags();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Depends on getPageAction, which returns 0 unless a subclass overrides it.
     */
    protected int getVcodeType() {
        return LoginTypeMapper.mapLoginType(getPageAction());
    }

    public abstract View createView(Bundle bundle);

    protected int getPageAction() {
        return 0;
    }

    protected View wrapContentView(View contentView) {
        return contentView;
    }

    /**
     * With no account id the input is left untouched. Sports accounts get the id masked with
     * "****" and a disabled input, and LiteVerifyPhoneUI.getPhoneNumber maps that text back to the
     * id.
     */
    protected void fillPhoneNumber(EditText phoneInput) {
        String phoneNumber = null;
        String uid = UserSession.getInstance().getAccountId();
        if (!StringUtils.isEmpty(uid)) {
            if (UserSession.getInstance().isSportsAccount()) {
                phoneNumber = StringUtils.maskPhone("", uid, "****");
                phoneInput.setText(phoneNumber);
                phoneInput.setEnabled(false);
            } else {
                phoneInput.setText(uid);
            }
            // 光标移动到 EditText 最后
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    /**
     * Needed when the page shows a protocol box: its state becomes the session's agreement, which
     * the login paths read next (a later page syncs its own box from it).
     */
    protected void saveProtocolIfNeeded() {
        if (getProtocolCheckBox() != null) {
            saveProtocolState();
        }
    }

    public void onClickBackKey() {
        handleBack();
        // Records the action after handleBack has run, tagged with the page action number; for
        // example, a page that keeps the default records onClickBackKey0.
        LoginStatContext.getInstance().appendAction("onClickBackKey" + getPageAction());
    }

    public void onBackKeyHook() {
    }

    protected abstract void handleBack();

    protected void onPhoneInputReady(EditText phoneInput) {
    }

    public void onNextPageLaunched() {
    }

    /**
     * Returns null by default, meaning the page has no protocol box; saveProtocolState and the
     * SMS-limit dialog then skip their protocol checks.
     */
    protected PCheckBox getProtocolCheckBox() {
        return null;
    }
}
