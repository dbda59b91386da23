package kit.core.qyid.local;

import android.content.Context;

import java.util.UUID;

import com.velreren.baselib.security.Md5Utils;

import org.velreren.basecore.utils.IdSharedPrefs;

/**
 * Ids made on the device itself: a fake id for use before the user consented (it lives only in
 * memory and reads no device data), and a new user's random id.
 */
public final class QyidGenerator {
    private static volatile String fakeQyid;

    private QyidGenerator() {
    }

    public static String getFakeQyid(Context context) {
        if (fakeQyid == null) {
            synchronized (QyidGenerator.class) {
                if (fakeQyid == null) {
                    fakeQyid = Md5Utils.md5("fake_" + UUID.randomUUID());
                }
            }
        }
        return fakeQyid;
    }

    /** A refresh of the qyid was asked for ("qyid_refresh" = "1"). */
    public static boolean shouldRefresh(Context context) {
        return "1".equals(IdSharedPrefs.get(context, "qyid_refresh"));
    }

    public static String generateQyid(Context context) {
        return Md5Utils.md5(UUID.randomUUID().toString() + System.nanoTime());
    }
}
