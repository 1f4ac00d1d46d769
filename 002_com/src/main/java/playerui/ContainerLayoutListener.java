/*
 * Listens to the phone player's root layout: when its height changes, the tab pager gets the room
 * left under the tab bar and below the video area (the container's top padding).
 */
package playerui;

import android.view.View;
import android.view.ViewGroup;

import com.fenletra.app.R;

public final class ContainerLayoutListener implements View.OnLayoutChangeListener {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom - top == oldBottom - oldTop) {
            return;
        }
        View pager = v.findViewById(R.id.view_pager);
        int used = v.findViewById(R.id.tab_layout).getHeight() + v.findViewById(R.id.fly_coordinator_container).getPaddingTop();
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = bottom - top - used;
        pager.setLayoutParams(params);
    }
}
