/*
 * Process-wide key/value settings kept in memory only (lost when the process ends), for short-lived
 * marks such as Sw2NetManager's expiry times.
 */
package com.fenletra.common.utils

import java.util.concurrent.ConcurrentHashMap

object MemConfig {
    private val values = ConcurrentHashMap<String, String>()

    fun get(key: String, def: String): String = values[key] ?: def

    fun getLong(key: String, def: Long): Long = values[key]?.toLongOrNull() ?: def

    fun set(key: String, value: String) {
        values[key] = value
    }

    fun remove(key: String) {
        values.remove(key)
    }
}
