/*
 * The app's log calls, written to android.util.Log. A call with only a message logs it under the
 * tag "LogUtils".
 */
package com.fenletra.common.utils

import android.util.Log
import com.fenletra.common.AppEnv

object LogUtils {
    private const val DEFAULT_TAG = "LogUtils"

    /** Whether debug-only logs are written: AppEnv's debug flag. */
    fun isDebug(): Boolean = AppEnv.INSTANCE.isDebug

    @JvmStatic
    fun d(msg: String) {
        Log.d(DEFAULT_TAG, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun d(tag: String, msg: String, t: Throwable? = null) {
        Log.d(tag, msg, t)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String, msg: String, t: Throwable? = null) {
        Log.w(tag, msg, t)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: String, t: Throwable? = null) {
        Log.e(tag, msg, t)
    }
}
