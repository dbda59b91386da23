package org.velreren.android.video.ui.account.login.finger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;

/**
 * The fingerprint-login guide shown after a login (FingerLoginHelper.guideFingerAfterLogin starts
 * it for a result, as does the account settings' finger row): "open" starts fingerprint setup,
 * whose SMS check opens the code page and finishes this Activity; "cancel" closes it.
 */
public class PassportFingerLoginActivity extends AccountBaseActivity {

    public static void launchForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PassportFingerLoginActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfirmDialog.showFingerprintRegisterGuide(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FingerLoginHelper.setupFingerLogin(PassportFingerLoginActivity.this, "", null, null);
            }
        });
    }
}
