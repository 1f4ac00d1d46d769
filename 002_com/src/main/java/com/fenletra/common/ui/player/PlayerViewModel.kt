/*
 * The match screens' data (phone and TV PlayerActivity), through MatchRepository on the DATA_API host.
 * init loads the match detail: matchData gets LOADING, then LOAD_SUCCESS with the detail or LOAD_FAIL with the
 * server's message; the stream groups (phone) and the flat stream list (TV) follow, the first stream becomes
 * currentStream and the player shows its play button (initStatus). onPlayFirst, onChangeStream and onReloadStream
 * ask the stream's detail and hand it to PPManager.hlsInject, whose PlayerStreamState the player plays; a stream
 * without a play URL gives a hint instead.
 */
package com.fenletra.common.ui.player

import androidx.lifecycle.MutableLiveData
import com.fenletra.common.base.BaseViewModel
import com.fenletra.common.http.ApiConfig
import com.fenletra.common.R
import com.fenletra.common.manager.PPManager
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.manager.ResManager
import com.fenletra.common.model.entity.RBStreamInfo
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.model.state.BaseState
import com.fenletra.common.model.state.MatchDetailState
import com.fenletra.common.model.state.PlayerStreamState
import com.fenletra.common.model.state.StreamGroupState
import com.fenletra.common.model.state.StreamState
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.common.repository.impl.MatchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class PlayerViewModel : BaseViewModel() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val repository by lazy {
        MatchRepository(ApiConfig.createApi(DataAPI::class.java), ApiConfig.createApi(LiveAPI::class.java))
    }
    private var streamJob: Job? = null

    var mMatchId = 0L
    var mSportType: PBSportType = PBSportType.ST_FOOTBALL

    val matchData = MutableLiveData<BaseState<MatchDetailState>>()
    val streamGroupData = MutableLiveData<List<StreamGroupState>>()
    val streamListData = MutableLiveData<List<StreamState>>()
    val currentStream = MutableLiveData<StreamState>()
    val playerStreamState = MutableLiveData<PlayerStreamState>()
    /** The detail again on each refresh (swipe, or back to detail mode), without the loading states of matchData. */
    val matchStatusData = MutableLiveData<MatchDetailState>()
    /** The web tab urls of the phone player, one per tab page. */
    val tabState = MutableLiveData<List<String>>()

    /** An unknown sport number (null) keeps the last sport type. */
    fun init(matchId: Long, sportType: PBSportType?) {
        mMatchId = matchId
        if (sportType != null) mSportType = sportType
        onRequestData()
    }

    fun onRequestData() {
        matchData.postValue(BaseState(LoadStatus.LOADING))
        scope.launch {
            repository.getMatchDetail(mSportType.number, mMatchId).collect { model ->
                val detail = model.data
                if (!model.success || detail == null) {
                    matchData.postValue(BaseState(LoadStatus.LOAD_FAIL, message = model.message))
                    return@collect
                }
                matchData.postValue(BaseState(LoadStatus.LOAD_SUCCESS, detail))
                tabState.postValue(tabUrls(detail))
                streamGroupData.postValue(detail.streamGroups)
                val streams = detail.streamGroups.flatMap { it.streams }
                streamListData.postValue(streams)
                streams.firstOrNull()?.let {
                    currentStream.postValue(it)
                    playerStreamState.postValue(PlayerStreamState(initStatus = true))
                }
            }
        }
    }

    /** Asks the detail again; the stream groups are replaced only while no video plays. */
    @JvmOverloads
    fun onRefresh(isPlaying: Boolean = false) {
        scope.launch {
            repository.getMatchDetail(mSportType.number, mMatchId).collect { model ->
                val detail = model.data ?: return@collect
                matchStatusData.postValue(detail)
                if (!isPlaying) streamGroupData.postValue(detail.streamGroups)
            }
        }
    }

    /** The player's state (GSY's codes): an error (7) shows the error hint in place of the video. */
    fun updatePlayState(state: Int) {
        if (state == 7) playerStreamState.postValue(PlayerStreamState(hint = ResManager.context.getString(R.string.error_tips)))
    }

    fun onPlayFirst() {
        (currentStream.value ?: streamListData.value?.firstOrNull())?.let { onChangeStream(it) }
    }

    fun onChangeStream(stream: StreamState) {
        currentStream.postValue(stream)
        playStream(stream)
    }

    fun onReloadStream() {
        currentStream.value?.let { playStream(it) }
    }

    private fun playStream(stream: StreamState) {
        streamJob?.cancel()
        playerStreamState.postValue(PlayerStreamState(loading = true))
        streamJob = scope.launch {
            repository.getStreamDetail(mMatchId, stream.streamId).collect { model ->
                val state = if (model.success) PPManager.getInstance().hlsInject(RBStreamInfo(model.data)) else null
                playerStreamState.postValue(state ?: PlayerStreamState(hint = model.message ?: stream.name))
            }
        }
    }

    /** The match's overview page on the web host, as App's preload path names it (football-3708470/overview.html). */
    private fun tabUrls(detail: MatchDetailState): List<String> {
        val sport = (PBSportType.forNumber(detail.sportType) ?: mSportType).name.removePrefix("ST_").lowercase()
        return listOf(ParamsManager.getWvHost() + "/app-embbed/match/" + sport + "-" + detail.matchId + "/overview.html")
    }

    override fun clear() {
        scope.coroutineContext.cancelChildren()
    }

    override fun onCleared() {
        scope.coroutineContext.cancelChildren()
    }
}
