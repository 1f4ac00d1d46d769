/*
 * The LIVE_API host's REST calls (Retrofit).
 */
package com.fenletra.common.repository.api

import com.fenletra.common.constants.ApiConstants
import com.fenletra.live.proto.api.PBBodySignatureReq
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface LiveAPI {
    /** Match data signed for the given codes, as JSON text. */
    @POST(ApiConstants.LIVE_API_LIVE_BS)
    suspend fun getBS(@Body body: PBBodySignatureReq, @QueryMap params: Map<String, String>): Response<String>
}
