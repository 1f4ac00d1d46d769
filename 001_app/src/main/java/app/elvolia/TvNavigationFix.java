/*
 * Keeps row text and the tab bar proportional to a 1280-pixel-wide reference on TV, and undoes
 * TV-style scaling on mobile. prepareRows rewrites the activity's display density before rows are
 * built, and bindRow then sets text sizes per group position; on mobile only group-2 channel rows
 * are reset. bindNavigation offsets the mobile tab bar. focusTv moves focus to the first tab and
 * then calls restoreMenuIfFocused, which invokes the activity's T6 and J6 through reflection.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xuper.wiwyxuper.R;

import java.lang.reflect.Method;

public final class TvNavigationFix {
    private TvNavigationFix() {
    }

    /**
     * Unwraps context wrappers until an Activity appears. It stops on a non-wrapper, or on a
     * wrapper whose base is itself, so a self-referencing wrapper cannot loop forever.
     */
    private static Activity activity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) return (Activity) current;
            Context next = ((ContextWrapper) current).getBaseContext();
            if (next == current) return null;
            current = next;
        }
        return null;
    }

    private static float scale(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen width over 1280, so a 1920-pixel-wide screen gives 1.5.
        return metrics.widthPixels / 1280f;
    }

    public static void prepareRows(ViewGroup parent) {
        Activity activity = activity(parent.getContext());
        if (activity == null || MobileDisplay.isMobile(activity)) return;
        float scale = scale(activity);
        if (scale <= 0f) return;
        // The returned metrics object is modified in place, so sizes resolved through these
        // resources afterwards use the new values.
        DisplayMetrics target = activity.getResources().getDisplayMetrics();
        float fontScale = Resources.getSystem().getConfiguration().fontScale;
        // Skips the write when density already equals the scale, and scaled density equals scale
        // times the system font scale, within 0.001. This avoids repeated writes and logging.
        if (Math.abs(target.density - scale) <= 0.001f && Math.abs(target.scaledDensity - scale * fontScale) <= 0.001f) return;
        Log.i("WiwyTvRows", "Restore row density=" + scale);
        target.density = scale;
        // Uses the 160 dpi baseline, so a scale of 1.5 gives 240.
        target.densityDpi = Math.round(160f * scale);
        target.scaledDensity = scale * fontScale;
    }

    /**
     * Pixel sizes are the design size times screen scale times font scale. Group 0 category names
     * get 20, group 1 channel name and number get 27 with the current EPG at 13, and group 2
     * channel names get 19. For example, width 1920 with font scale 1 gives a 30 px category name.
     * Other positions are left untouched.
     */
    public static void bindRow(View row, int groupPosition) {
        Activity activity = activity(row.getContext());
        if (activity == null) return;
        if (MobileDisplay.isMobile(activity)) {
            if (groupPosition == 2) normalizeMobileChannelRow(row);
            return;
        }
        float fontScale = Resources.getSystem().getConfiguration().fontScale;
        float factor = scale(activity) * fontScale;
        if (groupPosition == 0) set(row, R.id.mTvCategoryName, 20f * factor);
        else if (groupPosition == 1) {
            float channel = 27f * factor;
            set(row, R.id.mTvChannelName, channel);
            set(row, R.id.mTvNumber, channel);
            set(row, R.id.mTvCurrentEpg, 13f * factor);
        } else if (groupPosition == 2) set(row, R.id.mTvChannelName, 19f * factor);
    }

    private static void normalizeMobileChannelRow(View row) {
        View source = row.findViewById(R.id.mTvChannelName);
        if (source instanceof TextView) ((TextView) source).setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        clearMobileScale(row);
        // Clears once now and again when the posted runnable runs, so scaling applied later in the
        // same binding is also undone.
        row.post(() -> clearMobileScale(row));
    }

    /**
     * Recursively cancels animations and resets scale on the view and all its descendants. On API
     * 21 and up, removing the state list animator also stops state changes from animating the view
     * again.
     */
    private static void clearMobileScale(View view) {
        view.animate().cancel();
        view.clearAnimation();
        view.setScaleX(1f);
        view.setScaleY(1f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.setStateListAnimator(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) clearMobileScale(group.getChildAt(index));
        }
    }

    /**
     * Writes only when the size differs by more than a quarter pixel, which avoids needless
     * relayouts.
     */
    private static void set(View parent, int id, float pixels) {
        View view = parent.findViewById(id);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (Math.abs(text.getTextSize() - pixels) > .25f) text.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        }
    }

    /**
     * Works only on mobile with a visible tab bar. It shifts the bar down by 48 times the larger
     * of display width/1280 and longest side/1280; a 1080×2400 portrait screen gives 1.875, so a
     * 90 px offset. It always returns false, whatever it changed.
     */
    public static boolean bindNavigation(TextView defaultText) {
        Activity activity = activity(defaultText.getContext());
        if (activity == null || !MobileDisplay.isMobile(activity)) return false;
        View bar = activity.findViewById(activity.getResources().getIdentifier("mGridTab", "id", activity.getPackageName()));
        if (bar == null || !bar.isShown()) return false;
        float baseScale = Math.max(scale(activity), Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels) / 1280f);
        float desired = 48f * baseScale;
        // A one-pixel tolerance avoids resetting the same translation on every bind.
        if (Math.abs(bar.getTranslationY() - desired) > 1f) {
            bar.setTranslationY(desired);
        }
        return false;
    }

    /**
     * Selects tab 0 through the bar's setSelectedPosition, focuses its first child and then calls
     * restoreMenuIfFocused. Returns whether that child still holds focus; any reflection or
     * runtime failure returns false.
     */
    public static boolean focusTv(Activity activity) {
        View view = activity.findViewById(activity.getResources().getIdentifier("mGridTab",
                "id", activity.getPackageName()));
        if (!(view instanceof ViewGroup) || !view.isShown()) return false;
        ViewGroup tabs = (ViewGroup) view;
        try {
            Method force = tabs.getClass().getMethod("setSelectedPosition", int.class);
            force.invoke(tabs, 0);
            if (tabs.getChildCount() == 0) return false;
            View first = tabs.getChildAt(0);
            if (!first.isShown() || !first.requestFocus()) return false;
            restoreMenuIfFocused(activity);
            return first.hasFocus();
        } catch (ReflectiveOperationException | RuntimeException exception) {
            Log.w("WiwyTvFocus", "TV row focus deferred");
            return false;
        }
    }

    public static boolean restoreMenuIfFocused(Activity activity) {
        // Acts only on TV, on a live activity, and only when the tab bar is shown and holds focus.
        if (MobileDisplay.isMobile(activity) || activity.isFinishing() || activity.isDestroyed()) return false;
        View target = activity.findViewById(activity.getResources().getIdentifier("mGridTab",
                "id", activity.getPackageName()));
        if (!(target instanceof ViewGroup) || !target.isShown() || !target.hasFocus()) return false;
        ViewGroup tabs = (ViewGroup) target;
        try {
            Method measure = activity.getClass().getDeclaredMethod("T6");
            measure.setAccessible(true);
            // T6 supplies the wanted bar width; the width is compared before the adapter's
            // setPendingSelect and the activity's J6 are called with false, and that earlier
            // comparison is used only for logging.
            int wanted = ((Number) measure.invoke(activity)).intValue();
            boolean visuallyCollapsed = tabs.getLayoutParams().width != wanted;
            Object adapter = tabs.getClass().getMethod("getAdapter").invoke(tabs);
            if (adapter != null) adapter.getClass().getMethod("setPendingSelect", boolean.class).invoke(adapter, false);
            Method expand = activity.getClass().getDeclaredMethod("J6", boolean.class);
            expand.setAccessible(true);
            expand.invoke(activity, false);
            View background = activity.findViewById(activity.getResources().getIdentifier("mGridTabBg",
                    "id", activity.getPackageName()));
            if (background != null) background.setVisibility(View.VISIBLE);
            View focused = tabs.findFocus();
            if (focused != null) focused.setSelected(false);
            if (visuallyCollapsed) Log.i("WiwyTvMenu", "Expanded menu restored with navigation focus");
            // The result reports whether the bar's layout width equals T6's value after the calls.
            return tabs.getLayoutParams().width == wanted;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("WiwyTvMenu", "Menu expansion unavailable: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
