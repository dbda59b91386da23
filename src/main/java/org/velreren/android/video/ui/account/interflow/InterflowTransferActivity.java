/*
 * Checks an interflow intent and forwards its extras to PhoneAccountActivity. An invalid intent
 * just closes the page. For the "BIZ_GAME" biz the calling package must be authorized; if the
 * first check fails, one server authorization request is made and the check runs again, so at most
 * two checks happen. Any other biz needs a trusted caller; otherwise the caller receives
 * "TOKEN_FAILED".
 */
package org.velreren.android.video.ui.account.interflow;

import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.auth.AuthHelper;
import com.iqiyi.passportsdk.auth.signcheck.CallerVerifier;
import com.iqiyi.passportsdk.signcheck.SignChecker;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.NetworkUtils;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * Pass-through page. It validates the interflow intent, forwards it to PhoneAccountActivity, and
 * finishes in onCreate, or after the caller check completes for the game path.
 */
public class InterflowTransferActivity extends AccountBaseActivity {
    /**
     * Cached on the first game check so the retry after the server call uses the same package.
     */
    private String callingPackage = null;

    /**
     * Puts KEY_FROM_AUTHOR_PAGE into the incoming intent before its extras are copied, so
     * PhoneAccountActivity receives that flag too.
     */
    private void startAccountIfTrusted(Intent data) {
        String caller = NetworkUtils.getCallingPackage(this);
        LogUtils2.log("InterflowTransferActivity", "callingPackage:" + caller);
        if (!StringUtils.isEmpty(caller) && CallerVerifier.isTrustedCaller(this, caller)) {
            Intent intent = new Intent(this, PhoneAccountActivity.class);
            data.putExtra("KEY_FROM_AUTHOR_PAGE", true);
            intent.putExtras(data);
            startActivity(intent);
        } else {
            AuthHelper.notifyResult(this, "TOKEN_FAILED");
        }
    }

    /**
     * retried limits the flow to one server request: the first call passes false, and every
     * callback runs the check again with true, which then either forwards the intent or reports
     * "TOKEN_FAILED" and closes.
     */
    private void checkCallerForGame(final Intent data, boolean retried) {
        if (StringUtils.isEmpty(callingPackage)) {
            callingPackage = NetworkUtils.getCallingPackage(this);
        }
        LogUtils2.log("InterflowTransferActivity", "checkCallerForGame:" + callingPackage);
        if (!StringUtils.isEmpty(callingPackage) && CallerVerifier.isAuthorized(this, callingPackage)) {
            Intent intent = new Intent(this, PhoneAccountActivity.class);
            intent.putExtras(data);
            startActivity(intent);
            finishWithAnim(0, 0);
        } else {
            if (retried) {
                AuthHelper.notifyResult(this, "TOKEN_FAILED");
                finishWithAnim(0, 0);
            } else {
                final String signMd5 = SignChecker.getPackageSignMd5(PassportFacade.getContext(), callingPackage);
                showLoadingDefault(getString(R.string.psdk_loading_wait));
                AuthHelper.requestAuthorization(callingPackage, signMd5, new LoginCallback() {
                    @Override
                    public void onFailure(String code, String msg) {
                        dismissLoading();
                        checkCallerForGame(data, true);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissLoading();
                        checkCallerForGame(data, true);
                    }

                    @Override
                    public void onSuccess() {
                        // Records the caller with its signature digest before the recheck that
                        // follows.
                        SignChecker.addCaller(callingPackage, signMd5, true);
                        dismissLoading();
                        checkCallerForGame(data, true);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //参数校验
        Intent data = getIntent();
        // An invalid intent skips both paths and only reaches the finish below.
        if (InterflowManager.getInstance().isValidInterflow(data)) {
            String biz = StringUtils.getStringExtraSafe(data, "EXTRA_INTERFLOW_BIZ");
            if ("BIZ_GAME".equals(biz)) {
                checkCallerForGame(data, false);
                return;
            } else {
                startAccountIfTrusted(data);
            }
        }
        // Runs right after dispatch; the game path finishes itself once its caller check completes.
        finishWithAnim(0, 0);
    }
}
