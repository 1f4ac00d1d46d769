/*
 * On TV displays, keeps the host's preview video surface (view mPlayerWindow) over the channel logo cover that stands
 * in its place while a channel loads (view mIvLogoCover). After each layout pass the surface gets the rectangle
 * TvPreviewBounds derives from the cover's position inside the surface's parent: the cover's left edge and width,
 * from the parent's top padding down to the cover's bottom. An unchanged rectangle is left alone, so the layout it
 * requests does not loop. Mobile displays are left to MobileNativeUi.
 */
package app.elvolia;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

final class TvSurfaceLayout {
    private static final WeakHashMap<Activity, Boolean> ATTACHED = new WeakHashMap<>();

    private TvSurfaceLayout() {}

    static void attach(Activity activity) {
        if (MobileDisplay.isMobile(activity) || ATTACHED.containsKey(activity)) return;
        ATTACHED.put(activity, true);
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> layout(activity));
    }

    private static void layout(Activity activity) {
        View surface = find(activity, "mPlayerWindow");
        View cover = find(activity, "mIvLogoCover");
        if (surface == null || cover == null || !(surface.getParent() instanceof ViewGroup)
                || !(surface.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup bounds = (ViewGroup) surface.getParent();
        Rect logo = new Rect();
        cover.getDrawingRect(logo);
        try {
            bounds.offsetDescendantRectToMyCoords(cover, logo);
        } catch (IllegalArgumentException notInside) {
            return;
        }
        TvPreviewBounds target = TvPreviewBounds.from(surface.getWidth(), surface.getHeight(),
                bounds.getPaddingTop(), logo.left, logo.width(), logo.bottom,
                bounds.getWidth(), bounds.getHeight());
        if (target == null || target.matches(surface.getLeft(), surface.getWidth(), surface.getHeight())) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) surface.getLayoutParams();
        // Margins count from inside the parent's padding, while the rectangle counts from its edge.
        params.leftMargin = target.left - bounds.getPaddingLeft();
        params.topMargin = 0;
        params.width = target.width;
        params.height = target.height;
        surface.setLayoutParams(params);
    }

    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }
}
