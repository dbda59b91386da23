/*
 * Turns a complete JSON message read from a socket stream into a React event. handleStream reads
 * the stream to its end and passes the text to handleMessage. handleMessage reads a FileRef whose
 * path holds a second JSON text, parses that text by the head's content type, and emits the result
 * with that content type as the event type.
 */
package com.calrovel.android.libraries.socket.handler

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.google.gson.Gson
import com.calrovel.android.libraries.socket.handler.model.FileDetail
import com.calrovel.android.libraries.socket.handler.model.FileInfo
import com.calrovel.android.libraries.socket.handler.model.FileRef
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * 处理Socket消息
 */
class SocketMessageHandler(private val context: ReactContext) {

    /**
     * 消息的具体处理，自定义json内容的解析
     * @param socketHeadEntity 消息头
     * @param dataJson 消息内容Json
     */
    fun handleMessage(socketHeadEntity: FileDetail, dataJson: String) {
        val gson = Gson()
        val dataFile = gson.fromJson(dataJson, FileRef::class.java)
        val result = dataFile.path

        // Only "file_thum_json" (one FileInfo, sent as a map) and "file_paths_json" (a FileInfo
        // list, sent as an array) produce data; any other type emits nothing.
        val resultData: Any? = when (socketHeadEntity.contentType) {
            "file_thum_json" -> {
                val fileInfoEntity = gson.fromJson(result, FileInfo::class.java)
                fileInfoEntity.toNativeMap()
            }
            "file_paths_json" -> {
                val dataFileEntities: List<FileInfo> = gson.fromJson(result, FileListTypeToken().type)
                val fileListData = SocketEventEmitter.toWritableMaps(dataFileEntities)
                Arguments.makeNativeArray(fileListData)
            }

            else -> null
        }
        if (resultData == null) {
            return
        }
        SocketEventEmitter.emitAsync(resultData, socketHeadEntity.contentType, context)
    }

    /**
     * 从流中读取Json消息，转交给[handleMessage]处理
     * @param socketHeadEntity 消息头
     */
    fun handleStream(socketHeadEntity: FileDetail, inputStream: InputStream) {
        try {
            val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            val buffer = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                buffer.append(line)
            }
            handleMessage(socketHeadEntity, buffer.toString())
        } catch (ex: Exception) {
            // Parse errors thrown by handleMessage are also caught here.
            ex.printStackTrace()
        }
    }
}
