/*
 * What the player needs to resolve a stream: the stream detail or the channel detail reply, and the
 * rb-session to sign the play URL with.
 */
package com.fenletra.common.model.entity

import com.fenletra.data.proto.stream.PBChannelDetailRes
import com.fenletra.data.proto.stream.PBDataStreamDetailRes

data class RBStreamInfo(
    val pbStreamResp: PBDataStreamDetailRes? = null,
    val pbChannelDetailRes: PBChannelDetailRes? = null,
    val rbSession: String? = null,
)
