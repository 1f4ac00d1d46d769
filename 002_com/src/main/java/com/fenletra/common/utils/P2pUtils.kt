/*
 * The P2P statistics of the current stream, for the hidden statistics bar of the player: the engine's
 * download, upload and peer figures, the segments it took or left to HTTP, the segments the CDN
 * served, and the online time. onClickSwitch shows or hides the bar; while shown, updateOnlineTime
 * (once a second) posts the text, with the request layers' own summaries.
 */
package com.fenletra.common.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenletra.common.http.p2p.PPNetInterceptor
import com.fenletra.common.manager.CdnSmartLinkManager
import com.fenletra.common.manager.HlsInjectFetcher
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.Sw2NetManager
import com.fenletra.common.model.entity.LiveResource

class P2pUtils {
    private val pipData = MutableLiveData<String>()
    private val pipDataEnabled = MutableLiveData(false)

    private var stream = ""
    private var channelId = ""
    private var onlineSeconds = 0L
    private var httpBytes = 0L
    private var p2pSpeed = 0
    private var p2pPercent = 0
    private var uploadSpeed = 0
    private var uploadPeers = 0
    private var peers = 0
    private var serverConnected = false
    private var ppSegments = 0L
    private var ppBypassed = 0L
    private var cdnSegments = 0L

    fun getPipData(): LiveData<String> = pipData

    fun getPipDataEnabled(): LiveData<Boolean> = pipDataEnabled

    fun onClickSwitch() {
        pipDataEnabled.postValue(pipDataEnabled.value != true)
    }

    fun closeP2pSwitch() {
        pipDataEnabled.postValue(false)
    }

    fun updateStream(value: String) {
        stream = value
        onlineSeconds = 0
        httpBytes = 0
        ppSegments = 0
        ppBypassed = 0
        cdnSegments = 0
    }

    fun onUpdateChannelId(id: String) {
        channelId = id
    }

    /** passed: the segment is left to HTTP. */
    fun onPPSegmentPassed(passed: Boolean) {
        if (passed) ppBypassed++
    }

    fun onPPSegmentRequest(url: String) {
        ppSegments++
    }

    fun onCdnSegmentRequest(resource: LiveResource) {
        cdnSegments++
    }

    fun onHttpDownloaded(bytes: Int) {
        httpBytes += bytes
    }

    fun onP2pDownloaded(speed: Int, percent: Int) {
        p2pSpeed = speed
        p2pPercent = percent
    }

    fun onP2pUploaded(speed: Int, peers: Int) {
        uploadSpeed = speed
        uploadPeers = peers
    }

    fun onPeers(peers: List<String>) {
        this.peers = peers.size
    }

    fun onServerConnected(connected: Boolean) {
        serverConnected = connected
    }

    fun updateOnlineTime() {
        onlineSeconds++
        if (pipDataEnabled.value != true) return
        pipData.postValue(
            "# P2P: server ${if (serverConnected) "on" else "off"}, peers $peers, down ${p2pSpeed}KB/s ($p2pPercent%), " +
                "up ${uploadSpeed}KB/s to $uploadPeers, http ${httpBytes / 1024}KB, segments $ppSegments/$ppBypassed bypassed, " +
                "cdn $cdnSegments, online ${onlineSeconds}s, channel $channelId \t " +
                PPNetInterceptor.ppNetSimpleInfo() + HlsInjectFetcher.hlsInjectSimpleInfo() +
                CdnSmartLinkManager.cslSimpleInfo() + Sw2NetManager.sw2SimpleInfo() +
                "\n# " + PPManager.getInstance().pPSettingsInfo + "\n# stream: " + stream
        )
    }
}
