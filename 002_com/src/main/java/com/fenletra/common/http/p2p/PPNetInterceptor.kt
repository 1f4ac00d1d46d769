/*
 * Intercepts HLS media requests: each segment request is offered first to HLS injection and then
 * to CDN smart-link injection, and the first response either returns is used as is. Segments
 * neither handles, and all playlists, are sent on with headers merged from the request and the
 * current live stream. Playlist responses get a start offset added when it is missing, and segment
 * responses of unknown length get a rebuilt body. Any other response is checked for auth error
 * codes, which are rate limited and reported off the calling thread. Counters kept across requests
 * give the share of segments that fell back.
 */
package com.fenletra.common.http.p2p

import com.fenletra.common.AppEnv
import com.fenletra.common.http.interceptor.AbsOkInterceptor
import com.fenletra.common.manager.CdnSmartLinkManager
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.manager.HlsInjectFetcher
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.PlayerManager
import com.fenletra.common.manager.Sw2NetManager
import com.fenletra.common.model.entity.LiveResource
import com.fenletra.common.model.event.AuthErrorEvent
import com.fenletra.common.utils.CommonUtils
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.HttpUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.UrlTools
import com.fenletra.common.utils.kt.countContains
import com.fenletra.common.utils.ratelimiter.CounterRateLimiter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.greenrobot.eventbus.EventBus
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.math.roundToInt

object PPNetInterceptor : AbsOkInterceptor() {
    private const val TAG = "ppnet"
    private val IS_DEBUG = AppEnv.INSTANCE.isDebug()
    private val streamProvider: StreamProvider by lazy { PPManager.getInstance() }

    /**
     * Incremented for every non-playlist request in actionIntercept; reset sets both counters back
     * to zero.
     */
    var segCounter = 0L
    /**
     * Counts segments that neither injector handled, so fallbackSegCounter is never greater than
     * segCounter.
     */
    var fallbackSegCounter = 0L

    fun ppNetSimpleInfo(): String {
        // The zero check matters because 0 * 100.0 / 0 is NaN, and roundToInt throws on NaN; with
        // 3 fallbacks out of 12 segments the result is 25.
        val rbP2pP = if (segCounter == 0L) 0 else (fallbackSegCounter * 100.0 / segCounter).roundToInt()
        return "\n# ppNet:  fallbackSegCounter: $fallbackSegCounter/${segCounter}=${rbP2pP}% \t "
    }

    @Synchronized
    fun reset() {
        segCounter = 0
        fallbackSegCounter = 0
    }

    private var authErrorLimiter = CounterRateLimiter(10L, TimeUnit.SECONDS, 1) // 10s最多1次

    override fun interceptImpl(chain: Interceptor.Chain): Response {
        return actionIntercept(chain)
    }

