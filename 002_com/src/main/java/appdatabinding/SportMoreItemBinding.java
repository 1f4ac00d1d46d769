/*
 * View binding of item_more_sport, a row of the phone home's more-sports dialog.
 */
package appdatabinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

public final class SportMoreItemBinding implements ViewBinding {
  public final LinearLayout root;
  public final AppCompatImageView iconView;
  public final TextView countText;
  public final TextView titleText;

  public SportMoreItemBinding(LinearLayout root, AppCompatImageView iconView, TextView countText, TextView titleText) {
    this.root = root;
    this.iconView = iconView;
    this.countText = countText;
    this.titleText = titleText;
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
