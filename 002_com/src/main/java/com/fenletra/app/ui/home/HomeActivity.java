/*
 * The home screen of the phone/tablet build, opened by the splash or the activation screen once the licence
 * check passes. It lists the chosen sport's matches from HomeViewModel in MatchAdapter, with the sport tabs
 * (the live tab: live matches of every sport), the status tabs, the live count "Live(n)", favourites, and the
 * loading, empty and error states (retry reloads); hot matches carry the hot icon. A match tap opens the
 * player with match_id and sport_type. HomeInitRunnable kind 0 wires the view model and the language/top
 * buttons; HomeClickListener serves the sport tabs (the more tab opens HomeListDialog) and the status tabs.
 */
package com.fenletra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.ui.home.HomeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.helpers.HomeClickListener;
import app.home.helpers.HomeInitRunnable;
import app.home.helpers.HotMatchDecoration;
import app.home.helpers.MatchAdapter;
import banner.BannerHolder;
import databinding.ActivityHomeBinding;
import presenter.FavoriteMatchPresenter;

public final class HomeActivity extends BaseBindingActivity<ActivityHomeBinding> implements FavoriteMatchPresenter {
	/** The versionInfo forceType that makes the offered update forced (DeferredInitTask hands it to AppUpdate). */
	public static final int FORCE_TYPE = 1;
	/** The sports with a tab of their own; any other sport selects the more tab. */
	public final List<PBSportType> mainSports = Arrays.asList(PBSportType.ST_UNDEFINED, PBSportType.ST_FOOTBALL,
			PBSportType.ST_BASKETBALL, PBSportType.ST_TENNIS, PBSportType.ST_OTHER);
	/** Set by a sport or filter change until the next list arrives (HomeStateObserver). */
	public boolean needRefresh;
	private HomeViewModel homeViewModel;
	public final MatchAdapter mAdapter = new MatchAdapter();

	@Override
	public final ActivityHomeBinding createBinding() {
		return ActivityHomeBinding.inflate(getLayoutInflater());
	}

	@Override
	public final String getPageTag() {
		return "HomeActivity";
	}

	public final HomeViewModel getHomeViewModel() {
		return homeViewModel;
	}

	public final HomeViewModel getViewModel() {
		return homeViewModel;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
		homeViewModel.setContext(getApplicationContext());
		ActivityHomeBinding binding = getBinding();
		mAdapter.setData(new ArrayList<>());
		mAdapter.setBanners(new BannerHolder());
		mAdapter.setListener(this);
		binding.rvMatch.setLayoutManager(new LinearLayoutManager(this));
		binding.rvMatch.setAdapter(mAdapter);
		binding.rvMatch.addItemDecoration(new HotMatchDecoration());

		HomeClickListener sports = new HomeClickListener(this, 4);
		binding.llyLiveTab.setOnClickListener(sports);
		binding.llyFootball.setOnClickListener(sports);
		binding.llyBasketball.setOnClickListener(sports);
		binding.llyTennis.setOnClickListener(sports);
		binding.llyMore.setOnClickListener(sports);
		binding.llyOther.setOnClickListener(sports);
		HomeClickListener filters = new HomeClickListener(this, 1);
		binding.tvStatusAll.setOnClickListener(filters);
		binding.tvStatusLive.setOnClickListener(filters);
		binding.tvStatusFinished.setOnClickListener(filters);
		// HomeStateObserver ends the pull-down refresh when the reloaded list arrives
		binding.refreshLayout.setOnRefreshListener(homeViewModel::onRefresh);
		new HomeInitRunnable(this, 0).run();
	}

	@Override
	public void onMatchClick(HomeMatchState match) {
		startActivity(new Intent().setClassName(this, "com.fenletra.app.ui.player.PlayerActivity")
				.putExtra("match_id", match.getMatchId())
				.putExtra("sport_type", match.getSportType() == null ? 0 : match.getSportType().getNumber()));
	}

	@Override
	public void onFavoriteClick(HomeMatchState match, Integer index) {
		homeViewModel.addFavorite(match);
		if (index != null) mAdapter.notifyItemChanged(index);
	}
}
