/*
 * Tells playlists from media segments by the URL path's file extension (Constants' default lists).
 */
package com.fenletra.common.utils

import com.fenletra.common.constants.Constants

object UrlTools {
    fun isPlaylistFile(path: String): Boolean =
        Constants.INSTANCE.getDEF_PLAYLIST_FILES().any { path.endsWith(it, ignoreCase = true) }

    fun isSegmentFile(path: String): Boolean =
        Constants.INSTANCE.getDEF_SEGMENT_FILES().any { path.endsWith(it, ignoreCase = true) }
}
