/*
 * Declares an abstract handler bound to a PhoneAccountActivity, covering its create and resume
 * callbacks, decoding of result and error codes from an Intent, activity results and opening of
 * two further pages.
 */
package app.account.login;

import android.content.Intent;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public abstract class AccountPageHandler {

    /**
     * Has no initializer, so it holds 0; DefaultAccountPageHandler returns it from both parse
     * methods.
     */
    public static int resultUnknown;
    public static int actionLogin = 1;
    public static int actionRegister = 2;
    public static int requestCodeLogin = 101;

    public interface Factory {
        AccountPageHandler create(final PhoneAccountActivity phoneAccountActivity);
    }

    /**
     * Static and null until assigned; AccountUiInstaller.install sets it to a constructor
     * reference, so create builds a new handler per activity.
     */
    public static Factory factory;

    protected PhoneAccountActivity activity;
    protected boolean finishRequested;

    public abstract void onCreate();

    public abstract void onResume();

    public abstract int parseResultCode(final Intent data);

    public abstract int parseErrorCode(final Intent data);

    public abstract void onActivityResult(int requestCode, int resultCode, final Intent data);

    public abstract void openDevicePage();

    public abstract void openExtraPage();
}
