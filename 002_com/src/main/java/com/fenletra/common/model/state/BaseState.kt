/*
 * A screen's load state: its stage, the data on success, or the message on failure.
 */
package com.fenletra.common.model.state

import com.fenletra.common.model.enums.LoadStatus

data class BaseState<T>(val loadStatus: LoadStatus, val data: T? = null, val message: String? = null) {
    val isLoading get() = loadStatus == LoadStatus.LOADING
    val isFail get() = loadStatus == LoadStatus.LOAD_FAIL
    val isSuccess get() = loadStatus == LoadStatus.LOAD_SUCCESS
}
