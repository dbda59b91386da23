package kit.core.qyid;

import android.content.Context;

import com.velreren.baselib.privacy.PrivacyApi;
import com.velreren.baselib.security.Md5Utils;

/**
 * The device id the id kit derives from the device ("biqid"): the same device and app give the
 * same id; "" when the device gives nothing to derive it from.
 */
public final class IqSdk {

    private IqSdk() {
    }

    public static String getBiqid(Context context) {
        String androidId = PrivacyApi.getPhoneAndId(context);
        if (androidId == null || androidId.isEmpty() || context == null) {
            return "";
        }
        return Md5Utils.md5("biqid_" + context.getPackageName() + "_" + androidId);
    }
}
