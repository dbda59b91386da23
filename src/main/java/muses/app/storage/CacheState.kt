/*
 * Declares cache and version flags as properties stored in the shared preferences file from
 * PrefsFactory. String flags default to empty and boolean flags to false.
 */
package muses.app.storage

object CacheState {
    /**
     * Each delegate is created when CacheState is first used, so by then a context must be set in
     * PrefsFactory or MusesContextHolder, or the !! throws.
     */
    private val last_check_sum_version by PrefsFactory.createPrefs("")
    private val last_check_sum_version_v2 by PrefsFactory.createPrefs("")
    private val last_muses_init_version by PrefsFactory.createPrefs("")
    private val lib_basic_so_cached by PrefsFactory.createPrefs(false)
    private val video_ar_face_model_cached by PrefsFactory.createPrefs(false)
    private val lib_ocr_so_cached by PrefsFactory.createPrefs(false)
    private val lib_ocr_so_cached_ver by PrefsFactory.createPrefs("")
    private val lib_ocr_model_cached by PrefsFactory.createPrefs(false)
    private val lib_ocr_model_cached_ver by PrefsFactory.createPrefs("")
    private val basic_lib_machine_running by PrefsFactory.createPrefs(false)
    private val use_arm_64_so by PrefsFactory.createPrefs(false)
    /**
     * These writable properties let callers change the stored value; each assignment goes through
     * the delegate.
     */
    var highLevelModelCached by PrefsFactory.createPrefs(false)
    var highLevelModelDownloading by PrefsFactory.createPrefs(false)
    var highLevelModelInfo by PrefsFactory.createPrefs("")
    private val lib_ocr_json by PrefsFactory.createPrefs("")
    private val lib_basic_json by PrefsFactory.createPrefs("")
    private val lib_patch_loaded by PrefsFactory.createPrefs(false)
    private val lib_all_file_json by PrefsFactory.createPrefs("")
    private val lib_all_file_cached by PrefsFactory.createPrefs(false)
}
