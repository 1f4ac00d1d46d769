/*
 * A match as the DATA_API match detail gives it: the two sides and its stream groups, and what the phone
 * player's header shows: league, start (epoch seconds), status (a PBMatchStatus number), score, live minute
 * and the contenders with their logos.
 */
package com.fenletra.common.model.state

data class MatchDetailState(
    val matchId: Long = 0,
    val sportType: Int = 0,
    val homeName: String = "",
    val awayName: String = "",
    val streamGroups: List<StreamGroupState> = emptyList(),
    val league: String = "",
    val start: Long = 0,
    val status: Int = 0,
    val homeScore: Int = 0,
    val awayScore: Int = 0,
    val liveTime: String = "",
    val contenders: List<HomeMatchState.Contender> = emptyList(),
)
