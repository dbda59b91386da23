package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

/**
 * The mail field of the password-reset page (psdk_modifypwd_email): a themed edit box like PE.
 */
@Keep
public class EAC extends PE {
    public EAC(Context context) {
        super(context);
    }

    public EAC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EAC(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
