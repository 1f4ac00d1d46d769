/*
 * View binding of activity_home, the match list of com.fenletra.app.ui.home.HomeActivity (phone).
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.fenletra.app.R;

public final class ActivityHomeBinding implements ViewBinding {
  public final LinearLayout rootLayout;
  public final RecyclerView rvMatch;
  public final LinearLayout llyLiveTab;
  public final LinearLayout llyFootball;
  public final LinearLayout llyBasketball;
  public final LinearLayout llyTennis;
  public final LinearLayout llyOther;
  public final TextView tvStatusAll;
  public final TextView tvStatusLive;
  public final TextView tvStatusFinished;
  public final LinearLayout stateLayout;
  public final ProgressBar loadingView;
  public final ImageView ivEmpty;
  public final TextView tvTips;
  public final TextView tvRetry;
  public final SwipeRefreshLayout refreshLayout;
  public final ImageView ivSportBg;
  public final LinearLayout llyMore;
  public final TextView btnLanguage;
  public final TextView btnTop;
  // the labels a language change sets again; the status tabs, the retry and the tip are labels themselves
  public final TextView currentLanguageText;
  public final TextView liveText;
  public final TextView footballText;
  public final TextView basketballText;
  public final TextView tennisText;
  public final TextView moreText;
  public final TextView otherText;
  public final TextView allFilterText;
  public final TextView liveFilterText;
  public final TextView finishedFilterText;
  public final TextView retryText;
  public final TextView signalText;

  private ActivityHomeBinding(LinearLayout rootView) {
    this.rootLayout = rootView;
    this.rvMatch = rootView.findViewById(R.id.rv_match);
    this.llyLiveTab = rootView.findViewById(R.id.lly_live_tab);
    this.llyFootball = rootView.findViewById(R.id.lly_football);
    this.llyBasketball = rootView.findViewById(R.id.lly_basketball);
    this.llyTennis = rootView.findViewById(R.id.lly_tennis);
    this.llyOther = rootView.findViewById(R.id.lly_other);
    this.tvStatusAll = rootView.findViewById(R.id.tv_status_all);
    this.tvStatusLive = rootView.findViewById(R.id.tv_status_live);
    this.tvStatusFinished = rootView.findViewById(R.id.tv_status_finished);
    this.stateLayout = rootView.findViewById(R.id.state_layout);
    this.loadingView = rootView.findViewById(R.id.loading_view);
    this.ivEmpty = rootView.findViewById(R.id.iv_empty);
    this.tvTips = rootView.findViewById(R.id.tv_tips);
    this.tvRetry = rootView.findViewById(R.id.tv_retry);
    this.refreshLayout = rootView.findViewById(R.id.refresh_layout);
    this.ivSportBg = rootView.findViewById(R.id.iv_sport_bg);
    this.llyMore = rootView.findViewById(R.id.lly_more);
    this.btnLanguage = rootView.findViewById(R.id.btn_language);
    this.btnTop = rootView.findViewById(R.id.btn_top);
    this.currentLanguageText = btnLanguage;
    this.liveText = rootView.findViewById(R.id.live_text);
    this.footballText = rootView.findViewById(R.id.football_text);
    this.basketballText = rootView.findViewById(R.id.basketball_text);
    this.tennisText = rootView.findViewById(R.id.tennis_text);
    this.moreText = rootView.findViewById(R.id.more_text);
    this.otherText = rootView.findViewById(R.id.other_text);
    this.allFilterText = tvStatusAll;
    this.liveFilterText = tvStatusLive;
    this.finishedFilterText = tvStatusFinished;
    this.retryText = tvRetry;
    this.signalText = tvTips;
  }

  @Override
  public LinearLayout getRoot() {
    return rootLayout;
  }

  public static ActivityHomeBinding inflate(LayoutInflater inflater) {
    return new ActivityHomeBinding((LinearLayout) inflater.inflate(R.layout.activity_home, null, false));
  }
}
