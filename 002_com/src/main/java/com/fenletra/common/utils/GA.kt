/*
 * Sends Firebase Analytics events. Each report method fills a Bundle with its own fields and hands
 * it to postEvent, which prefixes the event name with AppEnv.INSTANCE.deviceType, adds shared version,
 * device and user-location fields, logs the event and sends it. Instances come from create, and
 * current() fetches the one held by the current BaseActivity.
 */
package com.fenletra.common.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenletra.common.AppEnv
import com.fenletra.common.base.BaseActivity
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.manager.ParamsManager

class GA private constructor(context: Context) {
    /**
     * The FirebaseAnalytics instance is obtained once per GA, from the context given to create.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)


    private fun postEvent(event: String, params: Bundle) {
        // The event name is deviceType, two underscores, then the event; for example, deviceType
        // "tv" and "a_keep_alive" give "tv__a_keep_alive".
        val appEvent = AppEnv.INSTANCE.deviceType.plus("__").plus(event)
        // The shared fields are written into the caller's Bundle, so a bundle passed to
        // reportPPErrorImpl also gains them, and any caller keys with the same names are
        // overwritten.
        params.apply {
            putString("app_version", AppUtils.appVersion)
            putString("m_device_type", AppEnv.INSTANCE.deviceType)
            putString("m_device_brand", AppUtils.deviceBrand);
            putString("m_sys_model", AppUtils.systemModel);
            putString("m_cpu_abi", AppUtils.CPUAbi);
            putString("m_timezone", AppUtils.timeZone);
            putString("m_sys_lang", AppUtils.systemLanguage);
            putString("m_continent", GlobalManager.getUserInfoOrDef().continent);
            putString("m_country", GlobalManager.getUserInfoOrDef().country);
        }

        LogUtils.d(TAG, "postEvent=> $appEvent\t$params")

        mFirebaseAnalytics.logEvent(appEvent, params)
    }

    fun reportAppAlive(pageTag: String?) {
        // Nothing is sent when Strings.isEmpty reports pageTag as empty.
        if (Strings.isEmpty(pageTag)) {
            return
        }
        val params = Bundle().apply {
            putString("page_tag", pageTag)
        }
        postEvent("a_keep_alive", params)
    }

    fun reportCSLSegment(isSuccess: Boolean, contentLength: Long = 0) {
        // This report takes deviceType from ParamsManager's CSL config, while the HLS report below
        // always sends "Android". contentLength defaults to 0 in both.
        val deviceType = ParamsManager.getCSLConfig().deviceType
        val continent = GlobalManager.getUserInfoOrDef().continent
        val params = Bundle().apply {
            putString("r_deviceType", deviceType)
            putString("r_continent", continent)
            putString("r_isSuccess", isSuccess.toString())
            putLong("r_contentLength", contentLength)
        }
        postEvent("cdn_smart_link", params)
    }

    fun reportHlsInjectSegment(isSuccess: Boolean, contentLength: Long = 0) {
        val deviceType = "Android";
        val continent = GlobalManager.getUserInfoOrDef().continent
        val params = Bundle().apply {
            putString("r_deviceType", deviceType)
            putString("r_continent", continent)
            putString("r_isSuccess", isSuccess.toString())
            putLong("r_contentLength", contentLength)
        }
        postEvent("hls_inject", params)
    }

    fun reportPlayerAuthErrorImpl(httpCode: Int, message: String, referer: String, ua: String) {
        val params = Bundle().apply {
            putString("m_http_code", httpCode.toString())
            putString("m_referer", referer)
            putString("m_ua", ua)
            putString("m_message", message)
        }
        postEvent("player_auth_error", params)
    }

    public fun reportPPErrorImpl(params: Bundle){
        postEvent("pp_error", params)
    }

    companion object {
        private const val TAG = "GAReport"

        fun create(context: Context): GA {
            return GA(context)
        }

        fun current(): GA? {
            // Returns the mGA of the current activity read as a BaseActivity, or null when no
            // activity is current.
            return (AppManager.currentActivity() as BaseActivity?)?.mGA
        }
    }
}
