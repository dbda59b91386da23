/*
 * Prepares and runs one file upload to whichever storage backend the server picks. The Builder
 * checks the keys, the environment and the file, then reserves the file path in
 * UploadEnvManager.uploadingFiles. It hashes the file to find a cached progress record, asks
 * ParamRepository for upload params, and turns the master node's oss type into a configured
 * uploader inside a new UploadManager. The caller then drives that uploader through startUpload or
 * abort. The companion object registers the environment and modules; build and startUpload rely on
 * what it sets up, so it must be called first.
 */
package com.velreren.upload

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velreren.qyuploader.net.model.Node
import com.velreren.qyuploader.net.model.OssUploadParams
import com.velreren.qyuploader.net.model.PartInfo
import com.velreren.qyuploader.net.model.QichuanUploadParams
import com.velreren.qyuploader.net.model.SecureVerificationInfo
import com.velreren.qyuploader.net.model.UploadLocation
import com.velreren.qyuploader.net.model.UploadParams
import com.velreren.qyuploader.net.param.ResponseFailure
import com.velreren.qyuploader.net.param.ResponseSuccess
import com.velreren.upload3.ParamRepository
import com.velreren.upload3.StatisticsReporter
import com.velreren.upload.error.UploadCodeException
import com.velreren.qyuploader.net.aws.exception.AwsConnectException
import com.velreren.uploader.exception.CodedUploadException
import com.velreren.upload.config.UploadCommonParams
import com.velreren.upload.config.UploadEnvManager
import com.velreren.upload2.BaseUploader
import com.velreren.upload.ali.AliSTSCredentials
import com.velreren.upload.ali.AliTargetBucket
import com.velreren.upload.ali.AliUploadParams
import com.velreren.upload.ali.AliUploader
import com.velreren.d.d.aws.AwsSTSCredentials
import com.velreren.d.d.aws.AwsTargetBucket
import com.velreren.d.d.aws.AwsUploadParams
import com.velreren.d.d.aws.AwsUploader
import com.velreren.bos.upload.BosSTSCredentials
import com.velreren.bos.upload.BosTargetBucket
import com.velreren.bos.upload.BosUploadParams
import com.velreren.bos.upload.BosUploader
import com.velreren.uploader.qichuan.QichuanUploader
import com.velreren.upload.progress.PublishProgressStore
import com.velreren.upload.progress.store.db.CachedUploadRecord
import com.velreren.upload.data.model.EnvInfo
import com.velreren.upload.data.model.ModuleInfo
import com.velreren.upload.data.model.PendingFeed
import com.velreren.logger.FileHasher
import com.velreren.logger.FileLogger
import com.velreren.upload.util.FileValidator
import com.velreren.logger.Preconditions
import java.io.File

/**
 * Only Builder.build can create an instance, so the uploader is always configured before
 * startUpload or abort can run.
 */
class UploadManager private constructor() {

    /**
     * Set by build to the concrete uploader. While it is null, every method here only logs under
     * "unknown" or does nothing.
     */
    private var uploader: BaseUploader? = null
    /**
     * Copied from the Builder, which keeps a slave node only when it differs from the master node.
     */
    private var slaveNode: Node? = null

    /**
     * Logs the abort, then releases the uploader. With no uploader, only the log line is written.
     */
    fun abort() {
        val businessName = uploader?.businessName ?: "unknown"
        FileLogger.logInfo(businessName, "QYUploadManager", "upload aborted manually")
        uploader?.release()
    }

