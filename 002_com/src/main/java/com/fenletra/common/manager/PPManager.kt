/*
 * Runs a peer-to-peer streaming engine for live HLS playback: it picks a provider, tracker
 * announce URLs and signal servers from remote config and the user's region, builds the engine
 * config, and connects the engine's segment-bypass, statistics and error callbacks to P2pUtils and
 * analytics. globalInit must run first, because it calls AlraVo.init before
 * afterCreateP2PInstance, and every hook goes through AlraVo.getInstance(). hlsInject turns
 * stream info into a proxied play URL through p2pProxy, which also records the stream that
 * PPNetInterceptor reads back through currentLiveStream. Provider, announces and signals are lazy,
 * so they are fixed at first use.
 */
package com.fenletra.common.manager

import android.os.Bundle
import com.alravo.core.hls.HlsInterceptor
import com.alravo.core.p2p.EngineExceptionListener
import com.alravo.core.p2p.P2pConfig
import com.alravo.core.p2p.P2pStatisticsListener
import com.alravo.core.tracking.TrackerZone
import com.alravo.core.utils.EngineException
import com.alravo.core.utils.LogLevel
import com.alravo.sdk.AlraVo
import com.fenletra.common.AppEnv
import com.fenletra.common.http.p2p.PPNetInterceptor
import com.fenletra.common.http.ssl.OkCompat
import com.fenletra.common.model.entity.HlsInjectType
import com.fenletra.common.model.entity.LiveResource
import com.fenletra.common.model.entity.PpProviderConfig
import com.fenletra.common.model.entity.PpSignalPairV2
import com.fenletra.common.model.entity.RBStreamInfo
import com.fenletra.common.model.state.PlayerStreamState
import com.fenletra.common.utils.CommonUtils
import com.fenletra.common.utils.GA
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.P2pUtils
import com.fenletra.common.utils.RBCrypto
import com.fenletra.common.utils.UrlTools
import com.fenletra.data.proto.stream.PBDataStreamOriginalInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.internal.toImmutableMap
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.util.concurrent.TimeUnit

class PPManager : PPNetInterceptor.StreamProvider {
    companion object {
        private const val TAG = "PPManager"
        /**
         * Kotlin's default lazy is synchronized, so every caller shares one PPManager built on
         * first access.
         */
        private val instance = lazy { PPManager() }

        fun getInstance(): PPManager = instance.value
    }

    /**
     * Set only in p2pProxy's finally block, so it tracks the last stream handed to the engine,
     * even when parsing that stream failed.
     */
    private var mCurrentLiveStream: LiveResource? = null
    override fun getCurrentLiveStream(): LiveResource? = mCurrentLiveStream

    /**
     * Both flags are read only in commonConfigBuilder, so a change takes effect only on the next
     * globalInit.
     */
    var ppLog = AppEnv.INSTANCE.isDebug
    var ppEnable = true
    internal var mP2pUtils = P2pUtils()

    /**
     * Picks the first rule that has no conditions, or that has a condition whose appTypes is empty
     * or contains "app". Its provider key is then looked up, falling back to the first provider
     * and then to an empty PpProviderConfig. Because it is lazy, later changes to
     * ParamsManager.p2pConfigV3 are never seen.
     */
    private val currProvider: PpProviderConfig by lazy {
        val p2pConfig = ParamsManager.p2pConfigV3
        val rule = p2pConfig.rules.firstOrNull {
            it.conditions.isEmpty() || it.conditions.any { c -> c.appTypes.isEmpty() || c.appTypes.contains("app") }
        }
        val provider = rule?.provider
        var p = p2pConfig.providers[provider] ?: p2pConfig.providers.values.firstOrNull()
        if (p == null) {
            LogUtils.w(TAG, "currProvider# no provider matched, return empty config")
            p = PpProviderConfig()
        }
        LogUtils.d(TAG, "currProvider# appType=${"app"}, rule=$rule, providerKey=$provider\n$p")
        p
    }

