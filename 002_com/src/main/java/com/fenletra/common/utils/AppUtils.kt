/*
 * App and device facts for headers and reports.
 */
package com.fenletra.common.utils

import android.os.Build
import com.fenletra.common.AppEnv

object AppUtils {
    /** The user-agent the app's own API and stream requests carry. */
    @JvmStatic
    fun rbUA(): String {
        val env = AppEnv.INSTANCE
        return "${env.getAPPLICATION_ID()}/${env.getVERSION_NAME()} (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) ${env.deviceType}/${env.getDIGIT()}"
    }
}
