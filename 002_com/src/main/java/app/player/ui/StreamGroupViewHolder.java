/*
 * Holds one stream-group row: its ItemBinding and the owning adapter, whose selectedStream is read
 * during binding to mark the chosen stream.
 */
package app.player.ui;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import itembinding.ItemBinding;

public final class StreamGroupViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;
    public final StreamGroupAdapter adapter;
    public StreamGroupViewHolder(StreamGroupAdapter adapter, ItemBinding binding) {
        super((ConstraintLayout) binding.rootLayout);
        this.adapter = adapter;
        this.binding = binding;
    }
}
