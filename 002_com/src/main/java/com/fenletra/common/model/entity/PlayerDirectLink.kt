/*
 * A player direct link (the page it opens) and its show cap: at most timeFrameLimit shows per timeFrameSeconds.
 */
package com.fenletra.common.model.entity

data class PlayerDirectLink(
    val enable: Boolean = false,
    val timeFrameSeconds: Long = 0,
    val timeFrameLimit: Int = 0,
    val link: String? = null,
)
