/*
 * On the TV layout of one home activity, rewrites every visible category row whose name is a
 * sports category after each layout pass. attach creates one instance per activity; it registers
 * as a global layout listener on the window's decor view and as a lifecycle callback.
 * onActivityResumed reruns the relabel, and onActivityDestroyed removes both registrations and the
 * map entry. Each matching row gets its text from static method b of m8.a, a font size scaled to
 * screen width, a hidden icon and a visible label.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.xuper.wiwyxuper.R;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.Locale;
import java.util.WeakHashMap;

final class TvCategoryLabels implements Application.ActivityLifecycleCallbacks, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Prevents attaching twice to one activity; weak keys do not keep an activity reachable
     * through this map.
     */
    private static final WeakHashMap<Activity, TvCategoryLabels> ACTIVE = new WeakHashMap<>();
    private final Activity host;
    private final View decor;

    /**
     * Does nothing on mobile layouts, for an activity already attached, or for any activity class
     * other than the named home activity.
     */
    static void attach(Activity activity) {
        if (MobileDisplay.isMobile(activity) || ACTIVE.containsKey(activity)
                || !activity.getClass().getName().equals("com.main.ui.activity.HomeActivity")) return;
        ACTIVE.put(activity, new TvCategoryLabels(activity));
    }

    private TvCategoryLabels(Activity activity) {
        host = activity;
        decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(this);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onGlobalLayout() {
        // The list id is resolved by name at runtime. If it is absent, not a ListView, or not
        // shown, the pass is skipped.
        View raw = find(host.getWindow().getDecorView(), "mLvCategory");
        if (!(raw instanceof ListView) || !raw.isShown()) return;
        ListView list = (ListView) raw;
        // Only rows currently laid out are visited; the first visible position plus the child
        // index gives the adapter position.
        for (int visible = 0; visible < list.getChildCount(); visible++) {
            int position = list.getFirstVisiblePosition() + visible;
            try {
                Object category = list.getItemAtPosition(position);
                if (category == null) continue;
                String original = ExtraTvChannels.string(category, "getName");
                if (!sports(original)) continue;
                View row = list.getChildAt(visible);
                View name = row.findViewById(R.id.mTvCategoryName);
                View icon = row.findViewById(R.id.mIvDrawable);
                if (name instanceof TextView) {
                    TextView label = (TextView) name;
                    Class<?> formatter = Class.forName("m8.a", false, host.getClassLoader());
                    Method format = formatter.getMethod("b", category.getClass());
                    String formatted = (String) format.invoke(null, category);
                    // Each setter is guarded by a change check because changing text, size or
                    // visibility can trigger another layout pass, which would call this listener
                    // again.
                    if (!formatted.contentEquals(label.getText())) label.setText(formatted);
                    DisplayMetrics metrics = new DisplayMetrics();
                    host.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // 20 px on a 1280-pixel-wide screen, scaled linearly, so a 1920-pixel-wide
                    // screen gives 30 px. The 0.25 px tolerance absorbs float rounding.
                    float size = metrics.widthPixels * 20f / 1280f;
                    if (Math.abs(label.getTextSize() - size) > 0.25f) label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    if (icon != null && icon.getVisibility() != View.GONE) icon.setVisibility(View.GONE);
                    if (label.getVisibility() != View.VISIBLE) label.setVisibility(View.VISIBLE);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Relabeling a category row is best effort.
            }
        }
    }

    private static boolean sports(String value) {
        // Accents are stripped and case is folded, so "Deportes", "DEPORTES" and accented
        // spellings all match. A null name throws, which the caller's catch turns into a skipped
        // row.
        String folded = Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}+", "").trim().toLowerCase(Locale.ROOT);
        return folded.equals("deportes") || folded.equals("deporte") || folded.equals("sports");
    }

    private View find(View root, String name) {
        int id = host.getResources().getIdentifier(name, "id", host.getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }

    @Override public void onActivityDestroyed(Activity activity) {
        if (activity != host) return;
        if (decor.getViewTreeObserver().isAlive()) decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ACTIVE.remove(host);
        host.getApplication().unregisterActivityLifecycleCallbacks(this);
    }
    /**
     * Posted to the decor view's queue, so the relabel runs after the current resume work
     * finishes.
     */
    @Override public void onActivityResumed(Activity activity) { if (activity == host) decor.post(this::onGlobalLayout); }
    @Override public void onActivityCreated(Activity activity, Bundle state) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
}
