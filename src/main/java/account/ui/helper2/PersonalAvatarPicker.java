/*
 * Lets the user replace their avatar by taking a photo or choosing an image, cropping it to a
 * square, shrinking the file and passing its local path to the edit-info view. A host calls
 * onImageOptionClicked, which asks for the needed permission and then launches a camera, picker or
 * crop activity through the fragment. The fragment must forward its results to onActivityResult,
 * which routes them by request code, so one pick can pass through two or three activity rounds.
 * Every step shares avatarPath, the temporary file that the current camera or crop output is
 * written to.
 */
package account.ui.helper2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pexui.editinfo.EditInfoUtils;
import com.iqiyi.pexui.editinfo.EditInfoView;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.velreren.android.video.ui.account.base.PBActivity;

public class PersonalAvatarPicker {
    private PBActivity activity;
    /**
     * Evaluated once per process. On KitKat and later the gallery uses a plain openable picker
     * followed by a separate crop, and the crop asks for an explicit output size.
     */
    private final static boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private EditInfoView editInfoView;
    private boolean ready;
    private View rootView;
    private Fragment fragment;
    /**
     * Path of the temporary image file that the current step writes to. pickImage and startCrop
     * reassign it; onActivityResult and the compression task read it back.
     */
    private String avatarPath;
    private String tempFileName = "EditPersonalTemp";

    /**
     * A non-null bundle supplies a saved "mAvatarPath", so a result that arrives after the picker
     * is recreated still finds its file. With a null bundle, avatarPath stays null until an image
     * flow starts.
     */
    public PersonalAvatarPicker(PBActivity activity, Fragment fragment, EditInfoView editInfoView, View rootView, Bundle bundle) {
        this.activity = activity;
        this.fragment = fragment;
        this.editInfoView = editInfoView;
        this.rootView = rootView;
        if (bundle != null) {
            avatarPath = bundle.getString("mAvatarPath");
        }

        ready = true;
    }

    /**
     * Edge length, in pixels, asked for as both outputX and outputY of the square crop.
     */
    private int getOutputSize() {
        return 750;
    }

