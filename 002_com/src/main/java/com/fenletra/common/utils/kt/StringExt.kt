/*
 * String helpers for Kotlin callers.
 */
package com.fenletra.common.utils.kt

import java.util.regex.Pattern

/** How many times the pattern occurs in the text (for example #EXTINF lines in a playlist). */
fun String.countContains(pattern: Pattern): Int {
    val matcher = pattern.matcher(this)
    var count = 0
    while (matcher.find()) count++
    return count
}
