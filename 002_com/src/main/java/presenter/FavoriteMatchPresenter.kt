/*
 * Receives the home list's row taps (open the match) and favourite taps (index in the adapter's data).
 */
package presenter

import com.fenletra.common.model.state.HomeMatchState

interface FavoriteMatchPresenter {
    fun onMatchClick(match: HomeMatchState)

    fun onFavoriteClick(match: HomeMatchState, index: Int?)
}
