/*
 * Converts between JSON arrays and LibFileEntity lists with Gson.
 */
package app.model.resource

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun parseLibFileEntities(jstr: String): List<LibFileEntity> {
    // Any parse exception yields an empty list, and so does a null result, such as the JSON
    // literal null.
    return runCatching {
        Gson().fromJson<List<LibFileEntity>>(
            jstr,
            object : TypeToken<List<LibFileEntity>>() {}.type
        )
    }.getOrNull() ?: emptyList()
}

fun List<LibFileEntity>.toJsonString(): String {
    return Gson().toJson(this)
}