    /**
     * Runs three checks in order: application context (400), user id (401), then business name
     * plus secret (402). The first check that fails reports through onCancel and returns before
     * start is called.
     */
    fun startUpload() {
        val businessName = uploader?.businessName ?: "unknown"

        UploadEnvManager.appContext ?: run {
            uploader?.run {
                FileLogger.logError(businessName, "QYUploadManager",
                    "onError: 400 QyUploader not initialized, application context not found")
            }
            uploader?.listener?.onCancel(400, "QyUploader not initialized, application context not found")
            return
        }

        UploadEnvManager.getUserId() ?: run {
            uploader?.run {
                FileLogger.logError(businessName, "QYUploadManager",
                    "onError: 401 Application not logged in, authcookie not found")
            }
            uploader?.listener?.onCancel(401, "Application not logged in, authcookie not found")
            return
        }

        val currentName = uploader?.businessName
        // Uses the same secret lookup as keysAreValid uses for appKey, so a business whose secret
        // is not registered ends in 402 here.
        if (!currentName.isNullOrEmpty() && !UploadEnvManager.getSecretForBusiness(currentName).isNullOrEmpty()) {
            // Only these three connection exceptions are handled. Each one logs, then calls
            // startUpload again, which repeats every check before starting the uploader once more.
            // Any other exception goes to the caller.
            try {
                uploader?.start()
            } catch (ce: CodedUploadException) {
                FileLogger.logError(uploader!!.businessName!!, "QYUploadManager", "Unable to connect to bos server, retry...")
                startUpload()
            } catch (ace: AwsConnectException) {
                FileLogger.logError(uploader!!.businessName!!, "QYUploadManager", "Unable to connect to aws server, retry...")
                startUpload()
            } catch (uce: UploadCodeException) {
                FileLogger.logError(uploader!!.businessName!!, "QYUploadManager", "Unable to connect to ali server, retry...")
                startUpload()
            }

            return
        }

        // Reached when the business name is null or empty, or when it has no registered secret.
        uploader?.run {
            FileLogger.logError(businessName, "QYUploadManager",
                "onError: 402 Module spec info not initialized")
        }
        uploader?.listener?.onCancel(402, "Module spec info not initialized")
    }

    /**
     * The setters fill the fields and return this so calls can be chained. build() then does the
     * checks, the cache lookup, the params request and the uploader setup in one pass.
     */
    class Builder(private val context: Context) {

        private var appKey: String? = null
        private var secondaryKey: String? = null
        /**
         * Always equal to appKey. It is the tag for logs and the id sent with the params request
         * and with statistics.
         */
        private var taskId: String? = null

        // -1 until fetched; then the oss type (0 bos, 2 aws, 4 qichuan, 5 ali),
        // 101 when prohibited by the security check, 102 when verification is needed
        private var uploadMode: Int = -1

        private var securityInfo: SecureVerificationInfo? = null
        private var securityFallback: String? = null
        private var securityToken: String? = null

        private var feed: PendingFeed? = null
        private var videoPath: String? = null
        private var extraInfo: String? = null

        private var callback: UploadListener? = null
        /**
         * Holds the last failed request as "(code)message", for example "(B00001)denied". It is
         * reported with the failure sample in prepareUpload.
         */
        private var lastError: String = ""

        /**
         * True only when the response's parallelUpload equals 1. It becomes the uploader's
         * isResumable.
         */
        private var parallelUpload: Boolean = false
        /**
         * Set by applyUploadParams and copied into the uploader's serverTimeOffset.
         */
        private var timeOffset: Long = 0L

        private var bosCredential: BosSTSCredentials? = null
        private var bosBucketInfo: BosTargetBucket? = null
        private var bosObjectId: String? = null

        private var awsCredential: AwsSTSCredentials? = null
        private var awsBucketInfo: AwsTargetBucket? = null
        private var awsObjectId: String? = null

        private var aliCredential: AliSTSCredentials? = null
        private var aliBucketInfo: AliTargetBucket? = null
        private var aliObjectId: String? = null

        private var qichuanAccessToken: String? = null
        private var qichuanSplitUpload: Boolean = false
        private var qichuanUploadUrl: String? = null

