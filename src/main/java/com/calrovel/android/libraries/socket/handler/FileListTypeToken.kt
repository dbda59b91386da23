/*
 * Gives Gson the List<FileInfo> type for parsing JSON arrays.
 */
package com.calrovel.android.libraries.socket.handler

import com.google.gson.reflect.TypeToken
import com.calrovel.android.libraries.socket.handler.model.FileInfo

internal class FileListTypeToken : TypeToken<List<FileInfo>>()
