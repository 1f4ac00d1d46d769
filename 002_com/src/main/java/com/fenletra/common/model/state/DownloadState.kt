/*
 * A download's stage and, while loading, the bytes written so far of the total.
 */
package com.fenletra.common.model.state

import com.fenletra.common.model.enums.LoadStatus

data class DownloadState(val loadStatus: LoadStatus, val currentDownload: Long = 0, val totalDownload: Long = 0)
