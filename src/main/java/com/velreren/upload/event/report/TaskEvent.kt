package com.velreren.upload.event.report

/**
 * One upload statistic: its type (1 success, 2 retry, 4 error, 5 task, 6 params failure), the
 * file, sizes and times, and what went wrong.
 */
class TaskEvent(
    val type: Int,
    val fileType: Int,
    val filePriority: Int,
    val uploadType: Int,
    val size: Long,
    val time: Long,
    val offset: Int,
    val errorMessage: String? = null,
    val partLength: Int? = null,
    val fileId: String? = null,
    val tip: String? = null,
) {
    /**
     * The stage's speed is reported through the same value as its time.
     */
    val speed: Long
        get() = time
}
