/*
 * Exposes the Yoga layout node that belongs to the implementing object.
 */
package com.velreren.qyui.flexbox.yoga

import com.facebook.yoga.YogaNode

interface YogaNodeProvider {
    val yogaNode: YogaNode
}