        /**
         * Parts the server returned in the master node params. They are handed to the uploader as
         * parts.
         */
        private var partInfoList: List<PartInfo>? = null
        /**
         * Stays "hybridcloud" until a successful response replaces it. It goes into
         * UploadCommonParams and sets the flag in reportTaskEvent.
         */
        private var uploadType: String = "hybridcloud"
        /**
         * Set only when the response's slave node differs from the master node, as tested at the
         * end of applyUploadParams.
         */
        private var slaveNode: Node? = null

        /**
         * Sets appKey and taskId together, so the id in logs and requests is always the key
         * itself.
         */
        fun setAppKey(appKey: String): Builder {
            this.appKey = appKey
            this.taskId = appKey
            return this
        }

        fun setExtraInfo(extraInfo: String?): Builder {
            this.extraInfo = extraInfo
            return this
        }


        fun setFeed(feed: PendingFeed): Builder {
            this.feed = feed
            return this
        }

        fun setVideoPath(videoPath: String?): Builder {
            this.videoPath = videoPath
            return this
        }

        fun setCallback(callback: UploadListener): Builder {
            this.callback = callback
            return this
        }

        /**
         * Must be called before build: fetchUploadParams sends securityInfo with every request it
         * makes.
         */
        fun setSecurityVerification(fallback: String, token: String): Builder {
            this.securityFallback = fallback
            this.securityToken = token
            // the params request carries the verification the user passed
            this.securityInfo = SecureVerificationInfo(fallback, token)
            return this
        }

