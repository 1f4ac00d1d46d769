/*
 * View binding of tv_activity_home, the sport column and match list of com.fenletra.tv.ui.home.HomeActivity (TV).
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenletra.tv.R;

public final class HomeActivityBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final LinearLayout sportContainer;
  public final RecyclerView itemContainer;
  public final TextView retryText;
  public final TextView signalText;

  private HomeActivityBinding(FrameLayout rootView) {
    this.rootView = rootView;
    this.sportContainer = rootView.findViewById(R.id.sport_container);
    this.itemContainer = rootView.findViewById(R.id.item_container);
    this.retryText = rootView.findViewById(R.id.retry_text);
    this.signalText = rootView.findViewById(R.id.signal_text);
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static HomeActivityBinding inflate(LayoutInflater inflater) {
    return new HomeActivityBinding((FrameLayout) inflater.inflate(R.layout.tv_activity_home, null, false));
  }
}
