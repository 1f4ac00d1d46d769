/*
 * The home screen of the TV build, opened by the splash or the TV activation screen once the licence check passes.
 * It lists the live matches of every sport from HomeViewModel in MatchAdapter and gives the first row the focus
 * once rows are there (needFocus); signalText shows while loading, retryText on an error (it reloads). A match's
 * OK opens the TV player with match_id and sport_type.
 */
package com.fenletra.tv.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.enums.LoadStatus;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.ui.home.HomeViewModel;

import java.util.ArrayList;
import java.util.List;

import app.home.helpers.MatchAdapter;
import banner.BannerHolder;
import databinding.HomeActivityBinding;
import presenter.FavoriteMatchPresenter;

public final class HomeActivity extends BaseBindingActivity<HomeActivityBinding> implements FavoriteMatchPresenter {
	/** Read by the TV home's helpers for the class's start-up (DeferredInitTask, the first-row focus task). */
	public static int initialValue;
	public static int FORCE_TYPE;
	/** Until the first rows get the focus. */
	public boolean needFocus = true;
	private HomeViewModel homeViewModel;
	private final MatchAdapter adapter = new MatchAdapter();

	@Override
	public final HomeActivityBinding createBinding() {
		return HomeActivityBinding.inflate(getLayoutInflater());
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
		HomeActivityBinding binding = getBinding();
		adapter.setData(new ArrayList<>());
		adapter.setBanners(new BannerHolder());
		adapter.setListener(this);
		binding.itemContainer.setLayoutManager(new LinearLayoutManager(this));
		binding.itemContainer.setAdapter(adapter);
		binding.retryText.setOnClickListener(v -> homeViewModel.onRefresh());
		homeViewModel.getMatchData().observe(this, this::onMatchState);
		homeViewModel.onChangeSport(PBSportType.ST_UNDEFINED);
	}

	private void onMatchState(BaseState<List<HomeMatchState>> state) {
		HomeActivityBinding binding = getBinding();
		boolean loading = state.getLoadStatus() == LoadStatus.LOADING;
		boolean failed = state.getLoadStatus() == LoadStatus.LOAD_FAIL;
		binding.signalText.setVisibility(loading ? View.VISIBLE : View.GONE);
		binding.retryText.setVisibility(failed ? View.VISIBLE : View.GONE);
		binding.itemContainer.setVisibility(loading || failed ? View.GONE : View.VISIBLE);
		if (loading) return;
		adapter.setData(new ArrayList<>(state.getData() == null ? new ArrayList<>() : state.getData()));
		adapter.notifyDataSetChanged();
		binding.itemContainer.post(() -> {
			if (needFocus && binding.itemContainer.getChildCount() > 0) {
				needFocus = false;
				binding.itemContainer.getChildAt(0).requestFocus();
			}
		});
	}

	@Override
	public void onMatchClick(HomeMatchState match) {
		startActivity(new Intent().setClassName(this, "com.fenletra.tv.ui.player.PlayerActivity")
				.putExtra("match_id", match.getMatchId())
				.putExtra("sport_type", match.getSportType() == null ? 0 : match.getSportType().getNumber()));
	}

	@Override
	public void onFavoriteClick(HomeMatchState match, Integer index) {
		homeViewModel.addFavorite(match);
		if (index != null) adapter.notifyItemChanged(index);
	}
}
