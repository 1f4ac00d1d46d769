/*
 * View binding of the phone player's stream-group row (layout item_stream_group): the group name
 * and the flow of stream chips beside it.
 */
package itembinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.fenletra.app.R;
import com.nex3z.flowlayout.FlowLayout;

public final class ItemBinding implements ViewBinding {
    public final ConstraintLayout rootLayout;
    public final TextView tvGroup;
    public final FlowLayout flowLayout;

    public ItemBinding(ConstraintLayout rootLayout, TextView tvGroup, FlowLayout flowLayout) {
        this.rootLayout = rootLayout;
        this.tvGroup = tvGroup;
        this.flowLayout = flowLayout;
    }

    public static ItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_stream_group, parent, false);
        return new ItemBinding((ConstraintLayout) root, root.findViewById(R.id.tv_group), root.findViewById(R.id.flow_layout));
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
