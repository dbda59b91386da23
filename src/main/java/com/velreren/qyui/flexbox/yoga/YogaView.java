package com.velreren.qyui.flexbox.yoga;

import com.facebook.yoga.YogaNode;

/**
 * A view laid out by a Yoga node; the node is null until the view has one.
 */
public interface YogaView {
    YogaNode getYogaNode();
}
