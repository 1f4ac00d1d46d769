/*
 * One stream of a match, a chip in its group: the player asks the stream detail by streamId.
 */
package com.fenletra.common.model.state

data class StreamState(val streamId: Long = 0, val name: String = "", val recommend: Boolean = false)
