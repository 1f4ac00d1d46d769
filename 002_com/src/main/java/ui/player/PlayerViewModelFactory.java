/*
 * Function0 that supplies a view model for the tv player activity. Mode 0 returns its
 * PlayerViewModel and any other mode its StreamSelectionViewModel, each fetched through a new
 * ViewModelLookup on the activity. The result is cast to the expected class before it is returned.
 */
package ui.player;

import com.fenletra.common.ui.player.PlayerViewModel;
import com.fenletra.tv.ui.player.PlayerActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import support.ViewModelLookup;

public final class PlayerViewModelFactory extends Lambda implements Function0 {
    public final PlayerActivity activity;
    public final int mode;

    public PlayerViewModelFactory(PlayerActivity playerActivity, int mode) {
        super(0);
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return (PlayerViewModel) new ViewModelLookup(this.activity).get(PlayerViewModel.class);
            default:
                return (StreamSelectionViewModel) new ViewModelLookup(this.activity).get(StreamSelectionViewModel.class);
        }
    }
}
