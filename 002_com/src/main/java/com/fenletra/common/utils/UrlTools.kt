/*
 * Stream URL helpers: playlists and media segments told apart by the path's file extension
 * (Constants' default lists), the P2P channel id of a playlist, and the rb-session a play URL is
 * signed with.
 */
package com.fenletra.common.utils

import com.fenletra.common.constants.Constants
import com.fenletra.common.manager.PlayerManager
import java.security.MessageDigest
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UrlTools {
    fun isPlaylistFile(path: String): Boolean =
        Constants.INSTANCE.getDEF_PLAYLIST_FILES().any { path.endsWith(it, ignoreCase = true) }

    fun isSegmentFile(path: String): Boolean =
        Constants.INSTANCE.getDEF_SEGMENT_FILES().any { path.endsWith(it, ignoreCase = true) }

    /** The MD5 of the playlist's host and path: every signed URL of one stream shares the channel. */
    fun genChannelIdFromM3u8(m3u8: String): String {
        val url = m3u8.toHttpUrlOrNull()
        val key = if (url == null) m3u8 else url.host + url.encodedPath
        return MessageDigest.getInstance("MD5").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Adds the rb-session query parameter: the session the server fixed last, else the stream's own. */
    fun signPlayUrl(url: String, rbSession: String?): String {
        val session = PlayerManager.getFixedRbSession()?.session ?: rbSession
        if (session.isNullOrEmpty()) return url
        val httpUrl = url.toHttpUrlOrNull() ?: return url
        return httpUrl.newBuilder().setQueryParameter(Constants.HEADERS.KEY_RB_SESSION, session).build().toString()
    }
}
