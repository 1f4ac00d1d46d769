/*
 * App and device facts for headers and reports.
 */
package com.fenletra.common.utils

import android.os.Build
import com.fenletra.common.AppEnv
import com.fenletra.common.manager.ResManager
import java.util.Locale
import java.util.TimeZone

object AppUtils {
    val appVersion: String
        get() = "${AppEnv.INSTANCE.getVERSION_NAME()}(${AppEnv.INSTANCE.getVERSION_CODE()})"
    val deviceBrand: String
        get() = Build.BRAND
    val systemModel: String
        get() = Build.MODEL
    val CPUAbi: String
        get() = Build.SUPPORTED_ABIS.firstOrNull() ?: ""
    val timeZone: String
        get() = TimeZone.getDefault().id
    val systemLanguage: String
        get() = Locale.getDefault().toLanguageTag()

    /** The app's label from the manifest. */
    fun getAppName(): String = ResManager.context.applicationInfo.loadLabel(ResManager.context.packageManager).toString()

    /** The user-agent the app's own API and stream requests carry. */
    @JvmStatic
    fun rbUA(): String {
        val env = AppEnv.INSTANCE
        return "${env.getAPPLICATION_ID()}/${env.getVERSION_NAME()} (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) ${env.deviceType}/${env.getDIGIT()}"
    }
}
