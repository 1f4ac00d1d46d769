/*
 * The activation calls on the DATA_API host (Retrofit); replies are protobuf PBResponse.
 */
package com.fenletra.common.repository.api

import com.fenletra.common.constants.ApiConstants
import com.fenletra.common.proto.api.PBResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface PaymentAPI {
    @GET(ApiConstants.ACTIVATION_POLICY)
    suspend fun getActivationPolicy(@QueryMap params: Map<String, String>): Response<PBResponse>

    @GET(ApiConstants.ACTIVATION_STATUS)
    suspend fun getActivationStatus(@QueryMap params: Map<String, String>): Response<PBResponse>

    /** The body is the JSON text of ActivationVerifyDataParams. */
    @POST(ApiConstants.ACTIVATION_VERIFY)
    suspend fun postActivationVerify(@Body body: String): Response<PBResponse>
}