        /**
         * Returns null with these codes: 402 for keys, 400 for a missing context, 403 for a bad
         * path or no feed, 407 for an empty file, 404 when the same path is already uploading. The
         * path is reserved before any network work. Every later early return, and any exception,
         * removes it again.
         */
        fun build(): UploadManager? {

            if (!keysAreValid()) {
                callback?.onCancel(402, "Module spec info not initialized")
                FileLogger.logError(this.taskId ?: "unknown", "QYUploadManager",
                    "onError: 402 Module spec info not initialized")
                return null
            }

            if (UploadEnvManager.appContext == null) {
                FileLogger.logError(this.taskId!!, "QYUploadManager",
                    "onError: 400 QyUploader not initialized, application context not found")
                callback?.onCancel(400, "QyUploader not initialized, application context not found")
                return null
            }

            // Must come before prepareUpload, which reads cached records from
            // PublishProgressStore.
            initEnvironment(context)

            if (!FileValidator.isVideoPath(videoPath) || feed == null) {
                FileLogger.logError(this.taskId!!, "QYUploadManager",
                    "onError: 403 Pending upload video path or feed not set. video url: $videoPath feed null? ${feed == null}")
                callback?.onCancel(403, "Pending upload video path or feed not set")
                return null
            }

            // File.length() also returns 0 when the path does not exist, so a missing file ends
            // here with 407 too.
            if (File(videoPath!!).length() == 0L) {
                FileLogger.logError(this.taskId!!, "QYUploadManager",
                    "onError: 407 Pending upload video file length is 0")
                callback?.onCancel(407, "Pending upload video file length is 0")
                return null
            }

            // The contains check and the add run under one lock. If two threads build the same
            // path at the same time, exactly one of them gets 404.
            synchronized(UploadEnvManager.uploadingFiles) {
            if (UploadEnvManager.uploadingFiles.contains(videoPath!!)) {
                FileLogger.logError(this.taskId!!, "QYUploadManager",
                    "onError: Another task is uploading the same file")
                callback?.onCancel(404, "Another task is uploading the same file")
                return null
            }

            UploadEnvManager.uploadingFiles.add(videoPath!!)
            }

            // Created before prepareUpload so the when branches below can fill in its uploader.
            val uploadManager = UploadManager()

            // Exceptions from prepareUpload, from Gson parsing or from the missing-credential
            // checks all land in the catch. It releases the reserved path and rethrows.
            try {
            prepareUpload()

            // -1 means all three attempts failed; it falls to the else branch along with any oss
            // type not listed here.
            when (uploadMode) {
                102 -> {
                    // 二次验证
                    FileLogger.logError(this.taskId!!, "QYUploadManager",
                        "Blocked by security check, need verification")
                    // 102 is set only after fallback and token were both found non-empty, so
                    // securityInfo is non-null here.
                    // The path is released first: the caller retries the same file with the verification.
                    UploadEnvManager.uploadingFiles.remove(videoPath!!)
                    callback?.onSecurityVerificationRequired(securityInfo!!.fallback, securityInfo!!.token)
                    return null
                }
                // Unlike 102, this ends the upload for this file through onError instead of asking
                // for verification.
                101 -> {
                    FileLogger.logError(this.taskId!!, "QYUploadManager", "Prohibited by security check")
                    callback?.onError(101, "Prohibited by security check")
                    UploadEnvManager.uploadingFiles.remove(videoPath!!)
                    return null
                }
                0 -> {
                    FileLogger.logInfo(this.taskId!!, "QYUploadManager",
                        "Using bos to upload, useParallelUpload: $parallelUpload")
                    // The credential, bucket and object id stay null when masterNode.params was
                    // not OssUploadParams. applyUploadParams sets uploadMode before that safe
                    // cast, so these checks throw and the path is released.
                    if (bosCredential == null) {
                        throw IllegalArgumentException("BosCredentials not set")
                    }
                    if (bosBucketInfo == null) {
                        throw IllegalArgumentException("BosBucketInfo not set")
                    }
                    if (bosObjectId == null) {
                        throw IllegalArgumentException("BosObjectId not set")
                    }
                    uploadManager.uploader = BosUploader(context)
                    (uploadManager.uploader as BosUploader)
                        .setUploadTarget(BosUploadParams(bosCredential!!, bosBucketInfo!!), bosObjectId!!)
                    uploadManager.uploader?.serverTimeOffset = timeOffset
                    uploadManager.uploader?.parts = partInfoList
                    uploadManager.uploader?.isResumable = parallelUpload
                }
                2 -> {
                    FileLogger.logInfo(this.taskId!!, "QYUploadManager",
                        "Using aws to upload, useParallelUpload: $parallelUpload")
                    if (awsCredential == null) {
                        throw IllegalArgumentException("AwsCredentials not set")
                    }
                    if (awsBucketInfo == null) {
                        throw IllegalArgumentException("AwsBucketInfo not set")
                    }
                    if (awsObjectId == null) {
                        throw IllegalArgumentException("AwsObjectId not set")
                    }
                    uploadManager.uploader = AwsUploader(context)
                    (uploadManager.uploader as AwsUploader)
                        .setUploadTarget(AwsUploadParams(awsCredential!!, awsBucketInfo!!), awsObjectId!!)
                    uploadManager.uploader?.serverTimeOffset = timeOffset
                    uploadManager.uploader?.parts = partInfoList
                    uploadManager.uploader?.isResumable = parallelUpload
                }
                5 -> {
                    FileLogger.logInfo(this.taskId!!, "QYUploadManager",
                        "Using ali to upload, useParallelUpload: $parallelUpload")
                    if (aliCredential == null) {
                        throw IllegalArgumentException("AliCredentials not set")
                    }
                    if (aliBucketInfo == null) {
                        throw IllegalArgumentException("aliBucketInfo not set")
                    }
                    if (aliObjectId == null) {
                        throw IllegalArgumentException("aliObjectId not set")
                    }
                    uploadManager.uploader = AliUploader(context)
                    (uploadManager.uploader as AliUploader)
                        .setUploadTarget(AliUploadParams(aliCredential!!, aliBucketInfo!!), aliObjectId!!)
                    uploadManager.uploader?.serverTimeOffset = timeOffset
                    uploadManager.uploader?.parts = partInfoList
                    uploadManager.uploader?.isResumable = parallelUpload
                }
                // Only the access token is required here. The split flag and the upload URL, which
                // may be null, are passed along as they are.
                4 -> {
                    FileLogger.logInfo(this.taskId!!, "QYUploadManager",
                        "Using qichuan to upload, useParallelUpload: $parallelUpload")
                    if (qichuanAccessToken == null) {
                        throw IllegalArgumentException("Qichuan access token not set")
                    }
                    uploadManager.uploader = QichuanUploader(context)
                    (uploadManager.uploader as QichuanUploader)
                        .configure(qichuanAccessToken!!, qichuanSplitUpload, qichuanUploadUrl)
                    uploadManager.uploader?.serverTimeOffset = timeOffset
                    uploadManager.uploader?.parts = partInfoList
                    uploadManager.uploader?.isResumable = parallelUpload
                }
                else -> {
                    FileLogger.logError(this.taskId!!, "QYUploadManager", "Fetch upload params failure")
                    callback?.onError(0, "Fetch upload params failure")
                    UploadEnvManager.uploadingFiles.remove(videoPath!!)
                    return null
                }
            }
            } catch (e: Exception) {
                UploadEnvManager.uploadingFiles.remove(videoPath!!)
                throw e
            }

            // Runs only after a supported mode. initialize receives the task id and the common
            // params; the listener is attached right after.
            uploadManager.slaveNode = slaveNode
            uploadManager.uploader?.initialize(taskId!!, UploadCommonParams(uploadType, feed, videoPath, extraInfo))
            uploadManager.uploader?.listener = callback

            return uploadManager
        }

