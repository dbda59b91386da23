/*
 * Logs the request, then runs the load on a new LoadHighLevelModelAction each call.
 */
package muses.manager

import app.device.verbose
import muses.manager.highlevel.LoadHighLevelModelAction

/*
负责加载和更新相关逻辑
 */
object HighLevelModelManager {

    fun loadHighLevelModel() {
        verbose("MusesLibFileManager", "loadHighLevelModel")
        LoadHighLevelModelAction().loadHighLevelModel()
    }
}
