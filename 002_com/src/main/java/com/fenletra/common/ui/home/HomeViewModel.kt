/*
 * The home screens' match list. The chosen sport's matches come from the DATA_API host through MatchRepository
 * (ST_UNDEFINED: the live matches of every sport); the status filter narrows them here. The live count comes
 * from the host's match count, and favourite match ids are kept in SPUtils.
 */
package com.fenletra.common.ui.home

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenletra.common.base.BaseViewModel
import com.fenletra.common.http.ApiConfig
import com.fenletra.common.model.enums.HomeFilter
import com.fenletra.common.model.enums.Language
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.model.state.BaseState
import com.fenletra.common.model.state.HomeMatchState
import com.fenletra.common.proto.common.PBMatchStatus
import com.fenletra.common.proto.common.PBSportType
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.common.repository.impl.MatchRepository
import com.fenletra.common.utils.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class HomeViewModel : BaseViewModel() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val repository by lazy {
        MatchRepository(ApiConfig.createApi(DataAPI::class.java), ApiConfig.createApi(LiveAPI::class.java))
    }
    private var loadJob: Job? = null
    private var matches: List<HomeMatchState> = emptyList()

    val matchData = MutableLiveData<BaseState<List<HomeMatchState>>>()
    val mSportData = MutableLiveData<PBSportType>()
    val mFilterData = MutableLiveData(HomeFilter.ALL)
    val mLiveCount = MutableLiveData<Int>()
    /** Each sport with matches and its match count (the more-sports dialog). */
    val tabData = MutableLiveData<List<Pair<PBSportType, Int>>>()

    /** The favourites' store; the screen sets it before the first load. */
    var context: Context? = null

    val sportType: PBSportType get() = mSportData.value ?: PBSportType.ST_UNDEFINED

    fun initHomeTab() {
        scope.launch {
            repository.getMatchCount().catch { }.collect { response ->
                response.body()?.let {
                    val json = JSONObject(it)
                    mLiveCount.postValue(json.optInt("live"))
                    val counts = json.optJSONObject("counts") ?: JSONObject()
                    tabData.postValue(counts.keys().asSequence().mapNotNull { key ->
                        PBSportType.forNumber(key.toInt())?.let { type -> type to counts.getInt(key) }
                    }.toList())
                }
            }
        }
    }

    fun onChangeSport(type: PBSportType) {
        mSportData.value = type
        // the sport's observer drops the count from the live label; the last count goes back on it
        mLiveCount.value?.let { mLiveCount.value = it }
        onRefresh()
    }

    fun changeFilter(filter: HomeFilter) {
        mFilterData.value = filter
        matchData.value = BaseState(LoadStatus.LOAD_SUCCESS, filtered())
    }

    fun onRefresh() {
        initHomeTab()
        loadJob?.cancel()
        matchData.value = BaseState(LoadStatus.LOADING, matches)
        val type = sportType
        loadJob = scope.launch {
            repository.getMatchList(type.number)
                .catch { matchData.postValue(BaseState(LoadStatus.LOAD_FAIL, emptyList(), it.message)) }
                .collect { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) {
                        matchData.postValue(BaseState(LoadStatus.LOAD_FAIL, emptyList(), response.message()))
                    } else {
                        matches = parse(JSONObject(body).getJSONArray("matches"))
                        matchData.postValue(BaseState(LoadStatus.LOAD_SUCCESS, filtered()))
                    }
                }
        }
    }

    /** Posts the list and the live count again, so that their labels follow the new language. */
    fun changeLanguage(language: Language) {
        matchData.value?.let { matchData.postValue(it) }
        mLiveCount.value?.let { mLiveCount.postValue(it) }
    }

    /** Marks the match a favourite and keeps its id. */
    fun addFavorite(match: HomeMatchState) {
        match.favorite = true
        updateFavoriteStatus(match.favoriteId, true)
    }

    /** Keeps a match id among the favourites, or drops it. */
    fun updateFavoriteStatus(id: String, favorite: Boolean) {
        val ids = if (favorite) favorites() + id else favorites() - id
        context?.let { SPUtils.putString(it, FAVORITES, ids.joinToString(",")) }
    }

    private fun favorites(): Set<String> =
        context?.let { SPUtils.getString(it, FAVORITES).split(',').filter { id -> id.isNotEmpty() }.toSet() } ?: emptySet()

    private fun filtered(): List<HomeMatchState> = when (mFilterData.value) {
        HomeFilter.LIVE -> matches.filter { it.matchStatus == PBMatchStatus.MS_LIVE }
        HomeFilter.FINISHED -> matches.filter { it.matchStatus == PBMatchStatus.MS_FINISH }
        else -> matches
    }

    private fun parse(list: JSONArray): List<HomeMatchState> {
        val favorites = favorites()
        val day = SimpleDateFormat("MM/dd", Locale.US)
        val time = SimpleDateFormat("HH:mm", Locale.US)
        return (0 until list.length()).map { i ->
            val match = list.getJSONObject(i)
            val contenders = match.optJSONArray("contenders") ?: JSONArray()
            val start = Date(match.optLong("start") * 1000)
            HomeMatchState(
                matchId = match.getLong("matchId"),
                sportType = PBSportType.forNumber(match.optInt("sportType")),
                matchStatus = PBMatchStatus.forNumber(match.optInt("status")) ?: PBMatchStatus.MS_UNDEFINED,
                matchName = match.optString("league"),
                matchLogo = match.optString("leagueLogo"),
                leagueId = match.optLong("leagueId"),
                leagueName = match.optString("league"),
                contenderList = (0 until contenders.length()).map {
                    val contender = contenders.getJSONObject(it)
                    HomeMatchState.Contender(contender.optString("name"), contender.optString("logo"))
                },
                secondName = match.optString("title"),
                date = day.format(start),
                time = time.format(start),
                homeScore = match.optInt("homeScore"),
                awayScore = match.optInt("awayScore"),
                liveTime = match.optString("liveTime"),
                isHT = match.optBoolean("ht"),
                streamStatus = match.optBoolean("stream"),
                favorite = favorites.contains(match.getLong("matchId").toString()),
                hot = match.optBoolean("hot"),
            )
        }
    }

    override fun clear() {
        scope.cancel()
    }

    override fun onCleared() {
        clear()
    }

    companion object {
        private const val FAVORITES = "favorite_matches"
    }
}