    // Region lookup order: "continent-country", then continent, then "WW".
    private val currAnnounces by lazy {
        val userInfo = GlobalManager.getUserInfoOrDef()
        val continent = userInfo.continent
        val country = userInfo.country
        val p = currProvider
        // For continent "AS" and country "JP", this tries "AS-JP", then "AS", then "WW". If none
        // of them matches, the literal key "WW" is used. The result is a key into p.announces, not
        // a URL.
        val key = p.server.announce["$continent-$country"]
            ?: p.server.announce[continent]
            ?: p.server.announce["WW"]
            ?: "WW"
        val announces = p.announces[key]
        val rt = (announces ?: listOf("https://announce.example/v1")).toList()
        LogUtils.d(TAG, "p2p# currAnnounces# $continent-$country [$key], urls: ${rt.joinToString(", ")} ")
        rt
    }

    // The signal key holds two comma-separated region names: main and backup.
    private val currSignals by lazy {
        val userInfo = GlobalManager.getUserInfoOrDef()
        val continent = userInfo.continent
        val country = userInfo.country
        val p = currProvider
        val key = p.server.signal["$continent-$country"]
            ?: p.server.signal[continent]
            ?: p.server.signal["WW"]
            ?: "SG,DE"
        // Blank pieces are dropped before trimming, so " SG , DE" gives ["SG", "DE"]. Anything
        // other than exactly two names, such as "SG" or "SG,DE,US", falls back to SG and DE.
        val parts = key.split(",").filter { it.isNotBlank() }.map { it.trim() }
        val keys = if (parts.size == 2) parts else listOf("SG", "DE")
        // The main and backup lists fall back to their defaults independently, so a known main
        // region can pair with a default backup list.
        val mainList = (p.signals[keys[0]] ?: listOf("wss://signal-sg-a.example", "wss://signal-sg-b.example")).toList()
        val backupList = (p.signals[keys[1]] ?: listOf("wss://signal-de-a.example", "wss://signal-de-b.example")).toList()

        val rt = PpSignalPairV2(
            mainList = mainList,
            backupList = backupList
        )
        LogUtils.d(TAG, "p2p# currSignals# $continent-$country [$keys], mainList: $mainList, backupList: $backupList ")
        rt
    }

