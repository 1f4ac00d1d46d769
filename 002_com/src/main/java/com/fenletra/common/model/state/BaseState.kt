/*
 * A screen's load state: its stage, the data on success, or the message on failure.
 */
package com.fenletra.common.model.state

import com.fenletra.common.model.enums.LoadStatus

data class BaseState<T>(val loadStatus: LoadStatus, val data: T? = null, val message: String? = null) {
    fun isLoading() = loadStatus == LoadStatus.LOADING

    fun isSuccess() = loadStatus == LoadStatus.LOAD_SUCCESS

    fun isFail() = loadStatus == LoadStatus.LOAD_FAIL
}
