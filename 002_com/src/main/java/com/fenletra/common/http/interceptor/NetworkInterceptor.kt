/*
 * Rewrites each outgoing request so that the user-agent, the origin and every header from
 * HlsInjectManager.calcRBHeaders replace what the caller set, logs the final URL and headers, and
 * hands the rebuilt request to Sw2NetManager rather than proceeding on the chain.
 */
package com.fenletra.common.http.interceptor

import com.fenletra.common.manager.HlsInjectManager
import com.fenletra.common.manager.Sw2NetManager
import com.fenletra.common.utils.AppUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.Strings
import okhttp3.Interceptor
import okhttp3.Response

class NetworkInterceptor : AbsOkInterceptor() {

    override fun interceptImpl(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // user-agent
        builder
            .removeHeader("user-agent")
            .header("user-agent", AppUtils.rbUA())
        // origin
        val origin = "https://www.streamsite.example"
        builder
            .removeHeader("origin")
            .header("origin", origin)
        // These run after user-agent and origin, so a matching key from calcRBHeaders overrides
        // them; removeHeader first drops every earlier value, leaving one.
        HlsInjectManager.calcRBHeaders().forEach { (key, value) ->
            builder
                .removeHeader(key)
                .header(key, value)
        }
        val req = builder.build()
        LogUtils.d(TAG, "====> ${req.url}\nAPI headers:\n${Strings.toString(req.headers)}")
        return Sw2NetManager.request(chain, req)
    }

    companion object {
        private const val TAG = "rbnet"
    }
}
