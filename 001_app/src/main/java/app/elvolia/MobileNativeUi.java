/*
 * Resizes and repositions the widgets of two host screens for phone-sized displays, and wires
 * touch playback controls onto their video player. install adds a global layout listener once per
 * Activity, so normalizeHome or bindPlayback runs again after every layout pass. Each setter here
 * compares before writing, because setLayoutParams and setPadding request a new layout that would
 * fire the listener again and loop. Views are looked up by resource id name at runtime. Weak maps
 * remember which activities and views are already handled, so those objects can still be
 * collected.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

final class MobileNativeUi {
  /**
   * Activities that already carry the layout listener. Weak keys let a destroyed Activity be
   * collected even if forget is never called.
   */
  private static final WeakHashMap<Activity, Boolean> attached = new WeakHashMap<>();
  /**
   * Player and button views that already got touch handling or a click listener, so repeated
   * layout passes do not install them twice.
   */
  private static final WeakHashMap<View, Boolean> bound = new WeakHashMap<>();

  private MobileNativeUi() {
  }

  /**
   * Scale factor relative to a 1280-pixel long edge, the same in either orientation. Example: a
   * 2400x1080 display gives 2400 / 1280 = 1.875, so a 40-unit size becomes px(1.875, 40) = 75
   * pixels.
   */
  static float density(Context context) {
    final DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
        .getDefaultDisplay()
        .getMetrics(metrics);
    return Math.max(metrics.widthPixels, metrics.heightPixels) / 1280f;
  }

  static void install(Activity host) {
    // Skips non-mobile displays and activities that are already hooked, so the listener is added
    // at most once per instance until forget removes the mark.
    if (!MobileDisplay.isMobile(host) || attached.containsKey(host)) {
      return;
    }
    final String name = host.getClass().getName();
    if (!name.equals("com.main.ui.activity.HomeActivity")
        && !name.equals("com.vod.ui.activity.VodDetailsActivity")) {
      return;
    }
    attached.put(host, true);
    host.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
      // Layout passes can still arrive while the Activity is being torn down, so a destroyed host
      // is left alone.
      if (host.isDestroyed()) {
        return;
      }
      // Only the two class names above get this far, so the suffix is enough to tell the home
      // screen from the details screen.
      if (name.endsWith("HomeActivity")) {
        normalizeHome(host);
      } else {
        bindPlayback(host);
      }
    });
  }

  static void forget(Activity host) {
    attached.remove(host);
  }

  private static View find(Activity host, String name) {
    // getIdentifier returns 0 when no id of that name exists in the host package, and that case
    // yields null instead of a lookup.
    final int id = host.getResources().getIdentifier(name, "id", host.getPackageName());
    return id == 0 ? null : host.findViewById(id);
  }

  private static int px(float density, float size) {
    return Math.round(density * size);
  }

  private static void size(View v, int width, int height) {
    if (v == null) {
      return;
    }
    final ViewGroup.LayoutParams params = v.getLayoutParams();
    if (params == null) {
      return;
    }
    // Writing only on change keeps the layout listener from triggering itself again and again.
    if (params.width != width || params.height != height) {
      params.width = width;
      params.height = height;
      v.setLayoutParams(params);
    }
  }

  private static void text(View v, float pixels) {
    // The 0.25-pixel tolerance absorbs float rounding in getTextSize, so the size is not reset and
    // layout not requested on every pass. Null and non-TextView views fail the instanceof test and
    // are ignored.
    if (v instanceof TextView && Math.abs(((TextView) v).getTextSize() - pixels) > 0.25f) {
      ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
    }
  }

  private static void margins(View v, int left, int top, int right, int bottom) {
    if (v == null || !(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
      return;
    }
    final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
    if (params.leftMargin != left || params.topMargin != top
        || params.rightMargin != right || params.bottomMargin != bottom) {
      params.setMargins(left, top, right, bottom);
      v.setLayoutParams(params);
    }
  }

  private static View parent(View v) {
    return v == null || !(v.getParent() instanceof View) ? null : (View) v.getParent();
  }

  private static void normalizeHome(Activity host) {
    MobileTvCategories.normalize(host);
    final float scale = density(host);

    View tabs = find(host, "mGridTab");
    if (tabs instanceof ViewGroup) {
      // Tab strip height. The width is kept by passing the current width back to size.
      int side = px(scale, 680);
      size(tabs, tabs.getLayoutParams().width, side);
      if (tabs.getLayoutParams() instanceof FrameLayout.LayoutParams) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tabs.getLayoutParams();
        if (params.gravity != (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
          params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
          tabs.setLayoutParams(params);
        }
      }

      ViewGroup grid = (ViewGroup) tabs;
      // Each tab item may hold a title row, a label and a chevron; any that is absent is skipped.
      // Their ids are resolved by name again for every item on every pass.
      for (int i = 0; i < grid.getChildCount(); i++) {
        View item = grid.getChildAt(i);
        View row = item.findViewById(host.getResources().getIdentifier("mRlTitle", "id", host.getPackageName()));
        if (row != null) {
          size(row, ViewGroup.LayoutParams.WRAP_CONTENT, px(scale, 53));
          margins(row, px(scale, 27), 0, 0, px(scale, 9));
        }
        View label = item.findViewById(host.getResources().getIdentifier("mTextTitle", "id", host.getPackageName()));
        if (label != null) {
          size(label, px(scale, 193), ViewGroup.LayoutParams.MATCH_PARENT);
          int inset = px(scale, 56);
          // Only the left padding is compared, so the other paddings are set to 0 only when the
          // left one differs.
          if (label.getPaddingLeft() != inset) {
            label.setPadding(inset, 0, 0, 0);
          }
          text(label, 17.22f * scale);
        }
        View chevron = item.findViewById(host.getResources().getIdentifier("mIvTitle", "id", host.getPackageName()));
        if (chevron != null) {
          size(chevron, px(scale, 22), px(scale, 22));
          margins(chevron, px(scale, 26), 0, 0, 0);
        }
      }

      // Splits the strip height left over around a 496-unit block evenly into top and bottom
      // padding, clamped at zero. Example at scale 1: (680 - 496) / 2 = 92 pixels each.
      int vertical = Math.max(0, (side - px(scale, 496)) / 2);
      if (tabs.getPaddingTop() != vertical || tabs.getPaddingBottom() != vertical) {
        tabs.setPadding(tabs.getPaddingLeft(), vertical, tabs.getPaddingRight(), vertical);
      }
    }

    // Action icons become 40-unit squares. Their direct parent is set to the same width, or 43
    // units for the message and download holders, and keeps its own height.
    for (String id : new String[]{"mIvSearch", "mIvFilter", "mImgRecords", "mIvPersonal", "mImgMessage", "mIvDownload"}) {
      View action = find(host, id);
      if (action != null) {
        size(action, px(scale, 40), px(scale, 40));
        View holder = parent(action);
        if (holder != null && holder.getLayoutParams() != null) {
          float holderWidth = id.equals("mImgMessage") || id.equals("mIvDownload") ? 43 : 40;
          size(holder, px(scale, holderWidth), holder.getLayoutParams().height);
        }
      }
    }

    // Network icons get a 40-unit box with 7 units of padding on every side, leaving about 26
    // units for the image. As with the label, only the left padding is compared.
    for (String id : new String[]{"mImgWifi", "mImgEthernet"}) {
      View network = find(host, id);
      if (network != null) {
        size(network, px(scale, 40), px(scale, 40));
        int half = px(scale, 7);
        if (network.getPaddingLeft() != half) {
          network.setPadding(half, half, half, half);
        }
        margins(network, px(scale, 13), px(scale, 15), px(scale, 13), 0);
      }
    }

    View clock = find(host, "mTextTime");
    if (clock != null) {
      size(clock, ViewGroup.LayoutParams.WRAP_CONTENT, px(scale, 32));
      margins(clock, 0, px(scale, 20), 0, 0);
      text(clock, 24f * scale);
    }

    // Text labels for the actions share one size. Ids that do not resolve give null, which text
    // ignores.
    for (String id : new String[]{"mTvSearch", "mTvFilter", "mTextRecords", "mTvPersonal", "mTextMessage", "mTvDownload"}) {
      text(find(host, id), 16f * scale);
    }
  }

  private static void bindPlayback(Activity host) {
    // Only the expected player class is handled; any other view under that id is left alone.
    final View player = find(host, "mPlayerWindow");
    if (player == null || !player.getClass().getName().equals("com.vod.view.VodPlayerWindow")) {
      return;
    }
    // Touch gestures are attached once per player view, even though this method runs on every
    // layout pass.
    if (!bound.containsKey(player)) {
      MobilePlayerTouch.install(host, player);
      bound.put(player, true);
    }
    final int playId = host.getResources().getIdentifier("mIvPlayStatus", "id", host.getPackageName());
    final View play = playId == 0 ? null : player.findViewById(playId);
    if (play != null) {
      // Compared first so the scale is not reapplied each pass. Scaling enlarges the drawn icon
      // without changing its layout size.
      if (play.getScaleX() != 1.5f) {
        play.setScaleX(1.5f);
      }
      if (play.getScaleY() != 1.5f) {
        play.setScaleY(1.5f);
      }
      bind(play, player, false);
    }
    final View full = find(host, "mLayoutFullscreen");
    if (full != null) {
      bind(full, player, true);
    }
  }

  /**
   * Each target gets one listener; the flag is set first so later passes return early. Fullscreen
   * calls the player's no-argument method o by reflection, while the other case toggles playback.
   * A missing method or a runtime failure is logged rather than thrown out of the click handler.
   */
  private static void bind(View target, View player, boolean fullscreen) {
    if (bound.containsKey(target)) {
      return;
    }
    bound.put(target, true);
    target.setOnClickListener(v -> {
      try {
        if (fullscreen) {
          player.getClass().getMethod("o").invoke(player);
          return;
        }
        NativePreviewPlayback.toggle(player.getContext());
      } catch (ReflectiveOperationException | RuntimeException e) {
        Log.w("WiwyMobile", "Native playback action unavailable", e);
      }
    });
  }
}
