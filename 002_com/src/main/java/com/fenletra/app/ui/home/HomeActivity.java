/*
 * The home screen of the phone/tablet build, opened by the splash or the activation screen once the licence
 * check passes. It lists the chosen sport's matches from HomeViewModel in MatchAdapter, with the sport tabs
 * (the live tab: live matches of every sport), the status tabs, the live count "Live(n)", favourites, and the
 * loading, empty and error states (retry reloads); hot matches carry the hot icon. A match tap opens the
 * player with match_id and sport_type.
 */
package com.fenletra.app.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenletra.common.R;
import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.enums.HomeFilter;
import com.fenletra.common.model.enums.LoadStatus;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.ui.home.HomeViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.home.helpers.HomeLiveCountObserver;
import app.home.helpers.HotMatchDecoration;
import app.home.helpers.MatchAdapter;
import banner.BannerHolder;
import homebinding.HomeActivityBinding2;
import presenter.FavoriteMatchPresenter;

public final class HomeActivity extends BaseBindingActivity<HomeActivityBinding2> implements FavoriteMatchPresenter {
	/** Read by the home helpers for the class's start-up (HomeInitRunnable, HomeClickListener, DeferredInitTask...). */
	public static int initMarker;
	public static int FORCE_TYPE;
	/** The sports with a tab of their own; any other sport selects the more tab. */
	public final List<PBSportType> mainSports = Arrays.asList(PBSportType.ST_UNDEFINED, PBSportType.ST_FOOTBALL,
			PBSportType.ST_BASKETBALL, PBSportType.ST_TENNIS, PBSportType.ST_OTHER);
	/** Set by a sport or filter change until the next list arrives (HomeStateObserver). */
	public boolean needRefresh;
	private HomeViewModel homeViewModel;
	public final MatchAdapter mAdapter = new MatchAdapter();

	@Override
	public final HomeActivityBinding2 createBinding() {
		return HomeActivityBinding2.inflate(getLayoutInflater());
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
		HomeActivityBinding2 binding = getBinding();
		mAdapter.setData(new ArrayList<>());
		mAdapter.setBanners(new BannerHolder());
		mAdapter.setListener(this);
		binding.rvMatch.setLayoutManager(new LinearLayoutManager(this));
		binding.rvMatch.setAdapter(mAdapter);
		binding.rvMatch.addItemDecoration(new HotMatchDecoration());

		homeViewModel.getMatchData().observe(this, this::onMatchState);
		homeViewModel.getMSportData().observe(this, this::onSport);
		homeViewModel.getMFilterData().observe(this, this::onFilter);
		homeViewModel.getMLiveCount().observe(this, new HomeLiveCountObserver(this)::invoke);

		binding.llyLiveTab.setOnClickListener(v -> homeViewModel.onChangeSport(PBSportType.ST_UNDEFINED));
		binding.llyFootball.setOnClickListener(v -> homeViewModel.onChangeSport(PBSportType.ST_FOOTBALL));
		binding.llyBasketball.setOnClickListener(v -> homeViewModel.onChangeSport(PBSportType.ST_BASKETBALL));
		binding.llyTennis.setOnClickListener(v -> homeViewModel.onChangeSport(PBSportType.ST_TENNIS));
		binding.llyOther.setOnClickListener(v -> homeViewModel.onChangeSport(PBSportType.ST_OTHER));
		binding.tvStatusAll.setOnClickListener(v -> homeViewModel.changeFilter(HomeFilter.ALL));
		binding.tvStatusLive.setOnClickListener(v -> homeViewModel.changeFilter(HomeFilter.LIVE));
		binding.tvStatusFinished.setOnClickListener(v -> homeViewModel.changeFilter(HomeFilter.FINISHED));
		binding.tvRetry.setOnClickListener(v -> homeViewModel.onRefresh());

		homeViewModel.onChangeSport(PBSportType.ST_UNDEFINED);
		homeViewModel.initHomeTab();
	}

	private void onMatchState(BaseState<List<HomeMatchState>> state) {
		HomeActivityBinding2 binding = getBinding();
		boolean loading = state.getLoadStatus() == LoadStatus.LOADING;
		boolean failed = state.getLoadStatus() == LoadStatus.LOAD_FAIL;
		boolean empty = state.getData() == null || state.getData().isEmpty();
		binding.stateLayout.setVisibility(loading || failed || empty ? View.VISIBLE : View.GONE);
		binding.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		binding.ivEmpty.setVisibility(!loading && (failed || empty) ? View.VISIBLE : View.GONE);
		binding.tvTips.setVisibility(!loading && (failed || empty) ? View.VISIBLE : View.GONE);
		binding.tvTips.setText(failed ? R.string.error_tips : R.string.no_match);
		binding.tvRetry.setVisibility(failed ? View.VISIBLE : View.GONE);
		binding.rvMatch.setVisibility(loading || failed || empty ? View.GONE : View.VISIBLE);
		if (!loading) {
			mAdapter.setData(new ArrayList<>(empty ? new ArrayList<>() : state.getData()));
			mAdapter.notifyDataSetChanged();
		}
	}

	private void onSport(PBSportType type) {
		HomeActivityBinding2 binding = getBinding();
		binding.llyLiveTab.setSelected(type == PBSportType.ST_UNDEFINED);
		binding.llyFootball.setSelected(type == PBSportType.ST_FOOTBALL);
		binding.llyBasketball.setSelected(type == PBSportType.ST_BASKETBALL);
		binding.llyTennis.setSelected(type == PBSportType.ST_TENNIS);
		binding.llyOther.setSelected(type == PBSportType.ST_OTHER);
	}

	private void onFilter(HomeFilter filter) {
		HomeActivityBinding2 binding = getBinding();
		binding.tvStatusAll.setSelected(filter == HomeFilter.ALL);
		binding.tvStatusLive.setSelected(filter == HomeFilter.LIVE);
		binding.tvStatusFinished.setSelected(filter == HomeFilter.FINISHED);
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
