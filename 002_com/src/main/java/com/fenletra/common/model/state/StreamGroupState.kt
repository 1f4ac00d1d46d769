/*
 * A named group of a match's streams (a language or a source), one row of the player's stream panel.
 */
package com.fenletra.common.model.state

data class StreamGroupState(val name: String = "", val streams: List<StreamState> = emptyList())
