/*
 * One row of the home match list, built by HomeViewModel from the DATA_API's match list. favorite is kept in
 * the favourites store by match id; hot matches get the list's hot icon; contenderList holds the teams or
 * players in home/away order.
 */
package com.fenletra.common.model.state

import com.fenletra.common.proto.common.PBMatchStatus
import com.fenletra.common.proto.common.PBSportType

class HomeMatchState(
    val matchId: Long,
    val sportType: PBSportType?,
    val matchStatus: PBMatchStatus,
    val matchName: String?,
    val matchLogo: String?,
    val leagueId: Long,
    val leagueName: String?,
    val contenderList: List<Contender>?,
    val secondName: String?,
    val date: String?,
    val time: String?,
    val homeScore: Int,
    val awayScore: Int,
    val liveTime: String?,
    val isHT: Boolean,
    val streamStatus: Boolean?,
    var favorite: Boolean,
    val hot: Boolean = false,
) {
    /** The key the favourites store keeps. */
    val favoriteId: String get() = matchId.toString()

    class Contender(val name: String?, val logo: String?)
}
