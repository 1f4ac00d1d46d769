/*
 * Fetches activation data from the payment API and turns each reply into a BaseModel that wraps a
 * PBActivation, delivered through cold flows. Each flow builds its request, calls PaymentAPI and
 * hands the Retrofit response to parseData, which throws on an HTTP error body or an unknown magic
 * version. The flows catch any exception and emit a failure with code -1. Nothing is sent until a
 * flow is collected, and each collection makes a new request.
 */
package com.fenletra.common.repository.impl

import android.util.Base64
import com.fenletra.common.AppEnv
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.model.base.BaseModel
import com.fenletra.common.model.entity.ActivationVerifyDataParams
import com.fenletra.common.model.entity.ActivationVerifyParams
import com.fenletra.common.proto.api.PBMagic
import com.fenletra.common.proto.api.PBResponse
import com.fenletra.common.repository.api.PaymentAPI
import com.fenletra.common.utils.GsonUtils
import com.fenletra.payment.proto.order.PBActivation
import kotlinx.coroutines.flow.flow
import retrofit2.Response

class PaymentRepository(val api: PaymentAPI) {

    suspend fun getActivationPolicy(
        continent: String, country: String, digit: String
    ) = flow {
        try {
            val params = mutableMapOf<String, String>()
            params["mcontinent"] = continent
            params["mcountry"] = country
            params["brand"] = digit
            val response = api.getActivationPolicy(params)
            // parseData throws instead of returning null, so an error reply, an unsupported
            // version or an absent body all end in the catch below.
            emit(BaseModel.onSuccess(parseData(response)))
        } catch (e: Exception) {
            emit(BaseModel.onFail<PBActivation>(-1, e.message))
        }
    }

    suspend fun getActivationStatus() = flow {
        try {
            val params = mutableMapOf<String, String>()
            params["deviceId"] = GlobalManager.getDeviceId()
            val response = api.getActivationStatus(params)
            emit(BaseModel.onSuccess(parseData(response)))
        } catch (e: Exception) {
            emit(BaseModel.onFail<PBActivation>(-1, e.message))
        }
    }

    fun parseData(response: Response<PBResponse>): PBActivation {
        var activation: PBActivation? = null
        // If the call failed but errorBody is null, no exception is raised here and execution
        // falls through to the body check.
        if (!response.raw().isSuccessful) {
            response.errorBody()?.let {
                val pbResp = PBResponse.parseFrom(it.bytes())
                throw Exception(pbResp.message)
            }
        }
        response.body()?.let {
            val body = it
            // The magic header arrives as Base64 text decoded without line wrapping, and its
            // version picks how data is laid out.
            val magic = PBMagic.parseFrom(Base64.decode(body.magic.toByteArray(), Base64.NO_WRAP))
            when (magic.version) {
                0L -> {
                    activation = PBActivation.parseFrom(body.data)
                }
                1L -> {
                    // Payload starts at the offset carried in the first magic parameter
                    val activationOffset = magic.getParam(0).intValue
                    // With an offset of 4 and a data size of 20, the arguments are 4 and 16.
                    activation = PBActivation.parseFrom(
                        body.data.substring(
                            activationOffset,
                            body.data.size() - activationOffset
                        )
                    )
                }
                else -> {
                    throw Exception("Unsupported! Please upgrade APP")
                }
            }
        }
        // Throws NullPointerException when body() is null and no earlier branch threw.
        return activation!!
    }

    suspend fun postActivationVerify(code: String) = flow {
        try {
            val params =
                ActivationVerifyParams(GlobalManager.getDeviceId(), code, AppEnv.INSTANCE.getDIGIT())
            val paramsString =
                GsonUtils.toJson(ActivationVerifyDataParams(params))
            val response = api.postActivationVerify(paramsString)

            // Unlike the other flows, an HTTP error here keeps the server's code and message
            // rather than -1, and return@flow skips parseData.
            if (!response.raw().isSuccessful) {
                response.errorBody()?.let {
                    val pbResp = PBResponse.parseFrom(it.bytes())
                    emit(BaseModel.onFail<PBActivation>(pbResp.code, pbResp.message))
                    return@flow
                }
            }

            emit(BaseModel.onSuccess(parseData(response)))
        } catch (e: Exception) {
            emit(BaseModel.onFail<PBActivation>(-1, e.message))
        }
    }

}
