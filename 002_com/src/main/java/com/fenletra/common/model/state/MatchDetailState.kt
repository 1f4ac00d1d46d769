/*
 * A match as the DATA_API match detail gives it: the two sides and its stream groups.
 */
package com.fenletra.common.model.state

data class MatchDetailState(
    val matchId: Long = 0,
    val sportType: Int = 0,
    val homeName: String = "",
    val awayName: String = "",
    val streamGroups: List<StreamGroupState> = emptyList(),
)
