package com.iqiyi.pexui.editinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.calrovel.android.vrapp.MainApplication;
import com.calrovel.android.vrapp.testing.FrescoStart;
import com.calrovel.android.vrapp.testing.LoopbackServers;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app as the profile pages run in it: MainApplication started (initSdks, as init_QyModules
 * runs it) against the loopback servers, and a new phone's user signed in.
 */
final class ProfileTestApp {
    private static int phones;
    final LoopbackServers servers;
    final MainApplication app;

    ProfileTestApp() throws Exception {
        servers = new LoopbackServers();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        app.initSdks();
        FrescoStart.ensure(app);
        signInNewUser();
    }

    void signInNewUser() throws Exception {
        if (PassportFacade.isLoggedIn()) {
            PassportFacade.logout();
        }
        servers.signIn("1370013" + String.format("%04d", ++phones));
    }

    void stop() {
        PassportFacade.logout();
        servers.stop();
    }

    /** Runs the main looper, its clock moving 10 ms a turn, until the condition holds (up to 10 s). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    static final String CROP = "com.android.camera.action.CROP";

    /** A camera, a gallery and a crop app on the phone, and the camera and storage permissions granted. */
    void installCameraAndCrop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_GET_CONTENT, CROP}) {
            ComponentName component = new ComponentName("com.example.camera", action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                filter.addCategory(Intent.CATEGORY_OPENABLE);
                filter.addDataType("image/*");
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    /**
     * Answers the app the page started for the action: the camera or crop app writes a picture to
     * the file behind the page's FileProvider URI (in the folder the page keeps its pictures in);
     * the gallery answers with a picture of its own.
     */
    static void answerWithPicture(Activity activity, String action) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        boolean gallery = Intent.ACTION_GET_CONTENT.equals(action);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = gallery ? new File(activity.getCacheDir(), "gallery.jpg")
                : new File(new File(EditInfoUtils.createImageFilePath(activity, "EditPersonalTemp")).getParentFile(), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(picture)) : null);
    }

    /** The signed-in user read again from the server. */
    static void refreshUser() throws Exception {
        final AtomicReference<String> done = new AtomicReference<>();
        PassportLoginManager.getInstance().refreshUserWithCallback("", false, new LoginCallback() {
            public void onSuccess() {
                done.set("ok");
            }

            public void onFailure(String code, String msg) {
                done.set(code);
            }

            public void onNetworkError() {
                done.set("network");
            }
        });
        await(() -> done.get() != null);
    }
}
