/*
 * A repository result: data on success, or an error code and message.
 */
package com.fenletra.common.model.base

data class BaseModel<T>(val success: Boolean, val data: T?, val code: Int, val message: String?) {
    companion object {
        fun <T> onSuccess(data: T): BaseModel<T> = BaseModel(true, data, 0, null)

        fun <T> onFail(code: Int, message: String?): BaseModel<T> = BaseModel(false, null, code, message)
    }
}
