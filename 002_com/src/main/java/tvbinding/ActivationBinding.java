/*
 * View binding of tv_activity_activation, the activation screen of com.fenletra.tv.ui.activation.ActivationActivity (TV).
 */
package tvbinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.fenletra.launcher.R;

public final class ActivationBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final EditText etCode;
  public final Button btnActivate;
  public final Button btnBuy;
  public final Button btnHelp;

  private ActivationBinding(LinearLayout rootView) {
    this.rootView = rootView;
    this.etCode = rootView.findViewById(R.id.et_code);
    this.btnActivate = rootView.findViewById(R.id.btn_activate);
    this.btnBuy = rootView.findViewById(R.id.btn_buy);
    this.btnHelp = rootView.findViewById(R.id.btn_help);
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivationBinding inflate(LayoutInflater inflater) {
    return new ActivationBinding((LinearLayout) inflater.inflate(R.layout.tv_activity_activation, null, false));
  }
}
