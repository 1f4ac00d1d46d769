/*
 * Screen size in pixels.
 */
package com.fenletra.common.utils

import android.content.Context

object DimesUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
