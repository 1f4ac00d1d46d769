/*
 * Lays an events panel over the host activity's pager when tab 7 is chosen and routes D-pad keys
 * between the original side menu and that panel. One instance per activity is built lazily by get.
 * Building it inserts a full-size FrameLayout just after the pager in the pager's parent and
 * registers for lifecycle callbacks until the activity is destroyed. The state moves from hidden,
 * to visible (previewing, pager hidden, panel focus blocked), to entered (panel raised and
 * focusable, original menu collapsed). The host forwards tab changes to preview and
 * nativeSectionSelected, keys to dispatch and results to activityResult.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.Locale;
import java.util.WeakHashMap;

public final class EventsNavigation implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak keys let a label's first-seen text size be dropped along with the view.
     */
    private static final WeakHashMap<TextView, Float> LABEL_SIZES = new WeakHashMap<>();
    /**
     * Holds one navigation per activity; the weak keys keep the map from holding an activity
     * alive, and onActivityDestroyed removes the entry explicitly.
     */
    private static final WeakHashMap<Activity, EventsNavigation> INSTANCES =
            new WeakHashMap<>();

    /**
     * There are three outcomes. If TvNavigationFix.bindNavigation returns true, nothing else is
     * done. On mobile the size is set to 17.22 times MobileNativeUi.density in pixels, so a
     * density of 2.0 gives 34.44 px. Otherwise the size becomes 82% of the first size recorded for
     * this label, so 20 px becomes 16.4 px on every call.
     */
    public static void styleNavigationLabel(TextView label, String label_title) {
        if (TvNavigationFix.bindNavigation(label)) return;
        if (MobileDisplay.isMobile(label.getContext())) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    MobileNativeUi.density(label.getContext()) * 17.22f);
            return;
        }
        Float base = LABEL_SIZES.get(label);
        if (base == null) {
            base = label.getTextSize();
            LABEL_SIZES.put(label, base);
        }
        // Scale from the first size seen so repeated calls do not shrink it further.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, base * 0.82f);
    }

    public static void applySportsIcon(ImageView icon) {
        icon.setVisibility(View.VISIBLE);
        // The icon is made visible whatever id sportsIcon returns.
        icon.setImageResource(sportsIcon(icon.getContext()));
    }

    /**
     * Titles match without regard to case or accents. The title is uppercased with Locale.ROOT,
     * decomposed to NFD and stripped of combining marks, so "Películas" becomes "PELICULAS" and
     * maps to the drawable wx_nav_movie. Unknown titles, or a drawable missing from the package,
     * return false and leave the icon untouched. The title must not be null.
     */
    public static boolean restoreNativeIcon(ImageView icon, String title) {
        String key = title.toUpperCase(Locale.ROOT);
        key = Normalizer.normalize(key, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        String icon_name;
        switch (key) {
            case "TV":
            case "LIVE":
                icon_name = "tv";
                break;
            case "MOVIES":
            case "FILMES":
            case "PELICULA":
            case "PELICULAS":
                icon_name = "movie";
                break;
            case "KIDS":
                icon_name = "kids";
                break;
            case "SERIES":
            case "SERIES DE TV":
                icon_name = "series";
                break;
            case "ANIME":
            case "ANIMES":
                icon_name = "anime";
                break;
            case "EXPLORAR":
            case "EXPLORE":
                icon_name = "explore";
                break;
            case "DESTACADOS":
            case "DESTAQUES":
            case "FEATURED":
                icon_name = "featured";
                break;
            default:
                return false;
        }
        // getIdentifier returns 0 when no resource of that name exists, and the next line treats
        // that as no match.
        int id = icon.getResources().getIdentifier(
                "wx_nav_" + icon_name, "drawable",
                icon.getContext().getPackageName());
        if (id == 0) return false;
        icon.setImageResource(id);
        icon.setVisibility(View.VISIBLE);
        return true;
    }

    public static int sportsIcon(Context context) {
        // Yields 0 when the package has no drawable of this name.
        return context.getResources().getIdentifier(
                "wx_sports_nav", "drawable", context.getPackageName());
    }

    /**
     * The work runs later on the decor view's message queue, not inside this call. It is skipped
     * for an activity that is finishing, destroyed or already has a navigation.
     */
    public static void prepare(Activity activity) {
        final Activity host = activity;
        host.getWindow().getDecorView().post(() -> {
            if (host.isFinishing() || host.isDestroyed()
                    || INSTANCES.containsKey(host)) {
                return;
            }
            // A RuntimeException while building, such as a missing view, is only logged. preview
            // and enter call get again later without this guard.
            try {
                EventsNavigation navigation = get(host);
                navigation.panel.preload();
            } catch (RuntimeException exception) {
                Log.w("WiwyEvents",
                        "Early preparation deferred until sports opens",
                        exception);
            }
        });
    }

    private final Activity host;
    private final View pager;
    private final View menu;
    private final FrameLayout frame;
    private final EventsPanel panel;
    private int collapsedInset;
    /**
     * True while the frame covers the pager. show and hide return early when it already has the
     * wanted value.
     */
    private boolean visible;
    /**
     * True only after enter. show, hide and returnToMenu always clear it.
     */
    private boolean entered;

    /**
     * Needs views with the ids mViewPager and mGridTab already inflated, and the pager's layout
     * params must be FrameLayout.LayoutParams. It registers lifecycle callbacks, so only get
     * should construct it, once per activity.
     */
    private EventsNavigation(Activity activity) {
        host = activity;
        pager = find("mViewPager");
        menu = find("mGridTab");
        ViewGroup.LayoutParams menu_params = menu.getLayoutParams();
        // Fixed menu height; the rows are centered by padding once laid out.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float menu_density = MobileDisplay.isMobile(activity)
                ? MobileNativeUi.density(activity)
                : menu.getResources().getDisplayMetrics().density;
        // This is 680 dp in pixels: density 1.5 gives 1020 px. Mobile takes its density from
        // MobileNativeUi instead of the display metrics.
        int wrapped_height = Math.round(680 * menu_density);
        if (menu_params.height != wrapped_height) {
            menu_params.height = wrapped_height;
            menu.setLayoutParams(menu_params);
        }
        if (menu_params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) menu_params).gravity =
                    Gravity.CENTER_VERTICAL | Gravity.LEFT;
            menu.setLayoutParams(menu_params);
        }
        // The listener waits until the menu has at least 8 children and a nonzero height, then
        // pads the top and bottom equally around the first 8 children. For example, a 1020 px menu
        // with rows totalling 720 px gets 150 px on each side. It removes itself only after
        // padding, so earlier layout passes simply retry.
        menu.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup shelf = (ViewGroup) menu;
                if (shelf.getChildCount() < 8 || menu.getHeight() == 0) {
                    return;
                }
                int content_height = 0;
                for (int i = 0; i < 8; i++) {
                    content_height += shelf.getChildAt(i).getHeight();
                }
                if (content_height <= 0) return;
                int vertical = Math.max(0, (menu.getHeight() - content_height) / 2);
                menu.setPadding(menu.getPaddingLeft(), vertical,
                        menu.getPaddingRight(), vertical);
                menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        ViewGroup parent = (ViewGroup) pager.getParent();
        frame = new FrameLayout(activity);
        frame.setBackgroundColor(0xFF0B0B0B);
        frame.setVisibility(View.GONE);
        // Focus stays blocked until enter, so D-pad moves during preview stay in the original
        // menu.
        frame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams pager_params =
                (FrameLayout.LayoutParams) pager.getLayoutParams();
        params.topMargin = pager_params.topMargin;
        collapsedInset = Math.round(128 * metrics.density);
        params.leftMargin = 0;
        params.topMargin = 0;
        // The frame is placed right after the pager in the same parent so it draws above it;
        // returnToMenu reinserts it at this same index.
        parent.addView(frame, parent.indexOfChild(pager) + 1, params);
        panel = new EventsPanel(activity, frame);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * An unknown name gives id 0 and a null view, and the constructor then throws; prepare logs
     * that.
     */
    private View find(String name) {
        int id = host.getResources().getIdentifier(name, "id", host.getPackageName());
        return host.findViewById(id);
    }

    /**
     * This creates the navigation on first use. Callers that must not create one read INSTANCES
     * directly.
     */
    private static EventsNavigation get(Activity activity) {
        EventsNavigation value = INSTANCES.get(activity);
        if (value == null) {
            value = new EventsNavigation(activity);
            INSTANCES.put(activity, value);
        }
        return value;
    }

    /**
     * Only acts while on_events is true. Tab 7 creates the navigation if needed and shows it; any
     * other tab hides an existing one without creating it.
     */
    public static void preview(Activity activity, int tab, boolean on_events) {
        if (!on_events) return;
        if (tab == 7) {
            EventsNavigation value = get(activity);
            value.show();
        } else {
            EventsNavigation value = INSTANCES.get(activity);
            if (value != null) value.hide();
        }
    }

    public static void nativeSectionSelected(Activity activity, int tab) {
        // On non-mobile devices, or for tab 7, nothing happens here.
        if (tab == 7 || !MobileDisplay.isMobile(activity)) return;
        EventsNavigation value = INSTANCES.get(activity);
        // If the panel is entered, the original menu is restored before hiding.
        // MobileDisplay.adapt runs even when no navigation exists.
        if (value != null && value.visible) {
            if (value.entered) value.returnToMenu();
            value.hide();
        }
        MobileDisplay.adapt(activity);
    }

    /**
     * The order matters. show resets entered, so entered is set afterwards. The frame is then
     * raised above its siblings at elevation 100, made focusable, the original menu is collapsed
     * through reflection, and the grid menu is hidden while keeping its space.
     */
    public static void enter(Activity activity) {
        EventsNavigation value = get(activity);
        value.show();
        value.entered = true;
        value.setBounds(0, 0);
        value.frame.bringToFront();
        value.frame.setElevation(100f);
        value.frame.setDescendantFocusability(
                ViewGroup.FOCUS_AFTER_DESCENDANTS);
        value.panel.focusContent();
        value.originalMenu(true);
        value.menu.setVisibility(View.INVISIBLE);
        // Focus the content again once the pending layout has run.
        value.frame.post(() -> {
            // Rechecked because returnToMenu may run before this posted task.
            if (value.entered) value.panel.focusContent();
        });
    }

    /**
     * Assumes the frame still has the FrameLayout.LayoutParams it was added with.
     */
    private void setBounds(int leftMargin, int topMargin) {
        FrameLayout.LayoutParams left =
                (FrameLayout.LayoutParams) frame.getLayoutParams();
        left.leftMargin = leftMargin;
        left.topMargin = topMargin;
        frame.setLayoutParams(left);
    }

    private void setInset(int width) {
        FrameLayout.LayoutParams pager_params =
                (FrameLayout.LayoutParams) pager.getLayoutParams();
        setBounds(width, pager_params.topMargin);
    }

    /**
     * Resets to preview: margins zeroed, entered cleared, pager hidden but kept in layout, frame
     * shown with focus blocked, and the panel resumed.
     */
    private void show() {
        if (visible) return;
        setBounds(0, 0);
        visible = true;
        entered = false;
        pager.setVisibility(View.INVISIBLE);
        frame.setVisibility(View.VISIBLE);
        frame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        panel.resume();
    }

    /**
     * Reverses show: it restores the pager and pauses the panel.
     */
    private void hide() {
        if (!visible) return;
        visible = false;
        entered = false;
        frame.setVisibility(View.GONE);
        frame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        pager.setVisibility(View.VISIBLE);
        panel.pause();
    }

    /**
     * Calls the host's private J6(boolean) with the flag, then the static C6(host), and passes the
     * same flag to setPendingSelect(boolean) on the object C6 returns. enter passes true and
     * returnToMenu passes false. Any reflective failure is logged, and the steps after it are skipped.
     */
    private void originalMenu(boolean collapse) {
        try {
            Method expand = host.getClass().getDeclaredMethod(
                    "J6", boolean.class);
            expand.setAccessible(true);
            expand.invoke(host, collapse);
            Method navigation = host.getClass().getDeclaredMethod(
                    "C6", host.getClass());
            navigation.setAccessible(true);
            Object adapter = navigation.invoke(null, host);
            if (adapter != null) {
                adapter.getClass().getMethod("setPendingSelect", boolean.class)
                        .invoke(adapter, collapse);
            }
        } catch (Exception error) {
            Log.w("WiwyEvents", "Cannot update original menu", error);
        }
    }

    /**
     * Leaves entered but stays visible: elevation and focus are reset, and the original menu is
     * expanded and shown again.
     */
    private void returnToMenu() {
        entered = false;
        frame.setElevation(0f);
        frame.setDescendantFocusability(
                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        originalMenu(false);
        menu.setVisibility(View.VISIBLE);
        setBounds(0, 0);
        ViewGroup parent = (ViewGroup) frame.getParent();
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        // bringToFront in enter moved the frame to the end of the child list. Re-adding it at the
        // pager's index + 1 restores the original stacking order.
        parent.removeView(frame);
        parent.addView(frame, parent.indexOfChild(pager) + 1, params);
        menu.requestFocus();
    }

    /**
     * Walks up the parent chain until it reaches the frame or a parent that is not a View, such as
     * the view root.
     */
    private boolean inFrame(View view) {
        View current = view;
        while (current != null) {
            if (current == frame) return true;
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    /**
     * Returns true when the key is consumed. It returns false when there is no navigation or it is
     * hidden. Before entering, right, center and enter call enter only on the first down press,
     * but up events and repeats are still consumed. The checks below apply in order, and the first
     * match wins.
     */
    public static boolean dispatch(Activity activity, KeyEvent event) {
        EventsNavigation value = INSTANCES.get(activity);
        if (value == null || !value.visible) return false;
        int code = event.getKeyCode();
        View focus = activity.getCurrentFocus();
        if (!value.entered && (code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                enter(activity);
            }
            return true;
        }
        // Down on the last event is swallowed, so focus cannot leave the panel downward.
        if (value.entered && code == KeyEvent.KEYCODE_DPAD_DOWN
                && value.panel.atLastEvent(focus)) {
            return true;
        }
        // Left on the sports rail returns to the original menu.
        if (value.entered && code == KeyEvent.KEYCODE_DPAD_LEFT
                && value.panel.onSportsRail(focus)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                value.returnToMenu();
            }
            return true;
        }
        if (value.entered && code == KeyEvent.KEYCODE_DPAD_LEFT
                && value.panel.eventRowFocus(focus)) {
            // Left from an event row moves focus back to the panel content.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                value.panel.focusContent();
            }
            return true;
        }
        // Back goes to panel.back first; only when that returns false does focus return to the
        // menu. Up events are consumed too.
        if (value.entered && code == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && !value.panel.back()) {
                value.returnToMenu();
            }
            return true;
        }
        // When not entered, every other key goes to the host.
        if (!value.entered) return false;
        // Left with no focus target inside the frame means the panel's left edge, so it returns to
        // the menu.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && code == KeyEvent.KEYCODE_DPAD_LEFT
                && value.inFrame(focus)) {
            View next = focus.focusSearch(View.FOCUS_LEFT);
            if (next == null || !value.inFrame(next)) {
                value.returnToMenu();
                return true;
            }
        }
        // If the frame does not handle an arrow press, focus is moved by hand, and only to a
        // target inside the frame.
        boolean handled = value.frame.dispatchKeyEvent(event);
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN
                && focus != null) {
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : View.FOCUS_RIGHT;
            if (code == KeyEvent.KEYCODE_DPAD_UP
                    || code == KeyEvent.KEYCODE_DPAD_DOWN
                    || code == KeyEvent.KEYCODE_DPAD_LEFT
                    || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                View next = focus.focusSearch(direction);
                if (next != null && value.inFrame(next)) {
                    next.requestFocus(direction);
                }
            }
        }
        // While entered, arrow, center and enter keys are reported as consumed even when
        // unhandled, so they never reach the host.
        return handled || isNavigationKey(code);
    }

    private static boolean isNavigationKey(int code) {
        return code == KeyEvent.KEYCODE_DPAD_UP
                || code == KeyEvent.KEYCODE_DPAD_DOWN
                || code == KeyEvent.KEYCODE_DPAD_LEFT
                || code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_CENTER
                || code == KeyEvent.KEYCODE_ENTER;
    }

    public static void activityResult(Activity activity, int code, int result_code,
                               Intent result) {
        // With no navigation for the activity, the result is dropped.
        EventsNavigation value = INSTANCES.get(activity);
        if (value != null) {
            value.panel.onActivityResult(code, result_code, result);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The callbacks are registered application-wide, so each one first filters on the host.
        if (activity != host) return;
        // A visible panel resumes; a hidden one is preloaded instead.
        if (visible) {
            panel.resume();
        } else {
            panel.preload();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Suspends whether the panel is visible or not.
        if (activity == host) panel.suspend();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != host) return;
        // After disposing, the instance is removed and the callbacks are unregistered, so later
        // events from the application no longer reach it.
        panel.dispose();
        INSTANCES.remove(host);
        host.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstance) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
