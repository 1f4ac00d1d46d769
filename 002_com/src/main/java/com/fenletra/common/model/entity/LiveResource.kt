/*
 * A media URL with the request headers it must be fetched with; pipUrl is the URL the P2P engine
 * hands back for the player.
 */
package com.fenletra.common.model.entity

import com.fenletra.common.model.state.PlayerStreamState

data class LiveResource(val url: String, val headers: Map<String, String>) {
    var pipUrl: String? = null

    /** The player plays pipUrl (or url without one) with the headers. */
    fun toPlayerStreamState(): PlayerStreamState =
        PlayerStreamState(playUrl = pipUrl ?: url, headers = headers, sourceUrl = url)
}
