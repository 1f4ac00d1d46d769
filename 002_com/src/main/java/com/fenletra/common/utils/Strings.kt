/*
 * Null-safe string helpers used across the app.
 */
package com.fenletra.common.utils

object Strings {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.length == 0

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    @JvmStatic
    fun isEquals(a: String?, b: String?): Boolean = a == b

    /** Text of any value for logs; null becomes "null". */
    @JvmStatic
    fun toString(value: Any?): String = value.toString()
}
