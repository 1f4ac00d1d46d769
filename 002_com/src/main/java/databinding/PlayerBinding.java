/*
 * The views of the TV player screen (layout tv_activity_player), as its PlayerActivity looks them up.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.viewbinding.ViewBinding;

import com.fenletra.common.widget.HLSTVPlayer;

import moe.codeest.enviews.ENPlayView;

public final class PlayerBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final LinearLayout clLoadStatus;
    public final FrameLayout flyShade;
    public final FrameLayout ivPlay;
    public final ENPlayView ivPlayStatus;
    public final ImageView ivPlayerBack;
    public final LinearLayout llyStreamContainer;
    public final ProgressBar pbLoading;
    public final ProgressBar pbVideoLoading;
    public final VerticalGridView rvStream;
    public final TextView tvNetworkStatus;
    public final TextView tvPip;
    public final TextView tvRetry;
    public final TextView tvStatus;
    public final HLSTVPlayer videoPlayer;

    public PlayerBinding(ConstraintLayout rootView, LinearLayout clLoadStatus, FrameLayout flyShade, FrameLayout ivPlay,
            ENPlayView ivPlayStatus, ImageView ivPlayerBack, LinearLayout llyStreamContainer, ProgressBar pbLoading,
            ProgressBar pbVideoLoading, VerticalGridView rvStream, TextView tvNetworkStatus, TextView tvPip,
            TextView tvRetry, TextView tvStatus, HLSTVPlayer videoPlayer) {
        this.rootView = rootView;
        this.clLoadStatus = clLoadStatus;
        this.flyShade = flyShade;
        this.ivPlay = ivPlay;
        this.ivPlayStatus = ivPlayStatus;
        this.ivPlayerBack = ivPlayerBack;
        this.llyStreamContainer = llyStreamContainer;
        this.pbLoading = pbLoading;
        this.pbVideoLoading = pbVideoLoading;
        this.rvStream = rvStream;
        this.tvNetworkStatus = tvNetworkStatus;
        this.tvPip = tvPip;
        this.tvRetry = tvRetry;
        this.tvStatus = tvStatus;
        this.videoPlayer = videoPlayer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
