/*
 * View binding of activity_splash (SplashActivity), with the views the splash code reads.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fenletra.common.widget.HtmlTextView;
import com.fenletra.launcher.R;

public final class ActivitySplashBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final View clLoadStatus;
  public final View pbLoading;
  public final TextView tvNetworkStatus;
  public final HtmlTextView tvNotice;
  public final TextView tvRetry;
  public final TextView tvVersion;

  private ActivitySplashBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.clLoadStatus = rootView.findViewById(R.id.cl_load_status);
    this.pbLoading = rootView.findViewById(R.id.pb_loading);
    this.tvNetworkStatus = rootView.findViewById(R.id.tv_network_status);
    this.tvNotice = rootView.findViewById(R.id.tv_notice);
    this.tvRetry = rootView.findViewById(R.id.tv_retry);
    this.tvVersion = rootView.findViewById(R.id.tv_version);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater) {
    return new ActivitySplashBinding((FrameLayout) inflater.inflate(R.layout.activity_splash, null, false));
  }
}
