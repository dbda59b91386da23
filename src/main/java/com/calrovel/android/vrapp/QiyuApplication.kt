/*
 * Sets up the app process in a fixed order: SoLoader, then Koin with appModules, then the push,
 * storage and network plugins through PluginLoader when PluginPolicy allows, and the bootstrapper
 * last. The three injected properties resolve lazily on first use, so they work only after
 * startKoin has run. The React Native host is the injected AppService, and AppLifecycle receives
 * the release call on termination.
 */
package com.calrovel.android.vrapp

import androidx.multidex.MultiDexApplication
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.soloader.SoLoader
import com.calrovel.android.vrapp.di.appModules
import com.calrovel.android.vrapp.di.manager.AppBootstrapper
import com.calrovel.android.vrapp.plugin.PluginLoader
import com.calrovel.android.vrapp.plugin.PluginPolicy
import com.calrovel.android.vrapp.plugin.network.NetworkPlugin
import com.calrovel.android.vrapp.plugin.push.PushPlugin
import com.calrovel.android.vrapp.plugin.storage.StoragePlugin
import com.calrovel.android.vrapp.util.AppLifecycle
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class QiyuApplication : MultiDexApplication(), ReactApplication {

  private val primaryService: AppService by inject()
  private val bootstrapper: AppBootstrapper by inject()
  private val lifecycleHandler: AppLifecycle by inject()

  /**
   * This resolves primaryService through Koin, so it must not be reached before onCreate has
   * started Koin.
   */
  override fun getReactNativeHost(): ReactNativeHost {
    return primaryService
  }

  override fun onCreate() {
    super.onCreate()
    SoLoader.init(this, /* native exopackage */ false)

    startKoin {
      androidContext(this@QiyuApplication)
      modules(appModules)
    }

    if (PluginPolicy.isEnabled(this)) {
      PluginLoader.load(this, PushPlugin(), StoragePlugin(), NetworkPlugin())
    }

    // The bootstrapper runs after the plugin step, so it is resolved with every module registered.
    bootstrapper.start()
  }

  override fun onTerminate() {
    super.onTerminate()
    lifecycleHandler.release()
  }

}
