/*
 * What the player shows: the play button (initStatus), a stream to play (playUrl with its headers,
 * and the sourceUrl it came from), a hint, or the loading spinner.
 */
package com.fenletra.common.model.state

data class PlayerStreamState(
    val initStatus: Boolean = false,
    val playUrl: String = "",
    val headers: Map<String, String>? = null,
    val sourceUrl: String = "",
    val hint: String = "",
    val loading: Boolean = false,
)