        /**
         * At least one key must be non-empty, and every non-empty key must resolve. For example,
         * appKey "a" with no secret registered for "a" returns false, which build reports as 402.
         */
        private fun keysAreValid(): Boolean {
            if (appKey.isNullOrEmpty() && secondaryKey.isNullOrEmpty()) {
                return false
            }

            if (!appKey.isNullOrEmpty() && UploadEnvManager.getSecretForBusiness(appKey!!).isNullOrEmpty()) {
                return false
            }

            if (!secondaryKey.isNullOrEmpty() && UploadEnvManager.getModuleName(secondaryKey!!).isNullOrEmpty()) {
                return false
            }

            return true
        }

        /**
         * Returns every stored record for the file's md5, or null when the store has none.
         */
        private fun listUploadRecords(fileHash: String): List<CachedUploadRecord>? {

            return PublishProgressStore.findAllByMd5(fileHash)
        }

        /**
         * Deletes every record for this md5, so later lookups for the same file find nothing
         * cached.
         */
        private fun applyCachePath(fileHash: String) {

            PublishProgressStore.deleteByMd5(fileHash)
        }

        private fun initEnvironment(context: Context) {

            // 初始化本地缓存库
            PublishProgressStore.initialize(context)
        }

        /**
         * Cached ids come only from the first record. The fetch runs only while uploadMode is
         * still -1, so once a request sets a mode, another build() on the same Builder reuses that
         * mode.
         */
        private fun prepareUpload() {
            val fileHash = FileHasher.md5(File(videoPath!!))
            val cachedRecords = listUploadRecords(fileHash)
            var objectId: String? = null
            var fileId: String? = null
            // Only the first cached record is read. A "bifrost" record gives its whole path as
            // objectId. A "hybridcloud" record gives the part after the last "/", e.g. "a/b/key"
            // gives "key".
            if (cachedRecords?.isNotEmpty() == true) {
                val record = cachedRecords[0]
                if (record.uploadType == "bifrost") {
                    objectId = record.fileKey
                } else if (record.uploadType == "hybridcloud") {
                    fileId = record.fileKey.substringAfterLast("/")
                }
            }
            if (uploadMode == -1) {
                val timeBeforeFetch = Preconditions.nowMillis()
                fetchUploadParams(objectId, fileId)
                // Modes -1, 101 and 102 send a failure sample with the elapsed time and lastError.
                // Any other mode sends a task event. Example: the fetch takes 350 ms and ossType
                // is 2, so the event carries 350 and "2", with flag 1 unless uploadType is
                // "bifrost".
                if (uploadMode == -1 || uploadMode == 102 || uploadMode == 101) {
                    StatisticsReporter.reportDownloadSample(taskId!!, -1, -1, File(videoPath!!).length(), 1,
                        Preconditions.nowMillis() - timeBeforeFetch, lastError)
                } else {
                    StatisticsReporter.reportTaskEvent(taskId!!, if (uploadType != "bifrost") 1 else 0,
                        feed!!.fileType, File(videoPath!!).length(), 1,
                        Preconditions.nowMillis() - timeBeforeFetch, feed!!.fileKey, uploadMode.toString())
                }
            }
        }

