/*
 * View binding of dialog_language, the language list of both home screens' LanguageDialog (variant 1 for the
 * phone's, 0 for the TV's).
 */
package databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class LanguageDialogBinding implements ViewBinding {
  public final ConstraintLayout root;
  public final RecyclerView rvLanguage;
  public final int variant;

  public LanguageDialogBinding(ConstraintLayout root, RecyclerView rvLanguage, int variant) {
    this.root = root;
    this.rvLanguage = rvLanguage;
    this.variant = variant;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
