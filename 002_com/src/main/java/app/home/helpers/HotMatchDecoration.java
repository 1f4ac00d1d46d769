/*
 * Draws a hot icon over match rows in a RecyclerView. The icon and its sizes are read from
 * ResManager once, in the constructor. onDrawOver walks the attached children, and for each MatchViewHolder
 * whose HomeMatchState is hot it draws a square icon at the row's left edge. The phone home's list adds it.
 */
package app.home.helpers;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletra.common.R;
import com.fenletra.common.manager.ResManager;
import com.fenletra.common.model.state.HomeMatchState;

import kotlin.jvm.internal.Intrinsics;

public final class HotMatchDecoration extends RecyclerView.ItemDecoration {
    public final Drawable hotIcon;
    public final int iconSize;
    public final int iconOffset;

    public HotMatchDecoration() {
        ResManager.Companion companion = ResManager.Companion;
        this.hotIcon = companion.getDrawable(R.drawable.ic_hot);
        this.iconSize = companion.getContext().getResources().getDimensionPixelSize(R.dimen.dp_20);
        this.iconOffset = companion.getContext().getResources().getDimensionPixelSize(R.dimen.dp_30);
    }

    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        int childCount = parent.getChildCount();
        // The loop below is a do-while, so without this return it would read child 0 of an empty
        // parent.
        if (childCount <= 0) {
            return;
        }
        int i2 = 0;
        do {
            View childAt = parent.getChildAt(i2);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(childAt);
            if (holder instanceof MatchViewHolder) {
                MatchViewHolder matchHolder = (MatchViewHolder) holder;
                HomeMatchState matchState = matchHolder.matchState;
                if (matchState != null && matchState.getHot()) {
                    int top;
                    // Rows that show a league header push the icon down by iconOffset. For
                    // example, a row top of 200 px with iconOffset 90 and iconSize 60 gives
                    // vertical bounds 290 to 350, and horizontal bounds from left to left plus 60.
                    if (matchHolder.showLeague) {
                        top = childAt.getTop() + this.iconOffset;
                    } else {
                        top = childAt.getTop();
                    }
                    Drawable icon = this.hotIcon;
                    // hotIcon can be null, so setting bounds and drawing are both skipped in that
                    // case.
                    if (icon != null) {
                        int left = childAt.getLeft();
                        int size = this.iconSize;
                        icon.setBounds(left, top, left + size, top + size);
                    }
                    if (icon != null) {
                        icon.draw(c);
                    }
                }
            }
            i2++;
        } while (i2 < childCount);
    }
}
