/*
 * Listener that an AutoResizeImageView attaches to its image requests: after the inherited
 * final-image handling runs, it asks the owning view to refit its layout to the image's size.
 */
package com.velreren.qyui.view;

import android.graphics.drawable.Animatable;

import com.facebook.imagepipeline.image.ImageInfo;

class ImageSetListener extends QyUiImageView.ListenerDelegate {

    final AutoResizeImageView owner;

    ImageSetListener(AutoResizeImageView autoResizeImageView) {
        // ListenerDelegate is an inner class of QyUiImageView, so the owning view is passed in as
        // its enclosing instance.
        autoResizeImageView.super();
        owner = autoResizeImageView;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
        super.onFinalImageSet(id, imageInfo, anim);
        owner.adjustLayoutToImage(imageInfo, owner.weakView);
    }
}
