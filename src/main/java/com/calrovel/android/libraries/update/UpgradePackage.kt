/*
 * Registers UpgradeModule with React Native and adds no views.
 */
package com.calrovel.android.libraries.update

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class UpgradePackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // One module is built per React context, using that context.
        return mutableListOf<NativeModule>(UpgradeModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // Empty, because no native view managers are provided.
        return Collections.emptyList()
    }
}
