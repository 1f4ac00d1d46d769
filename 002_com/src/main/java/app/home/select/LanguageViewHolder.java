/*
 * Holds one language row: its binding, the language bound to it and the owning adapter, with a
 * single kind-0 click handler attached once that reads language at click time.
 */
package app.home.select;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletra.common.model.enums.Language;

import databinding.LanguageItemBinding;

public final class LanguageViewHolder extends RecyclerView.ViewHolder {
    public final LanguageItemBinding binding;
    public Language language;
    public final SelectionAdapter adapter;

    public LanguageViewHolder(SelectionAdapter adapter, LanguageItemBinding binding) {
        super(binding.root);
        this.adapter = adapter;
        this.binding = binding;

        ItemClickListener s = new ItemClickListener(this, 0, adapter);
        binding.languageText.setOnClickListener(s);
    }

}
