/*
 * The home screen of the TV build, opened by the splash or the TV activation screen once the licence check passes.
 * It lists the chosen sport's matches from HomeViewModel in MatchAdapter (first the live matches of every sport)
 * and gives the first row the focus once rows are there (needFocus, b_2 case 20's steps); signalText shows while
 * loading, retryText on an error (it reloads). The sport column lists the live row and each sport with matches,
 * with their counts; a pick loads that sport (ItemClickListener kind 2 keeps it: picking it again toggles the P2P
 * switch). MENU opens the language dialog; a row's favourite icon toggles it (ItemClickListener kind 1, kept by the view
 * model). A match's OK opens the TV
 * player with match_id and sport_type. DeferredInitTask 1/2 run the TV update check and the P2P init.
 */
package com.fenletra.tv.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenletra.common.R;
import com.fenletra.common.base.BaseBindingActivity;
import com.fenletra.common.model.enums.LoadStatus;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.model.state.HomeMatchState;
import com.fenletra.common.model.state.SportMoreState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.ui.home.HomeViewModel;
import com.fenletra.common.utils.DeferredInitTask;

import java.util.ArrayList;
import java.util.List;

import app.home.helpers.MatchAdapter;
import app.home.select.ItemClickListener;
import app.home.select.LanguageDialog;
import banner.BannerHolder;
import databinding.HomeActivityBinding;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import presenter.FavoriteMatchPresenter;
import tvhome.LanguageChangeListener;
import tvsport.SportMoreAdapterItem;

public final class HomeActivity extends BaseBindingActivity<HomeActivityBinding> implements FavoriteMatchPresenter {
	/** Read by the TV home's helpers for the class's start-up (DeferredInitTask, the first-row focus task). */
	public static int initialValue;
	/** The versionInfo forceType that makes the offered update forced (DeferredInitTask hands it to AppUpdate). */
	public static final int FORCE_TYPE = 1;
	/** Until the first rows get the focus. */
	public boolean needFocus = true;
	private HomeViewModel homeViewModel;
	private final MatchAdapter adapter = new MatchAdapter();
	private final SportMoreAdapterItem sportItem = new SportMoreAdapterItem();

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
		homeViewModel.getTabData().observe(this, counts -> showSports());
		homeViewModel.getMLiveCount().observe(this, count -> showSports());
		homeViewModel.getMSportData().observe(this, this::onSport);
		homeViewModel.onChangeSport(PBSportType.ST_UNDEFINED);
		homeViewModel.initHomeTab();
		binding.getRoot().postDelayed(new DeferredInitTask(1), 1700L);
		binding.getRoot().postDelayed(new DeferredInitTask(2), 1000L);
	}

	/** The live row, then each sport with matches (item_more_sport rows), labelled in the current language. */
	private void showSports() {
		List<Pair<PBSportType, Integer>> counts = homeViewModel.getTabData().getValue();
		if (counts == null) return;
		String[] names = getResources().getStringArray(R.array.sport_names);
		List<SportMoreState> sports = new ArrayList<>();
		Integer live = homeViewModel.getMLiveCount().getValue();
		sports.add(new SportMoreState(PBSportType.ST_UNDEFINED, null, getString(R.string.live), live == null ? 0 : live));
		for (Pair<PBSportType, Integer> count : counts) {
			sports.add(new SportMoreState(count.getFirst(), null, names[count.getFirst().getNumber()], count.getSecond()));
		}
		View focused = getBinding().sportContainer.getFocusedChild();
		Object focusedSport = focused == null ? null : focused.getTag();
		getBinding().sportContainer.removeAllViews();
		for (SportMoreState sport : sports) {
			View row = LayoutInflater.from(this).inflate(R.layout.item_more_sport, getBinding().sportContainer, false);
			((TextView) row.findViewById(R.id.tv_title)).setText(sport.getTitle());
			((TextView) row.findViewById(R.id.tv_count)).setText(String.valueOf(sport.getCount()));
			row.setTag(sport.getType());
			row.setFocusable(true);
			row.setOnClickListener(v -> {
				new ItemClickListener(sportItem, 2, sport).onClick(v);
				homeViewModel.onChangeSport(sport.getType());
			});
			getBinding().sportContainer.addView(row);
		}
		onSport(homeViewModel.getSportType());
		// the rebuilt column keeps the remote's focus on the same sport
		if (focusedSport != null) getBinding().sportContainer.findViewWithTag(focusedSport).requestFocus();
	}

	private void onSport(PBSportType type) {
		for (int i = 0; i < getBinding().sportContainer.getChildCount(); i++) {
			View row = getBinding().sportContainer.getChildAt(i);
			row.setSelected(row.getTag() == type);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_MENU) return super.onKeyDown(keyCode, event);
		Ref.ObjectRef<LanguageDialog> dialog = new Ref.ObjectRef<>();
		dialog.element = new LanguageDialog(this, new LanguageChangeListener(dialog, this));
		dialog.element.show();
		return true;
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
