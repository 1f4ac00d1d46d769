/*
 * The views of one TV stream row (layout tv_item_match_stream): the row, the view that takes its click (the row
 * itself) and the stream's name. variant tells the layouts apart where one binding serves several.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ItemBinding implements ViewBinding {
    public final View layoutRoot;
    public final View clickView;
    public final TextView nameText;
    public final int variant;

    public ItemBinding(View layoutRoot, View clickView, TextView nameText, int variant) {
        this.layoutRoot = layoutRoot;
        this.clickView = clickView;
        this.nameText = nameText;
        this.variant = variant;
    }

    @Override
    public View getRoot() {
        return layoutRoot;
    }
}