    /** 接管策略：HLS注入、CSL注入、PPmsg上报 */
    private fun actionIntercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val oriUrl = req.url.toString()
        val isPlaylistUrl = UrlTools.isPlaylistFile(req.url.encodedPath)
        val builder = req.newBuilder()
        val reqHeaders = fixReqHeaders(req)
        // Playlists skip both injectors and are not counted.
        if (!isPlaylistUrl) {
            synchronized(this) { segCounter++ }
            HlsInjectFetcher.hlsInject(chain, oriUrl, reqHeaders)?.apply {
                streamProvider.onSegmentRequest(LiveResource(request.url.toString(), reqHeaders))
                // This return exits actionIntercept, and the segment is reported under the URL of
                // the injected response's request, which may differ from oriUrl.
                return this
            }
            CdnSmartLinkManager.cslInject(chain, oriUrl, reqHeaders)?.apply {
                streamProvider.onSegmentRequest(LiveResource(request.url.toString(), reqHeaders))
                return this
            }
            streamProvider.onSegmentRequest(LiveResource(oriUrl, reqHeaders))
            synchronized(this) { fallbackSegCounter++ }
            LogUtils.d(TAG, "[fallback] $fallbackSegCounter segment => $oriUrl")
        }
        // 复写请求头信息
        builder.headers(reqHeaders.toHeaders())
        val newReq = builder.build()
        LogUtils.d(
            TAG,
            "====> ${newReq.url}, ORI:[${if (oriUrl === newReq.url.toString()) "" else oriUrl}]"
        )
        LogUtils.d(TAG, "headers ${newReq.headers}")
        return handleMediaRsp(chain, newReq)
    }

    /** PP会用到 */
    interface StreamProvider {
        /** PP回调当前有效直播流 */
        fun onSegmentRequest(liveResource: LiveResource)

        /** 提供当前直播流 */
        fun getCurrentLiveStream(): LiveResource?
    }

    /** 修复当前请求头信息，过滤大小写 */
    private fun fixReqHeaders(req: Request): Map<String, String> {
        // The case-insensitive order makes "User-Agent" and "user-agent" one key, so the later
        // putAll of live-stream headers overrides request headers whatever their case.
        val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        headers.putAll(req.headers.toMap())
        streamProvider.getCurrentLiveStream()?. let {
            headers.putAll(it.headers)
        }
        return headers
    }

    /** 媒体请求收到的返回结果 */
    private fun handleMediaRsp(chain: Interceptor.Chain, req: Request): Response {
        // .ts等处理
        val startTime = System.currentTimeMillis()
        val url = req.url.encodedPath
        val isPlaylistUrl = UrlTools.isPlaylistFile(url)
        // Playlists go through Sw2NetManager, while other media proceed on the chain; both with
        // the rewritten request.
        var rsp = if (isPlaylistUrl) {
            Sw2NetManager.request(chain, req) // m3u8走S2
        } else {
            chain.proceed(req) // .ts直接吐走
        }
        val rspCode = rsp.code
        // Only a 200 for a playlist or segment URL is processed; any other code, and a 200 for a
        // URL of neither kind, goes to handleAuthError, which ignores codes outside its lists.
        if (rspCode == 200 && isPlaylistUrl) {
            // M3u8 数据放到外部处理
            rsp = injectM3u8(rsp)
        } else if (rspCode == 200 && UrlTools.isSegmentFile(url)) {
            // seg: 正常的、封坑的
            rsp = fixSegment(rsp, rspCode, req, startTime)
        } else {
            // err:others
            LogUtils.d(TAG, "<==== MediaRsp-others [$rspCode]  ${req.url}")
            handleAuthError(rspCode, rsp.headers, rsp)
        }
        return rsp
    }

    /** 注入m3u8，兜底seek `#EXT-X-START` */
    private fun injectM3u8(rsp: Response): Response {
        LogUtils.d(TAG, "<==== MediaRsp-m3u8 [${rsp.code}]  ${rsp.request.url}")
        val body = rsp.body!!
        // string() consumes the body, so the response must be rebuilt with the new text before it
        // is returned.
        val bodyStr = body.string()
        val segCount = bodyStr.countContains(Pattern.compile("#EXTINF"))

        // A media playlist "#EXTM3U\n#EXTINF:..." with no start tag becomes
        // "#EXTM3U\n#EXT-X-START:TIME-OFFSET=9\n#EXTINF:..."; a playlist without #EXTINF, or whose
        // first line does not end in a bare "\n", is left unchanged.
        val nbstr = if (bodyStr.contains("#EXTINF") && !bodyStr.contains("#EXT-X-START")) {
            bodyStr.replace("#EXTM3U\n", "#EXTM3U\n#EXT-X-START:TIME-OFFSET=9\n")
        } else {
            bodyStr
        }
        LogUtils.d(TAG, "<==== segCount:[$segCount], body-m3u8 [$nbstr\n======>")
        return rsp.newBuilder().body(nbstr.toResponseBody(body.contentType())).build()
    }

    private fun fixSegment(rsp: Response, rspCode: Int, req: Request, startTime: Long): Response {
        // A missing body is treated like an unknown length, and both lead to the rebuild branch.
        val cl = rsp.body?.contentLength() ?: -1L
        val cache = HttpUtils.run { rsp.getCdnCacheStatus() }
        if (cl != -1L) {
            // body含有CL长度，正常吐走
            LogUtils.d(TAG, "<==== MediaRsp-normal-seg [$rspCode] [$cache]  ${req.url}")
        } else {
            // 无Content-Length时重建body
            val newBody = rsp.body!!.bytes().toResponseBody(rsp.body!!.contentType())
            val costTime = System.currentTimeMillis() - startTime
            LogUtils.d(
                TAG,
                "<==== MediaRsp-fix-seg [$rspCode] ${costTime}ms " +
                        "--> ${newBody.contentType()}, ${newBody.contentLength()}, ${req.url} "
            )
            return rsp.newBuilder().body(newBody).build()
        }
        return rsp
    }

    private fun handleAuthError(code: Int, headers: Headers, rsp: Response) {
        val url = rsp.request.url.toString()
        val authErrCodes = mutableListOf(401, 403, 482, 451, 452, 461, 462, 471, 472, 473, 493)
        // Every code from 450 to 499 passes, so of the listed codes only 401 and 403 add anything;
        // 404 returns here while 460 continues.
        if (code !in authErrCodes && code !in 450..499) return
        // While the limiter reports limited, the error is neither logged nor reported.
        if (authErrorLimiter.rateLimited()) return
        var message = headers["rb-message"] ?: "unknown auth error"
        val reqHeaders = rsp.request.headers
        val pageReferer = CommonUtils.getDomain(reqHeaders["referer"])
        val cdnName = rsp.headers["Tx-V"] ?: "n-cdnv"
        val fixedRbSession = rsp.headers["rb-session"]
        val ua = reqHeaders["user-agent"] ?: "no-ua"
        // Debug builds replace the message for listed codes, giving for example "403 | n-cdnv |
        // <body> | no-ua | <referer domain>".
        if (IS_DEBUG && code in authErrCodes) {
            message = "$code | $cdnName | ${rsp.peekBody(Long.MAX_VALUE).string()}"
            message += " | $ua"
            message += " | $pageReferer"
        }
        LogUtils.d(TAG, "<==== handleAuthError [$code] url: [$url], reqHeaders: [$reqHeaders]")
        LogUtils.d(TAG, "<==== handleAuthError message: [$message], fixedRbSession:[$fixedRbSession]")
        // The session update runs on the interceptor thread, before the response is returned.
        if (!fixedRbSession.isNullOrEmpty()) PlayerManager.onUpdateFixedRbSession(fixedRbSession)
        // The refresh, the event and the report run one after another on the IO dispatcher, so the
        // interceptor returns without waiting for any of them.
        GlobalScope.launch(Dispatchers.IO) {
            GlobalManager.refreshGlobalInfo()
            EventBus.getDefault().post(AuthErrorEvent(code, message)) // 触发登录状态检测
            GA.current()?.reportPlayerAuthErrorImpl(code, message, pageReferer, ua) // 上报鉴权失败错误
        }
    }

}
