/*
 * Lets model objects turn themselves into a React Native map for JavaScript.
 */
package com.calrovel.android.libraries.socket.handler.model;

import com.facebook.react.bridge.WritableNativeMap;

public interface ToNativeMap {
    WritableNativeMap toNativeMap();
}