    /**
     * The safe calls mean nothing is registered if no engine instance exists yet, which is why
     * globalInit calls this only after AlraVo.init.
     */
    private fun afterCreateP2PInstance() {
        val p2pConfig = ParamsManager.p2pConfigV3
        val basicConfig = p2pConfig.basicConfig
        AlraVo.getInstance()?.setHlsInterceptor(object : HlsInterceptor() {
            override fun shouldBypassSegment(url: String): Boolean {
                // The three rules are checked in order, and the first match wins. Any exception is
                // logged and counts as no match, so the segment goes to P2P instead of bypassing
                // it.
                fun matchBypassRule(): Boolean {
                    try {
                        if (basicConfig.blackDomains.any { url.contains(it) }) {
                            LogUtils.d(TAG, "shouldBypassSegment case1 #blackDomains => $url")
                            return true
                        }

                        if (basicConfig.appPPSettings.bypassWhenHLSInject && HlsInjectFetcher.couldBeInjected(url)) {
                            LogUtils.d(TAG, "shouldBypassSegment case2 #bypassWhenHLSInject => $url")
                            return true
                        }

                        if (basicConfig.appPPSettings.bypassWhenCSLInject && CdnSmartLinkManager.couldBeCslInjected(url)) {
                            LogUtils.d(TAG, "shouldBypassSegment case3 #bypassWhenCSLInject => $url")
                            return true
                        }

                        LogUtils.d(TAG, "shouldBypassSegment case0 FALSE => $url")
                    } catch (t: Exception) {
                        LogUtils.w(TAG, "shouldBypassSegment failure", t)
                    }
                    return false
                }

                // The finally block reports the outcome even if an Error escapes matchBypassRule.
                // Only segments that are not bypassed are counted as P2P requests before the
                // decision passes to the default behaviour.
                var passed = false
                try {
                    passed = matchBypassRule()
                } finally {
                    mP2pUtils.onPPSegmentPassed(passed)
                }
                if (passed) return true
                mP2pUtils.onPPSegmentRequest(url)
                return super.shouldBypassSegment(url)
            }

        })


        AlraVo.getInstance()?.addP2pStatisticsListener(object : P2pStatisticsListener {
            override fun onHttpDownloaded(bytes: Int) {
                LogUtils.d(TAG, "P2pStatistics #onHttpDownloaded ${bytes}")
                mP2pUtils.onHttpDownloaded(bytes)
            }

            override fun onP2pDownloaded(speed: Int, percent: Int) {
                LogUtils.d(TAG, "P2pStatistics #onP2pDownloaded $speed $percent")
                mP2pUtils.onP2pDownloaded(speed, percent)
            }

            override fun onP2pUploaded(speed: Int, peers: Int) {
                LogUtils.d(TAG, "P2pStatistics #onP2pUploaded $speed $peers")
                mP2pUtils.onP2pUploaded(speed, peers)
            }

            override fun onPeers(peers: List<String>) {
                LogUtils.d(TAG, "P2pStatistics #onPeers ${peers.size}")
                mP2pUtils.onPeers(peers)
            }

            override fun onServerConnected(connected: Boolean) {
                mP2pUtils.onServerConnected(connected)
            }
        })
        AlraVo.getInstance()?.registerExceptionListener(object : EngineExceptionListener {
            // Each handler logs the error, sends an analytics event named after the callback, then
            // passes the exception to FirebaseCrashlytics.getInstance().recordException(e).
            override fun onOtherException(e: EngineException) {
                LogUtils.d(TAG, "onOtherException", e)
                reportPPError("onOtherException")
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            override fun onSchedulerException(e: EngineException) {
                LogUtils.d(TAG, "onSchedulerException", e)
                reportPPError("onSchedulerException")
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            override fun onSignalException(e: EngineException) {
                LogUtils.d(TAG, "onSignalException", e)
                // Only the host of each signal URL goes into the event tag, joined with "--". The
                // full URLs are added separately by reportPPError.
                val main = currSignals.mainList.joinToString("--") { CommonUtils.getDomain(it) }
                val backup = currSignals.backupList.joinToString("--") { CommonUtils.getDomain(it) }
                reportPPError("onSignalException_${main}_${backup}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            override fun onTrackerException(e: EngineException) {
                LogUtils.d(TAG, "onTrackerException", e)
                val announce = currAnnounces.joinToString("--") { CommonUtils.getDomain(it) }
                reportPPError("onTrackerException_${announce}")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        })
    }

    /**
     * Each call builds a new HTTP client and replaces httpClient, so a later cleanConnectionPool
     * acts only on the newest client.
     */
    private fun commonConfigBuilder(): P2pConfig.Builder {
        val p2pConfig = ParamsManager.p2pConfigV3
        LogUtils.d(TAG, "commonConfigBuilder# playlistFiles ${p2pConfig.basicConfig.playlistFiles}")
        LogUtils.d(TAG, "commonConfigBuilder# dashMediaFiles ${p2pConfig.basicConfig.dashMediaFiles}")
        LogUtils.d(TAG, "commonConfigBuilder# segmentFiles ${p2pConfig.basicConfig.segmentFiles}")
        val builder = P2pConfig.Builder()
            .logEnabled(ppLog)
            .logLevel(LogLevel.WARN)
            .trackerZone(TrackerZone.HongKong)
            .downloadTimeout(12 * 1000, TimeUnit.MILLISECONDS)
            .localPortHls(0)
            .localPortDash(0)
            .diskCacheLimit(2 * 1024 * 1024 * 1000L)
            .memoryCacheCountLimit(20)
            .p2pEnabled(ppEnable)
            .withTag(null)
            .maxPeerConnections(20)
            .useHttpRange(true)
            .httpHeadersForDash(null)
            .isSetTopBox(AppEnv.INSTANCE.isTvClient)
            .sharePlaylist(true)
            .useStrictHlsSegmentId(false)
            .logPersistent(false)
            .geoIpPreflight(true)
            .dashMediaFiles(
                p2pConfig.basicConfig.dashMediaFiles
            )
            .startFromSegmentOffset(0)

        reqInterceptor().let {
            httpClient = it
            builder.setOkHttpClient(it)
        }

        return builder
    }
    var httpClient: OkHttpClient? = null

    /**
     * The channel id is pushed into mP2pUtils on every proxied URL, so statistics follow the
     * current channel.
     */
    private fun genChannelId(m3u8 :String) : String {
        val channelId = UrlTools.genChannelIdFromM3u8(m3u8)
        LogUtils.d(TAG, "parseStreamUrl url channelId:${channelId}")
        mP2pUtils.onUpdateChannelId(channelId)
        return channelId
    }

    /**
     * Every event carries the full announce and signal URL lists joined with "--". The version is
     * "3.13.6_" followed by the config version.
     */
    private fun reportPPError(tag: String) {
        val bundle = Bundle()
        val p2pConfig = ParamsManager.p2pConfigV3
        bundle.putString("p_announce", currAnnounces.joinToString("--"))
        bundle.putString("p_signal_main", currSignals.mainList.joinToString("--"))
        bundle.putString("p_signal_backup", currSignals.backupList.joinToString("--"))
        bundle.putString("p_ver", "3.13.6_${p2pConfig.version}")
        bundle.putString("page_tag", tag)
        GA.current()?.reportPPErrorImpl(bundle)
    }

    private fun reqInterceptor(): OkHttpClient {
        val clientBuilder = OkCompat.actions(OkHttpClient.Builder())
        clientBuilder.connectionPool(ConnectionPool(2, 60, TimeUnit.SECONDS))
        clientBuilder.connectTimeout(6, TimeUnit.SECONDS)
        clientBuilder.readTimeout(6, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(6, TimeUnit.SECONDS)
        // The cache lives in "streamCache" under the app cache directory. Because 1024.toLong()
        // binds first, 100 * 1024 * 1024 is computed in Long as 104,857,600.
        clientBuilder.cache(Cache(
            File(ResManager.context.cacheDir, "streamCache"),
            100 * 1024 * 1024.toLong()
        ))
        clientBuilder.addInterceptor(PPNetInterceptor)
        // The header logging interceptor is attached only in debug builds.
        if (AppEnv.INSTANCE.isDebug) {
            val logInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.HEADERS
            }
            clientBuilder.networkInterceptors().add(logInterceptor)
        }
        return clientBuilder.build()
    }

    /**
     * Shared by stopP2p and updateStream, so the three managers' counters restart together with
     * each stream change or stop.
     */
    private fun resetCounters() {
        CdnSmartLinkManager.resetAll()
        HlsInjectFetcher.reset()
        PPNetInterceptor.reset()
    }

    /**
     * Both are read fresh from mP2pUtils on each access.
     */
    val pipData get() = mP2pUtils.getPipData()
    val pipDataEnabled get() = mP2pUtils.getPipDataEnabled()

    fun globalInit() {

        val tag = "p2p#"

        val provider = currProvider
        val p2pConfig = ParamsManager.p2pConfigV3

        LogUtils.d(TAG, "${tag}globalInit# token:${provider.token}, announces: \t $currAnnounces \t signals: $currSignals")
        LogUtils.d(TAG, "$tag globalInit#p2pConfig version:${p2pConfig.version},  basicConfig:\t${p2pConfig.basicConfig}")
        LogUtils.d(TAG, "$tag globalInit#provider \t$provider")
        // The shared builder gets the region-chosen announces and signals before build, then
        // AlraVo.init must come before afterCreateP2PInstance.
        val config = commonConfigBuilder().apply {
            announces(*currAnnounces.toTypedArray())
            signalsConfig(currSignals.mainList, currSignals.backupList)
        }.build()
        AlraVo.init(ResManager.context, provider.token, config)
        afterCreateP2PInstance()
    }

    private fun p2pProxy (reqResource: LiveResource) : LiveResource{
        return p2pProxy(reqResource.url, reqResource.headers)
    }

    private fun p2pProxy (url: String, headers : Map<String, String>) : LiveResource{
        val immutableHeaders = headers.toImmutableMap()
        // Headers go to the engine before parseStreamUrl so the proxied playlist uses them. pipUrl
        // stays null when no engine instance exists. An exception still propagates after the
        // finally block stores the resource.
        return LiveResource(url,  immutableHeaders).also {
            try {
                AlraVo.getInstance()?.setHttpHeadersForHls(immutableHeaders)
                LogUtils.d(TAG, "p2pProxy# $it")
                it.pipUrl = AlraVo.getInstance()?.parseStreamUrl(url, genChannelId(url))
                LogUtils.d(TAG, "p2pProxy# pipUrl ${it.pipUrl}")
            } finally {
                mCurrentLiveStream = it
            }
        }
    }

    private fun viaInjectOriginal(originalInfo: PBDataStreamOriginalInfo): PlayerStreamState? {
        LogUtils.d(TAG, "===> originalInfo# $originalInfo")
        return HlsInjectManager.actionSimpleInject(
            injectType = HlsInjectType.PLAYLIST_SIMPLE_INJECT,
            srcUrl = originalInfo.url,
            srcHeaders = originalInfo.headersMap,
        ).let {
            // A null inject result makes hlsInject fall back to viaRB.
            if (null == it) null else {
                LogUtils.d(TAG, "===> viaInjectOriginal# $it")
                p2pProxy(it).toPlayerStreamState()
            }
        }
    }

    private fun viaRB(url: String, rbSession: String?): PlayerStreamState {
        // The rot47-decoded URL loses its first 8 characters. If the decoded string is shorter
        // than 8 characters, this throws StringIndexOutOfBoundsException.
        val realM3u8 = RBCrypto.rot47(url).substring(8)
        val state = p2pProxy(UrlTools.signPlayUrl(realM3u8, rbSession), HlsInjectManager.calcRBHeaders()).toPlayerStreamState()
        LogUtils.d(TAG, "===> viaRB: $state")
        return state
    }

    fun hlsInject(rbStreamInfo: RBStreamInfo): PlayerStreamState? {
        val stream = rbStreamInfo.pbStreamResp?.stream
        val channelDetail = rbStreamInfo.pbChannelDetailRes?.channel
        val rbSession = rbStreamInfo.rbSession
        val playUrl: String
        val originalInfo: PBDataStreamOriginalInfo
        // The stream URL wins over the channel-detail URL, and originalInfo is always decoded from
        // that same source. The !! holds because a non-blank url implies a non-null owner. Null is
        // returned only when both URLs are blank.
        if (!stream?.url.isNullOrBlank()) {
            playUrl = stream!!.url
            originalInfo = RBCrypto.decodeOriginalInfo(stream.originalInfo)
        } else if (!channelDetail?.url.isNullOrBlank()) {
            playUrl = channelDetail!!.url
            originalInfo = RBCrypto.decodeOriginalInfo(channelDetail.originalInfo)
        } else {
            return null
        }
        return viaInjectOriginal(originalInfo) ?: viaRB(playUrl, rbSession)
    }

    fun stopP2p() {
        // Stopping the engine and resetting the counters run in one block, in that order.
        GlobalScope.launch(Dispatchers.IO) {
            AlraVo.getInstance()?.stopP2p()
            resetCounters()
        }
    }

    fun updateOnlineTime() {
        mP2pUtils.updateOnlineTime()
    }

    fun onClickSwitch() {
        mP2pUtils.onClickSwitch()
    }

    /**
     * Called through the StreamProvider interface and recorded as a CDN segment request. Bypass
     * decisions in shouldBypassSegment are counted separately.
     */
    override fun onSegmentRequest(reqSegment: LiveResource) {
        mP2pUtils.onCdnSegmentRequest(reqSegment)
    }

    fun closeP2pSwitch() {
        mP2pUtils.closeP2pSwitch()
    }

    fun destroyP2p() {
        AlraVo.destroy()
    }

    /**
     * Works on the client saved by commonConfigBuilder, so it does nothing before globalInit. Any
     * failure is logged and swallowed.
     */
    fun cleanConnectionPool() {
        try {
            httpClient?.connectionPool?.evictAll()
        } catch (e: Throwable) {
            LogUtils.e("cleanConnectionPool#PP", "cleanConnectionPool failed", e)
        }
    }

    fun updateStream(value: String) {
        // Counters are reset before the new value reaches mP2pUtils, so they start from zero for
        // the new stream.
        resetCounters()
        mP2pUtils.updateStream(value)
    }

    /**
     * Reads the lazy announces and signals, so the first call also fixes them if globalInit has
     * not run.
     */
    val pPSettingsInfo: String get() {
        return "Ver: 3.13.6__${ParamsManager.p2pConfigV3.version} \t Announce: ${currAnnounces.joinToString(", ")} \t Signal: $currSignals \t "
    }

}
