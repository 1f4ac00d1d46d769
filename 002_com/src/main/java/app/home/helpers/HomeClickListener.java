/*
 * Handles home-screen clicks, with kind choosing the action. Kind 0 asks the view model to refresh
 * and 1 maps the three status tabs to a HomeFilter. Kind 2 opens LanguageDialog, 3 scrolls rvMatch
 * to the top, and any other kind maps the sport tabs to a PBSportType or opens HomeListDialog for the
 * rest. Kind 1 and the default decide by the clicked view's id, so one instance can serve several
 * views, and an unmatched id does nothing.
 */
package app.home.helpers;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.home.select.SelectionAdapter;
import app.splash.LiveDataDispatcher;
import app.splash.SplashStateHandler;

import com.fenletra.app.R;
import com.fenletra.app.ui.home.HomeActivity;
import com.fenletra.common.model.enums.HomeFilter;
import com.fenletra.common.proto.common.PBSportType;

import banner.BannerHolder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class HomeClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. HomeInitRunnable passes 2 for btnLanguage and 3 for btnTop, and
     * HomeStateObserver passes 0 for tvRetry.
     */
    public final int kind;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getHomeViewModel().onRefresh();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int viewId = view.getId();
                if (viewId == R.id.tv_status_all) {
                    activity.getHomeViewModel().changeFilter(HomeFilter.ALL);
                    return;
                } else if (viewId == R.id.tv_status_live) {
                    activity.getHomeViewModel().changeFilter(HomeFilter.LIVE);
                    return;
                } else if (viewId == R.id.tv_status_finished) {
                    activity.getHomeViewModel().changeFilter(HomeFilter.FINISHED);
                    return;
                }
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The holder goes to BannerHolder before the dialog exists. The dialog is stored
                // in its field element afterwards, so the callback and the dialog share one reference.
                Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                Dialog dialog = new LanguageDialog(activity, new BannerHolder(dialogHolder, 10,
                        activity));
                dialogHolder.element = dialog;
                dialog.show();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getBinding().rvMatch.scrollToPosition(0);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                int viewId2 = view.getId();
                if (viewId2 == R.id.lly_live_tab) {
                    activity.getHomeViewModel().onChangeSport(PBSportType.ST_UNDEFINED);
                    return;
                } else if (viewId2 == R.id.lly_football) {
                    activity.getHomeViewModel().onChangeSport(PBSportType.ST_FOOTBALL);
                    return;
                } else if (viewId2 == R.id.lly_basketball) {
                    activity.getHomeViewModel().onChangeSport(PBSportType.ST_BASKETBALL);
                    return;
                } else if (viewId2 == R.id.lly_tennis) {
                    activity.getHomeViewModel().onChangeSport(PBSportType.ST_TENNIS);
                    return;
                } else if (viewId2 == R.id.lly_more) {

                    // Opens the full sport list with the current sport preselected, and routes a
                    // pick through BannerHolder kind 11 with this dialog.
                    HomeListDialog listDialog = new HomeListDialog(activity);
                    PBSportType sportType = activity.getHomeViewModel().getSportType();
                    Intrinsics.checkNotNullParameter(sportType, "value");

                    SelectionAdapter sportAdapter = listDialog.adapter;
                    sportAdapter.selection = sportType;
                    sportAdapter.listener = new BannerHolder(activity, 11, listDialog);

                    listDialog.show();

                    // HomeDismissListener repeats this call on dismiss. Here it runs before
                    // tabData gets a new LiveDataDispatcher kind 17 that wraps SplashStateHandler
                    // kind 6 for this dialog.
                    activity.getHomeViewModel().getTabData().removeObservers(activity);

                    listDialog.setOnDismissListener(new HomeDismissListener(activity));

                    LiveData tabData = activity.getHomeViewModel().getTabData();
                    SplashStateHandler handler = new SplashStateHandler(6, listDialog);
                    tabData.observe(activity, new LiveDataDispatcher(17, handler));
                    return;
                } else if (viewId2 == R.id.lly_other) {
                    activity.getHomeViewModel().onChangeSport(PBSportType.ST_OTHER);
                    return;
                }
                return;
        }
    }
}
