/*
 * Builds the paths of effect resource archives inside the directory MusesDirs gives for a context,
 * and reads an image file's pixel size without decoding its pixels. Each file getter only joins a
 * fixed name to that directory, so it does not check that the file exists.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import muses.app.storage.MusesDirs;

public class ResourceFiles {

    public static File getDummyFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "dummy.zip");
    }

    public static File getDummyLutFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "dummy_lut.zip");
    }

    public static File getKeepRatioFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "muses_keep_ratio.zip");
    }

    public static File getRgba2RgbFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "rgba2rgb.zip");
    }

    public static File getTransitionBlendFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "transition_blend.zip");
    }

    public static File getTransitionPushFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "transition_push.zip");
    }

    public static File getTransitionSlideFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "transition_slide.zip");
    }

    public static File getBackgroundEffectFile(Context context) {
        return new File(MusesDirs.getNleEffectResourceDir(context), "background_effect.zip");
    }

    /**
     * Returns {width, height}; a null or empty path skips decoding and leaves {0, 0}.
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        if (path != null && !"".equals(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, BitmapFactory reads only the image header and fills
            // outWidth and outHeight; a file it cannot decode gives -1 for both.
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            size[0] = options.outWidth;
            size[1] = options.outHeight;
            // A bounds-only decode normally returns null, so this recycle runs only if a real
            // bitmap comes back.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return size;
    }
}
