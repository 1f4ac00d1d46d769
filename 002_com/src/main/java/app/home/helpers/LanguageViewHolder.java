/*
 * Holds one language row for SelectionAdapter, and sends clicks on the row's item layout to
 * ItemClickListener kind 4 with this holder and the adapter. The constructor leaves language null.
 */
package app.home.helpers;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletra.common.model.enums.Language;

import app.home.select.ItemClickListener;
import app.home.select.SelectionAdapter;

import databinding.LanguageItemBinding;

public final class LanguageViewHolder extends RecyclerView.ViewHolder {
    public Language language;
    public final SelectionAdapter adapter;
    public final LanguageItemBinding binding;

    public LanguageViewHolder(SelectionAdapter adapter, LanguageItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;
        ItemClickListener listener = new ItemClickListener(this, 4, adapter);
        binding.itemLayout.setOnClickListener(listener);
    }
}
