package org.velreren.basecore.imageloader;

import android.graphics.Bitmap;

/**
 * Base of the image loaders. ImageCallback hears how a load ended: the bitmap with the url it
 * came from, or an error code.
 */
public abstract class AbstractImageLoader {

    public interface ImageCallback {
        void onSuccess(Bitmap bitmap, String url);

        void onError(int code);
    }
}
