/*
 * Sends socket results to JavaScript as "ReceiveSocketMessageEvent" device events, each a map with
 * a type, optional data and an optional message. emitAsync queues events on a single-thread
 * executor, which startExecutor must create first and shutdown stops. emitMessage emits at once on
 * the caller's thread, so it can reach JavaScript ahead of events still queued.
 */
package com.calrovel.android.libraries.socket.handler

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.calrovel.android.libraries.socket.handler.model.FileDetail
import com.calrovel.android.libraries.socket.handler.model.ToNativeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SocketEventEmitter {

    private fun buildEventMap(data: Any?, type: String, message: String?): WritableMap {
        val eventMap = Arguments.createMap()
        eventMap.putString("type", type)
        // Only these five data types are stored under "data"; any other value, such as a Long or
        // null, leaves the key out.
        when (data) {
            is String -> eventMap.putString("data", data)
            is WritableNativeMap -> eventMap.putMap("data", data)
            is WritableArray -> eventMap.putArray("data", data)
            is Int -> eventMap.putInt("data", data)
            is Double -> eventMap.putDouble("data", data)
        }
        if (message != null) {
            eventMap.putString("message", message)
        }
        return eventMap
    }

    fun toWritableMaps(iParseWritableMapDataList: List<ToNativeMap>): List<WritableMap> {
        val list = arrayListOf<WritableMap>()
        // Keeps the input order; an empty list gives an empty list.
        for (eachEntity in iParseWritableMapDataList) {
            val map = eachEntity.toNativeMap()
            list.add(map)
        }
        return list
    }

    fun <T> emitAsync(data: T, type: String, reactContext: ReactContext) {
        // Throws if startExecutor has not run, and the task is rejected after shutdown until
        // startExecutor runs again.
        val executor = executorService
        executor.execute {
            val map = buildEventMap(data, type, null)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("ReceiveSocketMessageEvent", map)
        }
    }

    fun emitMessage(message: String, head: FileDetail, type: String, reactContext: ReactContext) {
        val map = buildEventMap(head.toNativeMap(), type, message)
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("ReceiveSocketMessageEvent", map)
    }

    private lateinit var executorService: ExecutorService

    fun shutdown() {
        // Pending queued events are dropped and a running one is interrupted.
        executorService.shutdownNow()
    }

    /**
     * 创建单线程池，emitAsync 的事件按顺序发送
     */
    fun startExecutor() {
        executorService = Executors.newSingleThreadExecutor()
    }
}
