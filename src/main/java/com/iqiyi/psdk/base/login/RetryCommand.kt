/*
 * Re-fetches the current user every five minutes while isUserDegraded holds, at most ten times.
 * The state lives in companion fields, so every instance shares retrying and retryCount. Each
 * delayed task rechecks the user, refreshes through PassportLoginManager and then schedules the
 * next task.
 */
package com.iqiyi.psdk.base.login

import com.iqiyi.psdk.base.PassportFacade
import com.iqiyi.psdk.base.protect.thread.PassportExecutor
import com.iqiyi.psdk.base.util.LogUtils2

class RetryCommand {
    /**
     * This method does not check retrying, so every call posts a new task; only shouldRetry guards
     * against duplicates.
     */
    fun scheduleRetry() {
        // retryCount is never reset in this class.
        if (retryCount >= MAX_RETRY_TIME) {
            LogUtils2.log("PbRetryCommand: ", "retry time is >= MAX_RETRY_TIME, so return")
            return
        }
        if (!isUserDegraded()) {
            retrying = false
            LogUtils2.log("PbRetryCommand: ", "current user is not degrade, so return")
            return
        }

        // retrying is cleared only once the user is no longer degraded. Stopping at the cap leaves
        // it true.
        retrying = true
        PassportExecutor.postTaskDelayed({
            if (!isUserDegraded()) {
                retrying = false
                LogUtils2.log("PbRetryCommand: ", "current user is not degrade inner, so return")
                return@postTaskDelayed
            }
            retryCount++
            LogUtils2.log("PbRetryCommand: ", "retry time is : $retryCount")

            val login = PassportLoginManager.getInstance()
            login.refreshCurrentUser()

            // Posts the next delayed task rather than recursing on the stack. After the tenth
            // refresh the count check ends the chain.
            scheduleRetry()
        }, 5 * 60 * 1000L)
    }

    companion object {
        var retrying = false
        var retryCount = 0
        private const val MAX_RETRY_TIME = 10

        val shouldRetry: Boolean
            get() {
                if (retrying) {
                    // A retry is already pending
                    return false
                }

                if (retryCount >= MAX_RETRY_TIME) {
                    return false
                }

                return isUserDegraded()
            }

        /**
         * Counts as degraded exactly when loginResponse.isPasswordSet is true. A missing user or
         * response counts as not degraded.
         */
        private fun isUserDegraded(): Boolean {
            val userInfo = PassportFacade.getCurrentUser()
            val loginResponse = userInfo?.loginResponse
            return loginResponse?.isPasswordSet ?: false
        }
    }
}
