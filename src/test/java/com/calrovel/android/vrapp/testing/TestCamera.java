package com.calrovel.android.vrapp.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import com.iqiyi.pexui.editinfo.EditInfoUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowActivity;

/** The camera, gallery and crop apps that the picture pages (profile, youth appeal) start for a picture. */
public final class TestCamera {
    public static final String CROP = "com.android.camera.action.CROP";

    private TestCamera() {
    }

    /** A camera, a gallery and a crop app on the phone, and the camera and storage permissions granted. */
    public static void install(Application app) throws Exception {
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
    public static void answerWithPicture(Activity activity, String action) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        boolean gallery = Intent.ACTION_GET_CONTENT.equals(action);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = gallery ? new File(activity.getCacheDir(), "gallery.jpg")
                : new File(new File(EditInfoUtils.createImageFilePath(activity, "EditPersonalTemp")).getParentFile(), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, gallery ? new Intent().setData(Uri.fromFile(picture)) : null);
    }
}
