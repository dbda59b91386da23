package muses.manager

import android.app.Application
import com.iqiyi.muses.uploader.hybrid.HybridCloudManager

/**
 * Starts the SDK's plugins once every holder has the application: the hybrid-cloud uploader gets
 * its environment and the business lines registered so far.
 */
object PluginInitializer {
    fun init(application: Application) {
        HybridCloudManager.initUploader()
    }
}