        /**
         * Makes up to three requests. Success with data, B00006 and B00007 all end the loop at
         * once. A success with null data, UP0005 and any other failure each use up one attempt.
         * When all three fail, uploadMode stays -1.
         */
        private fun fetchUploadParams(objectId: String?, fileId: String?) {
            var cachedObjectId = objectId
            var cachedFileId = fileId

            var i = 3
            while (i > 0) {
                val response = ParamRepository.requestUploadParams(
                    taskId!!,
                    UploadLocation(feed!!.latitude ?: 0.0, feed!!.longitude ?: 0.0),
                    cachedObjectId, cachedFileId,
                    File(videoPath!!).length(),
                    securityInfo)

                when (response) {
                    is ResponseSuccess<*> -> {
                        // The cast is unchecked. Null data falls through to i-- and the next
                        // attempt.
                        val responseData = response.successData as UploadParams?
                        if (responseData != null) {
                            applyUploadParams(responseData)
                            return
                        }
                    }
                    is ResponseFailure<*> -> {
                        lastError = "(${response.failureCode})${response.failureMessage}"

                        // Sets mode 101 and returns at once, leaving any remaining attempts
                        // unused.
                        if (response.isCodeB00006) {
                            uploadMode = 101
                            return
                        }

                        // The failure message is parsed as SecureVerificationInfo JSON. Mode 102
                        // needs both fallback and token to be non-empty. Anything else clears
                        // securityInfo and sets 101. Malformed JSON makes Gson throw, which build
                        // catches and rethrows.
                        if (response.isCodeB00007) {
                            if (response.failureMessage.isNotEmpty()) {
                                securityInfo = Gson().fromJson(response.failureMessage,
                                    object : TypeToken<SecureVerificationInfo>() { }.type)
                                if (securityInfo?.fallback?.isNotEmpty() == true
                                    && securityInfo?.token?.isNotEmpty() == true) {
                                    // 二次验证
                                    uploadMode = 102
                                    return
                                }
                            }
                            securityInfo = null

                            uploadMode = 101
                            return
                        }

                        // UP0005 deletes the cached records and sends the next attempt without
                        // cached ids.
                        if (response.isCodeUP0005) {
                            // cached record is stale: drop it and fetch without it
                            applyCachePath(FileHasher.md5(File(videoPath!!)))

                            cachedObjectId = null
                            cachedFileId = null
                        }
                    }
                    else -> {
                        // Any response that is neither success nor failure still records its code
                        // and message and uses up an attempt.
                        lastError = "(${response.code})${response.message}"
                    }
                }
                i--
            }
        }

