/*
 * Pager adapter for the player screen whose page count always equals the current size of the
 * activity's tabPages list.
 */
package app.player.ui;

import com.fenletra.app.ui.player.PlayerActivity;

import androidx.viewpager2.adapter.e_2;

public final class PlayerPagerAdapter extends e_2 {
    public final PlayerActivity activity;
    public PlayerPagerAdapter(PlayerActivity playerActivity) {
        super(playerActivity);
        this.activity = playerActivity;
    }
    @Override
    public int getItemCount() {
        return this.activity.tabPages.size();
    }
}