    /**
     * Launches a crop activity on uri with request code 2. It writes a 1:1 JPEG to a temporary
     * file instead of returning bitmap data, and onActivityResult later compresses that file. If
     * no file URI can be made, a storage toast is shown and nothing is launched.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Before KitKat no output size is sent, so the crop activity chooses its own.
        if (isKitKatOrLater) {
            int outputSize = getOutputSize();
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
        }

        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // avatarPath is pointed at the crop output before launching, so the result handler and the
        // compression task read the cropped file, not the source image.
        avatarPath = EditInfoUtils.createImageFilePath(activity, tempFileName);
        Uri uriToFile = EditInfoUtils.getFileUri(activity, avatarPath);
        if (uriToFile == null) {
            ToastUtils.showToast(this.activity, R.string.psdk_half_info_enter_sdcard);
            return;
        }

        intent.putExtra("output",uriToFile);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The crop is started only if some app can handle the intent; the URI grant below runs in
        // either case.
        if (StringUtils.isIntentResolvable(activity, intent)) {
            this.fragment.startActivityForResult(intent, 2);
        }
        EditInfoUtils.grantUriToActivities(this.activity, intent, uriToFile);
    }

    /**
     * Type 0 opens the camera with request 0. Type 1 opens the gallery: on KitKat and later a
     * plain picker with request 5, and on older versions a picker that crops in place with request
     * 1. Any other type only resets avatarPath.
     */
    private void pickImage(int type) {
        avatarPath = EditInfoUtils.createImageFilePath(activity, tempFileName);
        Uri uriToFile = EditInfoUtils.getFileUri(activity, avatarPath);
        if (type != 0) {
            if (type == 1) {
                if (isKitKatOrLater) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("image/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    if (StringUtils.isIntentResolvable(activity, intent)) {
                        fragment.startActivityForResult(intent, 5);
                    }
                    // Returning here keeps the KitKat path from also building the older
                    // crop-in-place intent below.
                    return;
                }

                // Older pickers take the crop extras directly, so the image comes back already
                // cropped into uriToFile and is compressed without passing through startCrop.
                Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
                intent.putExtra("output", uriToFile);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                int outputSize = getOutputSize();
                intent.putExtra("outputX", outputSize);
                intent.putExtra("outputY", outputSize);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", false);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (StringUtils.isIntentResolvable(activity, intent)) {
                    this.fragment.startActivityForResult(intent, 1);
                }
            }
        } else {
            // An earlier file is deleted first because onActivityResult treats content at this URI
            // as a successful capture; a leftover image would look like a new photo.
            if (uriToFile != null && EditInfoUtils.hasContent(uriToFile)) {
                File file = new File(uriToFile.getPath());
                file.delete();
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uriToFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (StringUtils.isIntentResolvable(this.activity, intent)) {
                this.fragment.startActivityForResult(intent, 0);
            }
            EditInfoUtils.grantUriToActivities(this.activity, intent, uriToFile);
        }
    }

    /**
     * Tasks run one after another on AsyncTask's serial executor, off the main thread, so
     * notifyAvatarChanged is also called from that background thread. The file at avatarPath is
     * decoded, compressed and written back to the same path. If decoding returns null, the file is
     * left as it is, but its path is still reported. A null uri queues nothing and reports
     * nothing.
     */
    private void compressAvatarAsync(final Uri uri) {
        if (uri != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }

                    Bitmap bitmap = EditInfoUtils.decodeSampledBitmap(activity, avatarPath);
                    if (bitmap != null) {
                        Bitmap compressBitmap = EditInfoUtils.compressBitmap(bitmap);
                        EditInfoUtils.saveBitmap(avatarPath, compressBitmap);
                        // The compressed bitmap is recycled only after saveBitmap has written it
                        // out.
                        compressBitmap.recycle();
                    }
                    notifyAvatarChanged(avatarPath);
                }
            });
        }
    }

    /**
     * Copies the document chosen on request 5 into a new temporary file, then starts the crop on
     * that copy's file URI. A missing intent or data URI does nothing. If opening the document
     * fails, the error is logged and the flow stops without notifying the view.
     */
    private void saveImageFromIntent(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }

        ContentResolver resolver = this.activity.getContentResolver();
        ParcelFileDescriptor afd = null;
        FileInputStream fis = null;
        try {
            try {
                afd = resolver.openFileDescriptor(data.getData(), "r");
                if (afd != null) {
                    fis = new FileInputStream(afd.getFileDescriptor());
                    String imageFilePath = EditInfoUtils.createImageFilePath(activity, tempFileName);
                    EditInfoUtils.writeStreamToFile(imageFilePath, fis);
                    Uri uriToFile = EditInfoUtils.getFileUri(activity, imageFilePath);
                    startCrop(uriToFile);
                }
            } catch (FileNotFoundException e) {
                ExceptionUtils.logException(e);
            } catch (SecurityException e) {
                ExceptionUtils.logException(e);
            } catch (IllegalStateException e) {
                ExceptionUtils.logException(e);
            }
        } finally {
            // Both the descriptor and the stream are closed on every path, and a failure to close
            // one does not stop the other from closing.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
    }

    /** Hands the cropped picture's local path on; PhotoSelectPresenter uploads it first. */
    protected void notifyAvatarChanged(String avatarPath) {
        editInfoView.onNickSaved(avatarPath);
    }

    // 0: camera capture, 1/2: cropped image, 5: picked document
    private void dispatchResult(int requestCode, Uri uri, Intent data) {
        // Reached only with RESULT_OK. Code 0 arrives here when the capture file has no content,
        // and it still starts the crop. Codes other than 0, 1, 2 and 5 are ignored.
        if (requestCode != 0) {
            if (requestCode != 1 && requestCode != 2) {
                if (requestCode == 5) {
                    saveImageFromIntent(data);
                }

            } else {
                compressAvatarAsync(uri);
            }
        } else {
            EditInfoUtils.fixPictureOrientation(avatarPath);
            this.startCrop(uri);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The URI is rebuilt from avatarPath on every call, so a path restored from the bundle is
        // used.
        Uri uriToFile = EditInfoUtils.getFileUri(activity, avatarPath);

        // A camera result whose file has content goes on to the crop whatever resultCode says. Any
        // other result that is not RESULT_OK tells the view the edit was cancelled.
        if (requestCode == 0 && EditInfoUtils.hasContent(uriToFile)) {
            EditInfoUtils.fixPictureOrientation(avatarPath);
            startCrop(uriToFile);
        } else if (resultCode == Activity.RESULT_OK) {
            dispatchResult(requestCode, uriToFile, data);

        } else {
            editInfoView.onCancel();
        }
    }

    /**
     * The left option asks for camera permission with request code 1, and the right option asks
     * for storage permission with request code 3. The image flow starts only from
     * onPermissionRequested with isGranted true; onPermissionResult only reports to the
     * navigation. Other ids do nothing.
     */
    public void onImageOptionClicked(int optionId) {
        if (optionId == R.id.psdk_half_info_images_left) {
            activity.requestPermission(Manifest.permission.CAMERA,
                    1, new PBActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean hasPermission, boolean isFirstTime) {
                            PassportFacade.getAccountManager().getNavigation().onCameraPermissionResult(activity, hasPermission, isFirstTime);
                        }

                        @Override
                        public void onPermissionRequested(String permission, boolean isGranted, boolean isFirstTime) {
                            PassportFacade.getAccountManager().getNavigation().onCameraPermissionRequested(activity, isGranted, isFirstTime);
                            if (isGranted) {
                                pickImage(0);
                            }
                        }
                    });
        } else if (optionId == R.id.psdk_half_info_images_right) {
            activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    3, new PBActivity.PermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean hasPermission, boolean isFirstTime) {
                            PassportFacade.getAccountManager().getNavigation().onStoragePermissionResult(activity, hasPermission, isFirstTime);
                        }

                        @Override
                        public void onPermissionRequested(String permission, boolean isGranted, boolean isFirstTime) {
                            PassportFacade.getAccountManager().getNavigation().onStoragePermissionRequested(activity, isGranted, isFirstTime);
                            if (isGranted) {
                                pickImage(1);
                            }
                        }
                    });
        }

    }

}
