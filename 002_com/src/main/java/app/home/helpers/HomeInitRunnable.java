/*
 * Runs one of two home-screen start-up routines, chosen by kind. Kind 0 connects the home view
 * model's match, sport, filter and live-count sources to HomeStateObserver and
 * HomeLiveCountObserver through LiveDataDispatcher, sets the sport to ST_UNDEFINED, schedules two
 * deferred tasks and binds the language, top and state-layout click handlers. Any other kind
 * queues two DeferredInitTask idle handlers on Tasks. Every observer and listener created here shares
 * the same activity, so they all act on its binding and view model.
 */
package app.home.helpers;

import androidx.lifecycle.LiveData;

import app.splash.LiveDataDispatcher;

import com.fenletra.app.ui.home.HomeActivity;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.common.utils.DeferredInitTask;
import com.fenletra.common.utils.Tasks;
import com.fenletra.common.widget.ActionClickListener;


import kotlin.jvm.internal.Intrinsics;

public final class HomeInitRunnable implements Runnable {
    /**
     * Chooses the routine in run: 0 does the view wiring, and any other value only queues the idle
     * handlers.
     */
    public final int kind;
    public final HomeActivity activity;

    public HomeInitRunnable(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        HomeActivity activity = this.activity;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                LiveData matchData = activity.getHomeViewModel().getMatchData();

                HomeStateObserver stateObserver = new HomeStateObserver(activity, 0);
                matchData.observe(activity, new LiveDataDispatcher(13, stateObserver));
                LiveData sportData = activity.getHomeViewModel().getMSportData();

                HomeStateObserver sportObserver = new HomeStateObserver(activity, 1);
                sportData.observe(activity, new LiveDataDispatcher(14, sportObserver));
                LiveData filterData = activity.getHomeViewModel().getMFilterData();

                HomeStateObserver filterObserver = new HomeStateObserver(activity, 2);
                filterData.observe(activity, new LiveDataDispatcher(15, filterObserver));
                // Starts on ST_UNDEFINED, which HomeStateObserver kind 1 maps to the live tab and
                // the football background.
                activity.getHomeViewModel().onChangeSport(PBSportType.ST_UNDEFINED);
                LiveData liveCount = activity.getHomeViewModel().getMLiveCount();

                HomeLiveCountObserver liveCountObserver = new HomeLiveCountObserver(activity);
                liveCount.observe(activity, new LiveDataDispatcher(16, liveCountObserver));
                activity.getBinding().rootLayout.postDelayed(
                        new DeferredInitTask(5), 1700L);
                activity.getBinding().rootLayout.postDelayed(
                        new DeferredInitTask(6), 1000L);
                // Runs after both postDelayed calls return, so it comes before either deferred
                // task. Kind 6 fires about 1000 ms later and kind 5 about 700 ms after that, even
                // though kind 5 was posted first.
                activity.getHomeViewModel().initHomeTab();

                activity.getBinding().btnLanguage.setOnClickListener(
                        new HomeClickListener(activity, 2));
                activity.getBinding().btnTop.setOnClickListener(
                        new HomeClickListener(activity, 3));

                activity.getBinding().stateLayout.setOnClickListener(
                        new ActionClickListener(5));
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Tasks tasks = Tasks.INSTANCE;
                // Adds handler kind 2 and then kind 3, in that order.
                tasks.addIdleHandler(new DeferredInitTask(2));
                tasks.addIdleHandler(new DeferredInitTask(3));
                return;
        }
    }
}
