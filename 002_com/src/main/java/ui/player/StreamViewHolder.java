/*
 * RecyclerView row holder whose item view is the binding's root LinearLayout, keeping the binding
 * so the row's views can be reached.
 */
package ui.player;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemBinding;

public final class StreamViewHolder extends RecyclerView.ViewHolder {
    public final ItemBinding binding;

    public StreamViewHolder(ItemBinding itemBinding) {
        super((LinearLayout) itemBinding.layoutRoot);
        this.binding = itemBinding;
    }
}
