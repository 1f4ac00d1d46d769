/*
 * Raises the item view cache size of the host's section pager to the number of sections, so
 * visited sections stay built. attach schedules a task on the decor view that calls configure and
 * retries every 250 ms until configure reports done or 25 seconds pass. It stops early if the
 * activity is finishing or destroyed, or if reflection fails. configure finds the pager by the id
 * named mViewPager, falling back to a recursive search by entry name, then reads the adapter's
 * item count and applies it to the pager's first child.
 */
package app.elvolia;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/** Keeps visited native sections cached in the host's section pager. */
public final class NativeSectionCache {
    private static final String TAG = "WiwySections";

    private NativeSectionCache() {}

    public static void attach(final Activity caller) {
        final Activity activity = caller;
        final View content = activity.getWindow().getDecorView();
        // The deadline is fixed once, so all retries share one window on the uptime clock, which
        // wall-clock changes do not move.
        final long deadline = SystemClock.uptimeMillis() + 25_000L;
        content.post(new Runnable() {
            @Override public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                boolean configured;
                try {
                    configured = configure(activity);
                } catch (ReflectiveOperationException | RuntimeException error) {
                    Log.w(TAG, "Native section cache unavailable", error);
                    return;
                }
                if (configured) {
                    return;
                }
                if (SystemClock.uptimeMillis() < deadline) {
                    // Reposting the same Runnable keeps the captured activity and deadline; the
                    // lifecycle check at the top of run ends the loop once the activity goes away.
                    content.postDelayed(this, 250L);
                } else {
                    Log.w(TAG, "Native section pager did not become ready");
                }
            }
        });
    }

    private static boolean configure(Activity activity) throws ReflectiveOperationException {
        int pagerId = activity.getResources().getIdentifier("mViewPager", "id", activity.getPackageName());
        View candidate = activity.findViewById(pagerId);
        if (!(candidate instanceof ViewGroup)) {
            candidate = findPager(activity.findViewById(android.R.id.content));
        }
        if (!(candidate instanceof ViewGroup)) {
            return false;
        }
        ViewGroup pager = (ViewGroup) candidate;
        Object adapter = pager.getClass().getMethod("getAdapter").invoke(pager);
        // A pager without an adapter or children is not ready yet, and returning false makes
        // attach retry.
        if (adapter == null || pager.getChildCount() == 0) {
            return false;
        }
        int sectionCount = (Integer) adapter.getClass().getMethod("getItemCount").invoke(adapter);
        // Fewer than two sections is treated as not ready and retried. More than eight is logged
        // and reported as done, which ends the retry loop without touching the cache.
        if (sectionCount < 2) {
            return false;
        }
        if (sectionCount > 8) {
            Log.w(TAG, "Unexpected native section count: " + sectionCount);
            return true;
        }
        View paged = pager.getChildAt(0);
        // If the first child has no public setItemViewCacheSize(int), getMethod throws
        // NoSuchMethodException, which attach logs before it stops.
        paged.getClass().getMethod("setItemViewCacheSize", int.class).invoke(paged, sectionCount);
        Log.i(TAG, "Retaining visited native sections: " + sectionCount);
        return true;
    }

    private static View findPager(View root) {
        if (root == null) {
            return null;
        }
        if (root.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException for ids that have no
                // resource entry, hence the catch.
                if ("mViewPager".equals(root.getResources().getResourceEntryName(root.getId()))) {
                    return root;
                }
            } catch (Resources.NotFoundException ignored) {
                // Ids without a resource entry name are skipped.
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Depth-first search in child order that returns the first view whose id entry name is
            // mViewPager.
            for (int index = 0; index < group.getChildCount(); index++) {
                View child = findPager(group.getChildAt(index));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }
}
