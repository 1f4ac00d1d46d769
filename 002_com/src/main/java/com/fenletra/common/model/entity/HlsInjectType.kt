/*
 * What an HLS-inject strategy applies to; the remote config gives it as its number.
 */
package com.fenletra.common.model.entity

import com.google.gson.annotations.SerializedName

enum class HlsInjectType {
    @SerializedName("1") PLAYLIST_SIMPLE_INJECT,
    @SerializedName("2") SEGMENT_SIMPLE_INJECT,
    @SerializedName("3") SEGMENT_SOU_INJECT,
}
