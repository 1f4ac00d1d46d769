/*
 * Wraps three DataAPI calls as flows that each emit a BaseModel: a decoded parameter map, a server
 * time in milliseconds read from a response header, or a PBUserInfo parsed from a header. Any
 * exception along the way, including a null body or a missing header hitting `!!`, is caught and
 * emitted as onFail with code -1 rather than thrown to the collector.
 */
package com.fenletra.common.repository.impl

import com.fenletra.common.model.base.BaseModel
import com.fenletra.common.repository.api.DataAPI
import com.fenletra.common.utils.GsonUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.RBCrypto
import com.fenletra.data.proto.api.PBUserInfo
import kotlinx.coroutines.flow.flow

class CommonRepository constructor(private val dataAPI: DataAPI) {
    /**
     * Nothing runs until the flow is collected, and a null map from Gson is replaced by an empty
     * map.
     */
    suspend fun getCommonParams() = flow<BaseModel<Map<String, Any?>>> {
        try {
            val response = dataAPI.getCommonParams()
            // The response body is rot47-encoded JSON
            val encryptText = response.body()!!
            val decryptText = RBCrypto.rot47(encryptText)
            val map = GsonUtils.fromJsonToMap(decryptText)
            emit(BaseModel.onSuccess(map ?: emptyMap()))
        } catch (e: Exception) {
            emit(BaseModel.onFail(-1, e.message))
        }
    }

    suspend fun getTimeSync() = flow<BaseModel<Long>> {
        try {
            // A header that is not a whole number makes toLong throw, which ends in onFail.
            val response = dataAPI.getCfTimeSync()
            // Header holds the server time in seconds; converted to milliseconds
            val value = response.raw().headers["Rtimestampunix"]!!.toLong() * 1000
            LogUtils.d("getTimeSync, ts2:$value")
            emit(BaseModel.onSuccess(value))
        } catch (e: Exception) {
            emit(BaseModel.onFail(-1, e.message))
        }
    }

    suspend fun getUserInfo() = flow<BaseModel<PBUserInfo>> {
        try {
            val response = dataAPI.getCfUserInfo()
            // Header value has the form "continent|country|ip"
            val value = response.raw().headers["Ruserinfo"]!!
            // Fewer than three parts makes the indexing below throw and yields onFail, while parts
            // beyond the third are ignored.
            val strList = value.split("|")
            val user = PBUserInfo.newBuilder()
                .setContinent(strList[0].trim())
                .setCountry(strList[1].trim())
                .setIp(strList[2].trim())
                .build()
            LogUtils.d("getUserInfo, user2:$user")
            emit(BaseModel.onSuccess(user))
        } catch (e: Exception) {
            emit(BaseModel.onFail(-1, e.message))
        }
    }
}
