/*
 * Pager adapter for the player screen whose page count always equals the current size of the
 * activity's tabPages list; each page is a PlayerTabFragment.
 */
package app.player.ui;

import com.fenletra.app.ui.player.PlayerActivity;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import playerui.PlayerTabFragment;

public final class PlayerPagerAdapter extends FragmentStateAdapter {
    public final PlayerActivity activity;
    public PlayerPagerAdapter(PlayerActivity playerActivity) {
        super(playerActivity);
        this.activity = playerActivity;
    }
    @Override
    public int getItemCount() {
        return this.activity.tabPages.size();
    }
    @Override
    public Fragment createFragment(int position) {
        return PlayerTabFragment.newInstance(position);
    }
}
