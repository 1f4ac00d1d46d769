/*
 * Adapts a category panel on the host screen for touch. Taps on its two lists act like selections,
 * and the panel widens once both list adapters switch to their expanded mode. It runs only on
 * mobile displays while the mLlTab panel is shown, and it is called on each home layout pass. The
 * early return on an already expanded width stops the work from repeating. Adapters are recognised
 * by exact class name and expanded through their d(boolean) method.
 */
package app.elvolia;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

final class MobileTvCategories {
  private MobileTvCategories() {
  }

  static void normalize(Activity host) {
    if (!MobileDisplay.isMobile(host)) {
      return;
    }
    final View tabs = find(host, "mLlTab");
    if (tabs == null || !tabs.isShown()) {
      return;
    }
    // Touch selection is bound on every call, but bind returns early once a list already carries
    // TouchSelection.
    bind(find(host, "mLvTab"));
    bind(find(host, "mLvCategory"));

    final float scale = MobileNativeUi.density(host);
    // Example: at scale 1.875 the panel becomes round(253 * 1.875) = 474 pixels wide, and the
    // right arrow moves to round(706 * 1.875) = 1324.
    final int expandedWidth = Math.round(253 * scale);
    final ViewGroup.LayoutParams layout = tabs.getLayoutParams();
    if (layout == null || layout.width == expandedWidth) {
      return;
    }
    // The width changes only if both adapters accepted d(true). The content area then gets a left
    // margin equal to the new panel width.
    if (!expand(find(host, "mLvTab"), "b8.q0")
        || !expand(find(host, "mLvCategory"), "b8.a")) {
      return;
    }
    layout.width = expandedWidth;
    tabs.setLayoutParams(layout);
    offset(find(host, "mFlChildContent"), expandedWidth);
    offset(find(host, "mAflRightArrow"), Math.round(706 * scale));
  }

  private static View find(Activity host, String name) {
    final int id = host.getResources().getIdentifier(name, "id", host.getPackageName());
    return id == 0 ? null : host.findViewById(id);
  }

  static void bind(View view) {
    if (!(view instanceof ListView)) {
      return;
    }
    final ListView list = (ListView) view;
    // Any other click listener already on the list is replaced by TouchSelection.
    if (list.getOnItemClickListener() instanceof TouchSelection) {
      return;
    }
    list.setOnItemClickListener(new TouchSelection());
  }

  private static boolean expand(View view, String adapterType) {
    if (!(view instanceof ListView)) {
      return false;
    }
    ListView list = (ListView) view;
    Object adapter = list.getAdapter();
    if (adapter == null || !adapter.getClass().getName().equals(adapterType)) {
      return false;
    }
    try {
      adapter.getClass().getMethod("d", boolean.class).invoke(adapter, true);
      return true;
    } catch (ReflectiveOperationException | RuntimeException e) {
      Log.w("WiwyMobile", "TV categories unavailable", e);
      return false;
    }
  }

  private static void offset(View view, int left) {
    if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
      return;
    }
    final ViewGroup.MarginLayoutParams layout =
        (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    if (layout.leftMargin != left) {
      layout.leftMargin = left;
      view.setLayoutParams(layout);
    }
  }

  static final class TouchSelection implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
      // On a tap, the list takes focus in touch mode and selects the tapped row. The item-selected
      // listener is then called directly, so code that reacts to selection runs on a tap.
      parent.setFocusableInTouchMode(true);
      parent.requestFocusFromTouch();
      parent.setSelection(position);
      AdapterView.OnItemSelectedListener listener = parent.getOnItemSelectedListener();
      if (listener != null) {
        listener.onItemSelected(parent, child, position, id);
      }
    }
  }
}
