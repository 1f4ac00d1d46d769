/*
 * RecyclerView adapter that shows one row per StreamGroupState, each with the group name and a
 * flow of clickable stream chips. Its items, itemWidth and selectedStream are public and are
 * filled from outside. The adapter reads them only when binding, so a caller must call a notify
 * method after changing them.
 */
package app.player.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.nex3z.flowlayout.FlowLayout;
import com.fenletra.app.R;
import com.fenletra.common.model.state.StreamGroupState;
import com.fenletra.common.model.state.StreamState;

import java.util.ArrayList;
import java.util.List;

import app.home.select.ItemClickListener;
import itembinding.ItemBinding;
import kotlin.jvm.internal.Intrinsics;
import ui.player.SizeLimitedCache;

public final class StreamGroupAdapter extends RecyclerView.Adapter<StreamGroupViewHolder> {
    public StreamState selectedStream;
    /** The stream chips' 600 ms click filter, holding the player screen (ItemClickListener's default branch). */
    public final SizeLimitedCache clickFilter;
    /**
     * A common pixel width for every group label; a value of 0 or less leaves each label at its
     * own width.
     */
    public int itemWidth;
    public final ArrayList<StreamGroupState> items = new ArrayList<>();
    public StreamGroupAdapter(SizeLimitedCache clickFilter) {
        this.clickFilter = clickFilter;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onBindViewHolder(@NonNull StreamGroupViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        if (itemWidth > 0) {
            holder.binding.tvGroup.setWidth(itemWidth);
        }
        StreamGroupState data = items.get(position);
        Intrinsics.checkNotNullExpressionValue(data, "data[position]");
        StreamGroupState item = data;
        holder.binding.tvGroup.setText(item.getName());
        FlowLayout layout = (FlowLayout) holder.binding.flowLayout;
        // Rows are recycled, so the previous group's chips are cleared before new ones are added;
        // without this they would pile up.
        layout.removeAllViews();
        List<StreamState> streams = item.getStreams();
        // One chip is inflated per stream on every bind; an empty stream list leaves the flow
        // layout empty but still shows the group name.
        for (StreamState stream : streams) {
            LayoutInflater from = LayoutInflater.from(layout.getContext());
            int layout_id = R.layout.item_match_stream;
            View inflate = from.inflate(layout_id, layout, false);
            LinearLayout linearLayout = (LinearLayout) inflate;
            int nameId = R.id.tv_name;
            TextView textView = (TextView) ViewBindings.findChildViewById(inflate, nameId);
            if (textView == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(nameId)));
            }
            StreamGroupAdapter owner = holder.adapter;
            StreamState selected = owner.selectedStream;
            // A chip is selected only when its streamId equals selectedStream's; while
            // selectedStream is null, no chip is highlighted.
            linearLayout.setSelected(selected != null && stream.getStreamId() == selected.getStreamId());
            linearLayout.setOnClickListener(new ItemClickListener(owner, 7, stream));
            // Recommended streams get a thumbs-up suffix, so a stream named HD shows as "HD 👍".
            if (stream.getRecommend()) {
                textView.setText(stream.getName() + " 👍");
            } else {
                textView.setText(stream.getName());
            }
            layout.addView(linearLayout);
        }
    }
    @NonNull
    @Override
    public StreamGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ItemBinding binding = ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
        return new StreamGroupViewHolder(this, binding);
    }
}
