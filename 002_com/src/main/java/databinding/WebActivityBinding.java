/*
 * View binding of tv_activity_web (the TV's com.fenletra.tv.ui.web.WebActivity): the page, its countdown and the back
 * button that replaces it.
 */
package databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.fenletra.launcher.R;

public final class WebActivityBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final WebView webView;
  public final TextView tvCountdown;
  public final ImageView ivBack;

  private WebActivityBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.webView = rootView.findViewById(R.id.web_view);
    this.tvCountdown = rootView.findViewById(R.id.tv_countdown);
    this.ivBack = rootView.findViewById(R.id.iv_back);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static WebActivityBinding inflate(LayoutInflater inflater) {
    return new WebActivityBinding((FrameLayout) inflater.inflate(R.layout.tv_activity_web, null, false));
  }
}
