/*
 * Match data from the DATA_API and LIVE_API hosts.
 */
package com.fenletra.common.repository.impl

import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.repository.api.LiveAPI
import com.fenletra.live.proto.api.PBBodySignatureReq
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
}
