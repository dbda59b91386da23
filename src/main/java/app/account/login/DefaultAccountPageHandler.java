/*
 * A no-op AccountPageHandler: it keeps the activity it is given, ignores each lifecycle, result
 * and page-opening call, and reports resultUnknown, which is 0, for both parsed codes.
 */
package app.account.login;

import android.content.Intent;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public class DefaultAccountPageHandler extends AccountPageHandler {
    public DefaultAccountPageHandler(final PhoneAccountActivity phoneAccountActivity) {
        this.activity = phoneAccountActivity;
    }

    @Override
    public void onCreate() {}

    @Override
    public void onResume() {

    }

    @Override
    public int parseResultCode(final Intent data) {
        // data is not read, so any Intent, including null, gives resultUnknown.
        return resultUnknown;
    }

    @Override
    public int parseErrorCode(final Intent data) {
        return resultUnknown;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}

    @Override
    public void openDevicePage() {

    }

    @Override
    public void openExtraPage() {}
}
