/*
 * Turns the home view model's emissions into view changes, with kind naming the source. Kind 0
 * receives a BaseState holding the match list, 1 receives a PBSportType, and any other value
 * receives a HomeFilter. The match branch switches the state layout between loading, error, empty
 * and content, posts the list to rvMatch in a PlayerDelayedAction, and ends refreshing. The sport
 * and filter branches update the selected tabs, set the activity's needRefresh flag and scroll the
 * list back to its first row. Every call returns Unit.
 */
package app.home.helpers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletra.app.ui.home.HomeActivity;
import com.fenletra.common.AppEnv;
import com.fenletra.common.R;
import com.fenletra.common.model.enums.HomeFilter;
import com.fenletra.common.model.state.BaseState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.utils.LogUtils;


import player.PlayerDelayedAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Collection;
import java.util.List;

public final class HomeStateObserver extends Lambda implements Function1 {
    /**
     * Set by HomeInitRunnable: 0 for match data, 1 for sport data, 2 for filter data.
     */
    public final int kind;
    public final HomeActivity activity;

    public HomeStateObserver(HomeActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        HomeActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                BaseState state = (BaseState)o;
                Intrinsics.checkNotNullExpressionValue(state, "it");
                activity.getClass();
                // Loading shows only the state layout and loading view and hides refreshLayout, so
                // no stale list stays visible during a load.
                if (state.isLoading()) {
                    activity.getBinding().stateLayout.setVisibility(View.VISIBLE);
                    activity.getBinding().loadingView.setVisibility(View.VISIBLE);
                    activity.getBinding().ivEmpty.setVisibility(View.GONE);
                    activity.getBinding().tvTips.setVisibility(View.GONE);
                    activity.getBinding().tvRetry.setVisibility(View.GONE);
                    activity.getBinding().refreshLayout.setVisibility(View.GONE);
                } else if (state.isFail()) {
                    // A failure that still carries a non-empty list keeps the current list and
                    // only ends refreshing, so a failed refresh with 20 cached matches returns
                    // here. Null or empty data falls through to the error panel, whose retry
                    // button uses HomeClickListener kind 0 to refresh.
                    if (state.getData() != null) {
                        Object data = state.getData();
                        Intrinsics.checkNotNull(data);
                        if (!((List)data).isEmpty()) {
                            activity.getBinding().refreshLayout.setRefreshing(false);
                            return unit;
                        }
                    }
                    activity.getBinding().stateLayout.setVisibility(View.VISIBLE);
                    activity.getBinding().loadingView.setVisibility(View.GONE);
                    activity.getBinding().ivEmpty.setVisibility(View.VISIBLE);
                    activity.getBinding().tvTips.setVisibility(View.VISIBLE);
                    activity.getBinding().tvRetry.setVisibility(View.VISIBLE);
                    activity.getBinding().tvTips.setText(
                            activity.getString(R.string.error_tips));
                    activity.getBinding().tvRetry.setOnClickListener(new HomeClickListener(activity, 0));
                } else if (state.isSuccess()) {
                    Object data = state.getData();
                    Intrinsics.checkNotNull(data);
                    List list = (List)data;
                    MatchAdapter adapter = activity.mAdapter;
                    // mAdapter must be set before the first successful emission. Otherwise an
                    // UninitializedPropertyAccessException is thrown.
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                        throw null;
                    }
                    int size = adapter.getData().size();
                    LogUtils logUtils = LogUtils.INSTANCE;
                    if (logUtils.isDebug()) {
                        logUtils.d("HomeActivity:refreshBanner " + activity.needRefresh + " ;size:" + size + "  length:" + list.size());
                    }
                    // needRefresh is cleared only when the adapter exists and either a sport or
                    // filter change set the flag or the adapter's size differs from the new list.
                    // For example, 12 items against 15 clears it even without a tab change.
                    if (activity.needRefresh || size != list.size()) {
                        if (activity.mAdapter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                            throw null;
                        } else {
                            activity.needRefresh = false;
                        }
                    }
                    activity.getBinding().rvMatch.post(new PlayerDelayedAction(activity, 3, list));
                    activity.getBinding().refreshLayout.setVisibility(View.VISIBLE);
                    // The list is posted to rvMatch whatever its size; only the state layout
                    // differs. A non-empty list hides it, and an empty one shows it with a tip
                    // chosen by AppEnv's stream flag.
                    if (!((Collection)list).isEmpty()) {
                        activity.getBinding().stateLayout.setVisibility(View.GONE);
                    } else {
                        // With streaming enabled, an empty list shows the signal_processing tip
                        // with the empty image; otherwise it shows no_data without the image. The
                        // retry button stays hidden either way.
                        if (AppEnv.INSTANCE.getSTREAM_ENABLE()) {
                            activity.getBinding().tvTips.setText(
                                    activity.getString(R.string.signal_processing));
                            activity.getBinding().ivEmpty.setVisibility(View.VISIBLE);
                        } else {
                            activity.getBinding().ivEmpty.setVisibility(View.GONE);
                            activity.getBinding().tvTips.setText(
                                    activity.getString(R.string.no_data));
                        }
                        activity.getBinding().stateLayout.setVisibility(View.VISIBLE);
                        activity.getBinding().loadingView.setVisibility(View.GONE);
                        activity.getBinding().tvTips.setVisibility(View.VISIBLE);
                        activity.getBinding().tvRetry.setVisibility(View.GONE);
                    }
                }
                activity.getBinding().refreshLayout.setRefreshing(false);
                return unit;
            case 1:
                PBSportType type = (PBSportType)o;
                // Set before the view changes, so the next successful match emission takes the
                // needRefresh branch.
                activity.needRefresh = true;
                Intrinsics.checkNotNullExpressionValue(type, "it");
                activity.getBinding().llyLiveTab.setSelected(type == PBSportType.ST_UNDEFINED);
                activity.getBinding().llyFootball.setSelected(type == PBSportType.ST_FOOTBALL);
                activity.getBinding().llyBasketball.setSelected(type == PBSportType.ST_BASKETBALL);
                activity.getBinding().llyTennis.setSelected(type == PBSportType.ST_TENNIS);
                activity.getBinding().llyOther.setSelected(type == PBSportType.ST_OTHER);
                activity.getBinding().llyMore.setSelected(!activity.mainSports.contains(type));
                activity.getBinding().tvStatusLive.setText(activity.getString(R.string.live));
                // llyMore counts as selected for any type outside mainSports. The live label loses
                // any count HomeLiveCountObserver appended, until a new positive count arrives.
                // Football and undefined share one background, moto uses other's, and unlisted
                // types keep the previous image.
                switch (type) {
                    case ST_FOOTBALL:
                    case ST_UNDEFINED:
                        activity.getBinding().ivSportBg.setImageResource(R.drawable.bg_football);
                        break;
                    case ST_BASKETBALL:
                        activity.getBinding().ivSportBg.setImageResource(R.drawable.bg_backstball);
                        break;
                    case ST_TENNIS:
                        activity.getBinding().ivSportBg.setImageResource(R.drawable.bg_tennis);
                        break;
                    case ST_OTHER:
                        activity.getBinding().ivSportBg.setImageResource(R.drawable.bg_other);
                        break;
                    case ST_MOTO:
                        activity.getBinding().ivSportBg.setImageResource(R.drawable.bg_other);
                        break;
                    default:
                        break;
                }
                RecyclerView.LayoutManager layoutManager = activity.getBinding().rvMatch.getLayoutManager();
                // getLayoutManager returns null when no layout manager is attached, so the scroll runs
                // only when one is present.
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                }
                return unit;
            default:
                HomeFilter filter = (HomeFilter)o;
                // Sets the same flag as the sport branch. Exactly one of the three status tabs
                // ends up selected, matching the filter.
                activity.needRefresh = true;
                Intrinsics.checkNotNullExpressionValue(filter, "it");
                activity.getBinding().tvStatusAll.setSelected(filter == HomeFilter.ALL);
                activity.getBinding().tvStatusLive.setSelected(filter == HomeFilter.LIVE);
                activity.getBinding().tvStatusFinished.setSelected(filter == HomeFilter.FINISHED);
                RecyclerView.LayoutManager layoutManager2 = activity.getBinding().rvMatch.getLayoutManager();
                if (layoutManager2 != null) {
                    layoutManager2.scrollToPosition(0);
                }
                return unit;
        }
    }
}