        /**
         * First copies the upload type, the oss type, the parallel flag and the time offset into
         * the builder and the feed. Then it fills the credentials for the master node's oss type.
         * An oss type not listed leaves uploadMode at -1, which build reports as "Fetch upload
         * params failure".
         */
        private fun applyUploadParams(responseData: UploadParams) {
            uploadType = responseData.uploadType
            feed!!.uploadType = responseData.uploadType
            feed!!.ossType = responseData.masterNode.ossType
            parallelUpload = responseData.parallelUpload == 1
            // Stored as timeOffset and later assigned to the uploader's serverTimeOffset. Example:
            // masterNode.time 5000 with a server offset of 200 gives 4800.
            timeOffset = responseData.masterNode.time - Preconditions.serverTimeOffset()

            FileLogger.logInfo(this.taskId!!, "QYUploadManager",
                "uploadType: ${responseData.uploadType}, ossType: ${responseData.masterNode.ossType}, parallel: $parallelUpload")

            when (responseData.masterNode.ossType) {
                0 -> {
                    uploadMode = 0
                    (responseData.masterNode.params as? OssUploadParams)?.let {
                        feed!!.objectId = it.objectId
                        feed!!.fileId = it.fileId

                        bosCredential = BosSTSCredentials(it.credential.accessKeyId, it.credential.secretAccessKey,
                            it.credential.sessionToken, it.credential.expireTime)
                        bosBucketInfo = BosTargetBucket(it.endpoint, it.bucket)
                        bosObjectId = it.objectId
                        partInfoList = it.partInfoList
                    }
                }
                2 -> {
                    uploadMode = 2
                    (responseData.masterNode.params as? OssUploadParams)?.let {
                        feed!!.objectId = it.objectId
                        feed!!.fileId = it.fileId

                        awsCredential = AwsSTSCredentials(it.credential.accessKeyId, it.credential.secretAccessKey,
                            it.credential.sessionToken, it.credential.expireTime)
                        awsBucketInfo = AwsTargetBucket(it.endpoint, it.bucket)
                        awsObjectId = it.objectId
                        partInfoList = it.partInfoList
                    }
                }
                5 -> {
                    uploadMode = 5
                    (responseData.masterNode.params as? OssUploadParams)?.let {
                        feed!!.objectId = it.objectId
                        feed!!.fileId = it.fileId

                        aliCredential = AliSTSCredentials(it.credential.accessKeyId, it.credential.secretAccessKey,
                            it.credential.sessionToken, it.credential.expireTime)
                        aliBucketInfo = AliTargetBucket(it.endpoint, it.bucket)
                        aliObjectId = it.objectId
                        partInfoList = it.partInfoList
                    }
                }
                4 -> {
                    uploadMode = 4
                    (responseData.masterNode.params as? QichuanUploadParams)?.let {
                        feed!!.fileId = it.fileId

                        qichuanAccessToken = it.credential.accessToken
                        qichuanSplitUpload = it.splitUpload == 1
                        // Only the first upload URL is used. A null list gives a null URL, which
                        // is passed to configure as it is.
                        qichuanUploadUrl = it.uploadUrls?.get(0)
                        partInfoList = it.partInfoList
                    }
                }
            }

            // The slave node is kept when its oss type or its params class differs from the
            // master's. A slave with the same type and class is dropped.
            responseData.slaveNode?.let {
                if (it.ossType != responseData.masterNode.ossType
                    || it.params!!::class.java.name != responseData.masterNode.params!!::class.java.name) {
                    slaveNode = responseData.slaveNode
                }
            }
        }
    }

    /**
     * initialize checks UploadEnvManager.appContext, so whatever sets that context must already
     * have run.
     */
    companion object Initializer {

        /**
         * Passes the environment straight to UploadEnvManager.init.
         */
        fun setEnvironment(envInfo: EnvInfo) {
            UploadEnvManager.init(envInfo)
        }

        /**
         * The module is registered before the context check, so the registration stays even when
         * this returns false. It returns false when there is no context or when creating the log
         * file throws.
         */
        fun initialize(appKey: String, moduleInfo: ModuleInfo): Boolean {

            UploadEnvManager.registerModule(appKey, moduleInfo)

            UploadEnvManager.appContext ?: return false

            try {
                FileLogger.createLogFile(appKey)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            return true
        }
    }
}
