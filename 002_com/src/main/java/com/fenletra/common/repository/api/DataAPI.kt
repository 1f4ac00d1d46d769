/*
 * The DATA_API host's REST calls (Retrofit).
 */
package com.fenletra.common.repository.api

import com.fenletra.common.constants.ApiConstants
import com.fenletra.data.proto.stream.PBDataStreamDetailRes
import com.fenletra.live.proto.api.PBBodySignatureReq
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface DataAPI {
    /** The rot47-encoded JSON of the common params. */
    @GET(ApiConstants.DATA_API_COMMON_PARAMS)
    suspend fun getCommonParams(): Response<String>

    /** The server time comes in the Rtimestampunix header. */
    @GET(ApiConstants.DATA_API_CF_TIME_SYNC)
    suspend fun getCfTimeSync(): Response<String>

    /** The user's region comes in the Ruserinfo header. */
    @GET(ApiConstants.DATA_API_CF_USER_INFO)
    suspend fun getCfUserInfo(): Response<String>

    /** Match data signed for the given codes, as JSON text. */
    @POST(ApiConstants.DATA_API_DATA_BS)
    suspend fun getBS(@Body body: PBBodySignatureReq, @QueryMap params: Map<String, String>): Response<String>

    /** The match list of one sport (0: the live matches of every sport), as JSON text. */
    @GET(ApiConstants.DATA_API_MATCH_LIVE)
    suspend fun getMatchLive(
        @Path("params") params: String, @Path("version") version: String, @QueryMap query: Map<String, String>
    ): Response<String>

    /** The number of matches per sport and of live matches, as JSON text. */
    @GET(ApiConstants.DATA_API_MATCH_COUNT)
    suspend fun getMatchCount(@Path("params") params: String): Response<String>

    /** A match's detail with its stream groups, as JSON text (404 for a match the server doesn't know). */
    @GET(ApiConstants.DATA_API_MATCH_DETAIL)
    suspend fun getMatchDetail(
        @Path("params", encoded = true) params: String,
        @Path("version", encoded = true) version: String,
        @QueryMap query: Map<String, String>,
    ): Response<String>

    /** The play URL of one stream of a match. */
    @GET(ApiConstants.DATA_API_STREAM_DETAIL)
    suspend fun getStreamDetail(@QueryMap query: Map<String, String>): Response<PBDataStreamDetailRes>
}
