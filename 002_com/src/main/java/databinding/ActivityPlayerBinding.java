/*
 * The views of the phone player screen (layout activity_player), as its PlayerActivity looks them up; the root is
 * the swipe-to-refresh layout, also named swipeRefresh.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.fenletra.common.widget.HLSVideoPlayer;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class ActivityPlayerBinding implements ViewBinding {
    private final SwipeRefreshLayout rootView;
    public final AppBarLayout appBar;
    public final View appbarPlaceholder;
    public final LinearLayout clLoadStatus;
    public final ConstraintLayout clyHeader;
    public final ConstraintLayout clyPip;
    public final ConstraintLayout clyPlayer;
    public final ConstraintLayout clyPlayerServer;
    public final CoordinatorLayout coordinatorLayout;
    public final FrameLayout flyCenterStatus;
    public final FrameLayout flyCoordinatorContainer;
    public final FrameLayout flyShade;
    public final ImageView ivAwayFirstLogo;
    public final ImageView ivAwaySecondLogo;
    public final ImageView ivBanner;
    public final ImageView ivDetailBack;
    public final ImageView ivHomeFirstLogo;
    public final ImageView ivHomeSecondLogo;
    public final ImageView ivMinute;
    public final ImageView ivPlay;
    public final ImageView ivPlayerBack;
    public final LinearLayout llySubtitle;
    public final ProgressBar pbLoading;
    public final ProgressBar pbVideoLoading;
    public final RecyclerView rvServer;
    public final SwipeRefreshLayout swipeRefresh;
    public final TabLayout tabLayout;
    public final TextView tvAwayName;
    public final TextView tvCenterStatus;
    public final TextView tvDate;
    public final TextView tvHomeName;
    public final TextView tvLiveTime;
    public final TextView tvNetworkStatus;
    public final TextView tvPip;
    public final TextView tvRetry;
    public final TextView tvStageScore;
    public final TextView tvStatus;
    public final TextView tvSubtitle;
    public final TextView tvTitle;
    public final TextView tvVideo;
    public final TextView tvVs;
    public final HLSVideoPlayer videoPlayer;
    public final ViewPager2 viewPager;

    public ActivityPlayerBinding(SwipeRefreshLayout rootView, AppBarLayout appBar, View appbarPlaceholder,
            LinearLayout clLoadStatus, ConstraintLayout clyHeader, ConstraintLayout clyPip,
            ConstraintLayout clyPlayer, ConstraintLayout clyPlayerServer, CoordinatorLayout coordinatorLayout,
            FrameLayout flyCenterStatus, FrameLayout flyCoordinatorContainer, FrameLayout flyShade,
            ImageView ivAwayFirstLogo, ImageView ivAwaySecondLogo, ImageView ivBanner, ImageView ivDetailBack,
            ImageView ivHomeFirstLogo, ImageView ivHomeSecondLogo, ImageView ivMinute, ImageView ivPlay,
            ImageView ivPlayerBack, LinearLayout llySubtitle, ProgressBar pbLoading, ProgressBar pbVideoLoading,
            RecyclerView rvServer, SwipeRefreshLayout swipeRefresh, TabLayout tabLayout, TextView tvAwayName,
            TextView tvCenterStatus, TextView tvDate, TextView tvHomeName, TextView tvLiveTime,
            TextView tvNetworkStatus, TextView tvPip, TextView tvRetry, TextView tvStageScore, TextView tvStatus,
            TextView tvSubtitle, TextView tvTitle, TextView tvVideo, TextView tvVs, HLSVideoPlayer videoPlayer,
            ViewPager2 viewPager) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.appbarPlaceholder = appbarPlaceholder;
        this.clLoadStatus = clLoadStatus;
        this.clyHeader = clyHeader;
        this.clyPip = clyPip;
        this.clyPlayer = clyPlayer;
        this.clyPlayerServer = clyPlayerServer;
        this.coordinatorLayout = coordinatorLayout;
        this.flyCenterStatus = flyCenterStatus;
        this.flyCoordinatorContainer = flyCoordinatorContainer;
        this.flyShade = flyShade;
        this.ivAwayFirstLogo = ivAwayFirstLogo;
        this.ivAwaySecondLogo = ivAwaySecondLogo;
        this.ivBanner = ivBanner;
        this.ivDetailBack = ivDetailBack;
        this.ivHomeFirstLogo = ivHomeFirstLogo;
        this.ivHomeSecondLogo = ivHomeSecondLogo;
        this.ivMinute = ivMinute;
        this.ivPlay = ivPlay;
        this.ivPlayerBack = ivPlayerBack;
        this.llySubtitle = llySubtitle;
        this.pbLoading = pbLoading;
        this.pbVideoLoading = pbVideoLoading;
        this.rvServer = rvServer;
        this.swipeRefresh = swipeRefresh;
        this.tabLayout = tabLayout;
        this.tvAwayName = tvAwayName;
        this.tvCenterStatus = tvCenterStatus;
        this.tvDate = tvDate;
        this.tvHomeName = tvHomeName;
        this.tvLiveTime = tvLiveTime;
        this.tvNetworkStatus = tvNetworkStatus;
        this.tvPip = tvPip;
        this.tvRetry = tvRetry;
        this.tvStageScore = tvStageScore;
        this.tvStatus = tvStatus;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
        this.tvVideo = tvVideo;
        this.tvVs = tvVs;
        this.videoPlayer = videoPlayer;
        this.viewPager = viewPager;
    }

    @Override
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }
}
