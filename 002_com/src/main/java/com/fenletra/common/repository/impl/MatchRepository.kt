/*
 * Match data from the DATA_API and LIVE_API hosts.
 */
package com.fenletra.common.repository.impl

import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.common.model.base.BaseModel
import com.fenletra.common.model.state.MatchDetailState
import com.fenletra.data.proto.stream.PBDataStreamDetailRes
import com.fenletra.live.proto.api.PBBodySignatureReq
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

class MatchRepository(private val dataAPI: DataAPI, private val liveAPI: LiveAPI) {

    /** The "BS" data for the codes, from the live host when live is true, else from the data host. */
    fun getBSResponse(codes: List<Int>, params: Map<String, String>, live: Boolean): Flow<Response<String>> = flow {
        val body = PBBodySignatureReq.newBuilder().addAllCode(codes).build()
        emit(if (live) liveAPI.getBS(body, params) else dataAPI.getBS(body, params))
    }

    /** The match list of the sport's number, from the data host. */
    fun getMatchList(sportType: Int): Flow<Response<String>> = flow {
        emit(dataAPI.getMatchLive("", "", mapOf("sportType" to sportType.toString())))
    }

    /** The match counts per sport and the live count, from the data host. */
    fun getMatchCount(): Flow<Response<String>> = flow {
        emit(dataAPI.getMatchCount(""))
    }

    /** The match's detail and stream groups; a failed reply or call gives its code and message. */
    fun getMatchDetail(sportType: Int, matchId: Long): Flow<BaseModel<MatchDetailState>> = flow {
        try {
            val query = mapOf("sportType" to sportType.toString(), "matchId" to matchId.toString())
            val response = dataAPI.getMatchDetail("", "", query)
            if (response.isSuccessful && response.body() != null) {
                emit(BaseModel.onSuccess(Gson().fromJson(response.body(), MatchDetailState::class.java)))
            } else {
                emit(BaseModel.onFail<MatchDetailState>(response.code(), response.errorBody()?.string() ?: response.message()))
            }
        } catch (e: Exception) {
            emit(BaseModel.onFail<MatchDetailState>(-1, e.message))
        }
    }

    /** The stream's detail (its play URL and original source). */
    fun getStreamDetail(matchId: Long, streamId: Long): Flow<BaseModel<PBDataStreamDetailRes>> = flow {
        try {
            val response = dataAPI.getStreamDetail(mapOf("matchId" to matchId.toString(), "streamId" to streamId.toString()))
            if (response.isSuccessful && response.body() != null) {
                emit(BaseModel.onSuccess(response.body()!!))
            } else {
                emit(BaseModel.onFail<PBDataStreamDetailRes>(response.code(), response.errorBody()?.string() ?: response.message()))
            }
        } catch (e: Exception) {
            emit(BaseModel.onFail<PBDataStreamDetailRes>(-1, e.message))
        }
    }
}
