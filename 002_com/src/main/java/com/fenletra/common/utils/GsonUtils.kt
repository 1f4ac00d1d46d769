/*
 * One shared Gson for the app's JSON.
 */
package com.fenletra.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

object GsonUtils {
    val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, cls: Class<T>): T? = if (json.isNullOrEmpty()) null else gson.fromJson(json, cls)

    /** Numbers stay as sent (1 stays 1, not 1.0), so that toJson writes them back unchanged. */
    private val mapGson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create()

    @JvmStatic
    fun fromJsonToMap(json: String?): Map<String, Any?>? =
        if (json.isNullOrEmpty()) null else mapGson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)
}
