package com.velreren.qyui.view;

import android.graphics.drawable.Animatable;

import f.f.i.k.e_2;

class ImageSetListener extends QyUiImageView.ListenerDelegate {

    final AutoResizeImageView owner;

    ImageSetListener(AutoResizeImageView autoResizeImageView) {
        // Qualified super call: ListenerDelegate is an inner class of QyUiImageView and needs this
        // view as its enclosing instance.
        autoResizeImageView.super();
        owner = autoResizeImageView;
    }

    @Override
    public void onImageSet(String id, e_2 imageInfo, Animatable anim) {
        super.onImageSet(id, imageInfo, anim);
        owner.adjustLayoutToImage(imageInfo, owner.weakView);
    }
}
