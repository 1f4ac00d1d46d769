/*
 * View binding of a language row: item_language on the phone (variant 1), tv_item_language on the TV (0).
 */
package databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class LanguageItemBinding implements ViewBinding {
  public final ConstraintLayout root;
  public final ConstraintLayout itemLayout;
  public final TextView languageText;
  public final int variant;

  public LanguageItemBinding(ConstraintLayout root, TextView languageText, int variant) {
    this.root = root;
    this.itemLayout = root;
    this.languageText = languageText;
    this.variant = variant;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
