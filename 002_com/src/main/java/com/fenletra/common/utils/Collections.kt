/*
 * Null-safe collection checks.
 */
package com.fenletra.common.utils

object Collections {
    @JvmStatic
    fun isEmpty(c: Collection<*>?): Boolean = c == null || c.isEmpty()
}
