package com.velreren.qyui.flexbox.yoga;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.yoga.YogaNode;

/**
 * Base of the layouts whose children are placed by a Yoga node (flex box).
 */
public abstract class AbsYogaLayout extends ViewGroup implements YogaView {
    protected YogaNode yogaNode;

    public AbsYogaLayout(Context context) {
        super(context);
    }

    @Override
    public YogaNode getYogaNode() {
        return yogaNode;
    }
}
