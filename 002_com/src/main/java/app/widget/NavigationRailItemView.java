/*
 * Supplies a rail-specific item layout and default margin resource to the base item view, and
 * extends measurement so that an unconstrained height is never smaller than the requested size.
 */
package app.widget;

import android.content.Context;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.google.android.material.R;
import com.google.android.material.navigation.NavigationBarItemView;

public final class NavigationRailItemView extends NavigationBarItemView {

    public NavigationRailItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    @LayoutRes
    public final int getItemLayoutResId() {
        return R.layout.mtrl_navigation_rail_item;
    }

    @Override
    @DimenRes
    public final int getItemDefaultMarginResId() {
        return R.dimen.mtrl_navigation_rail_icon_margin;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        // The base class measures first, and only the height is adjusted afterwards.
        super.onMeasure(i, i2);
        // With an unspecified height, keep at least the requested size.
        if (View.MeasureSpec.getMode(i2) == 0) {
            int size = View.MeasureSpec.getSize(i2);
            int measuredHeight = getMeasuredHeight();
            if (size < measuredHeight) {
                size = measuredHeight;
            }
            // Example: a requested size of 120 with a measured height of 96 gives 120, while a
            // measured 140 keeps 140; width and its state bits stay as the base class set them.
            setMeasuredDimension(getMeasuredWidthAndState(), size);
        }
    }
}
