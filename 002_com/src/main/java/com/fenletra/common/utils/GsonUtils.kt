/*
 * One shared Gson for the app's JSON.
 */
package com.fenletra.common.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object GsonUtils {
    val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? = if (json.isNullOrEmpty()) null else gson.fromJson(json, cls)

    @JvmStatic
    fun fromJsonToMap(json: String?): Map<String, Any?>? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
}
