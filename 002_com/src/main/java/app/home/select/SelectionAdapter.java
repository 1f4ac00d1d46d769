/*
 * Backs four kinds of RecyclerView list with one class, chosen by which constructor runs: a
 * language list for each of two home screens, a player stream list, and a sport list. mode fixes
 * the branch in every callback, and the shared fields items, listener and selection are read as
 * different types in each mode. Language holders get one click listener when they are created.
 * Stream and sport rows get a new ItemClickListener on every bind, because it captures that row's
 * item.
 */
package app.home.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.fenletra.common.model.enums.Language;
import com.fenletra.common.model.state.SportMoreState;
import com.fenletra.common.model.state.StreamState;
import com.fenletra.common.proto.common.PBSportType;
import com.fenletra.tv.R;

import databinding.ItemBinding;
import databinding.LanguageItemBinding;

import banner.BannerHolder;
import appdatabinding.SportMoreItemBinding;

import appsport.SportMoreViewHolder;

import kotlin.jvm.internal.Intrinsics;

import ui.player.SizeLimitedCache;
import ui.player.StreamViewHolder;

import tvhome.LanguageChangeListener;

import java.util.ArrayList;

public final class SelectionAdapter extends RecyclerView.Adapter {
    /**
     * Set once by the constructor: 0 and 2 are language lists, 1 is streams, 3 is sports.
     */
    public final int mode;
    /**
     * Row data; its element type follows mode (Language, StreamState or SportMoreState).
     */
    public ArrayList items;
    /**
     * Language modes keep the change listener here; stream mode reads it as the currently selected
     * StreamState and sport mode as a BannerHolder.
     */
    public Object listener;
    /**
     * Current language in the language modes, the click filter in stream mode, and the highlighted
     * PBSportType in sport mode.
     */
    public Object selection;

    /**
     * Sport mode. items, listener and selection start null, so items must be assigned before the
     * list asks for its count.
     */
    public SelectionAdapter() {
        this.mode = 3;
    }

    /**
     * Language list for the screen that uses LanguageDialog. The given list is stored as is, not
     * copied, and currentLanguage decides which row is highlighted.
     */
    public SelectionAdapter(ArrayList languages, Language currentLanguage, LanguageChangeListener listener) {
        this.mode = 0;
        Intrinsics.checkNotNullParameter(currentLanguage, "currentLanguage");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.items = languages;
        this.selection = currentLanguage;
        this.listener = listener;
    }

    /**
     * Stream list; starts empty and with nothing selected, because listener stays null.
     */
    public SelectionAdapter(SizeLimitedCache callback) {
        this.mode = 1;
        this.selection = callback;
        this.items = new ArrayList();
    }

    /**
     * Same as mode 0, but for the other home screen, whose rows use its own layout and holder.
     */
    public SelectionAdapter(ArrayList languages, Language currentLanguage, BannerHolder listener) {
        this.mode = 2;
        Intrinsics.checkNotNullParameter(currentLanguage, "currentLanguage");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.items = languages;
        this.selection = currentLanguage;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.mode) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(parent, "parent");
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_item_language, parent, false);
                    int languageTextId = R.id.tv_language;
                    TextView languageText = (TextView) ViewBindings.findChildViewById(view, languageTextId);
                    // A layout without tv_language fails here, with the resource name in the
                    // message, instead of failing later when the row is bound.
                    if (languageText == null) {
                        String resourceName = view.getResources().getResourceName(languageTextId);
                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                    }
                    LanguageItemBinding binding = new LanguageItemBinding((ConstraintLayout) view, languageText, 0);
                    return new LanguageViewHolder(this, binding);
                }
            case 1:
                {
                    Intrinsics.checkNotNullParameter(parent, "parent");
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.tv_item_match_stream, parent, false);
                    LinearLayout itemLayout = (LinearLayout) view;
                    int nameTextId = R.id.tv_name;
                    TextView nameText = (TextView) ViewBindings.findChildViewById(view, nameTextId);
                    if (nameText == null) {
                        String resourceName = view.getResources().getResourceName(nameTextId);
                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                    }
                    ItemBinding binding = new ItemBinding(itemLayout, itemLayout, nameText, 1);
                    return new StreamViewHolder(binding);
                }
            case 2:
                {
                    Intrinsics.checkNotNullParameter(parent, "parent");
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(com.fenletra.app.R.layout.item_language, parent, false);
                    int languageTextId = com.fenletra.app.R.id.tv_language;
                    TextView languageText = (TextView) ViewBindings.findChildViewById(view, languageTextId);
                    if (languageText == null) {
                        String resourceName = view.getResources().getResourceName(languageTextId);
                        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                    }
                    LanguageItemBinding binding = new LanguageItemBinding((ConstraintLayout) view, languageText, 1);
                    return new app.home.helpers.LanguageViewHolder(this, binding);
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(parent, "parent");
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(com.fenletra.app.R.layout.item_more_sport, parent, false);
                    // Holds the id of the view being looked up, reported if it is missing
                    int viewId = com.fenletra.app.R.id.iv_icon;
                    AppCompatImageView iconView = (AppCompatImageView) ViewBindings.findChildViewById(view, viewId);
                    // Views are checked in the order icon, count, title, and viewId is advanced
                    // before each check, so the thrown message names the first missing view.
                    if (iconView != null) {
                        viewId = com.fenletra.app.R.id.tv_count;
                        TextView countText = (TextView) ViewBindings.findChildViewById(view, viewId);
                        if (countText != null) {
                            viewId = com.fenletra.app.R.id.tv_title;
                            TextView titleText = (TextView) ViewBindings.findChildViewById(view, viewId);
                            if (titleText != null) {
                                SportMoreItemBinding binding = new SportMoreItemBinding((LinearLayout) view, iconView, countText, titleText);
                                return new SportMoreViewHolder(binding);
                            }
                        }
                    }
                    String resourceName = view.getResources().getResourceName(viewId);
                    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
                }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.mode) {
            case 0:
                {
                    LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
                    Intrinsics.checkNotNullParameter(languageViewHolder, "holder");
                    // Position indexes items directly, so items must hold a Language at every
                    // position below getItemCount.
                    Language language = (Language) this.items.get(position);
                    Intrinsics.checkNotNullParameter(language, "language");
                    languageViewHolder.language = language;
                    LanguageItemBinding languageItemBinding = languageViewHolder.binding;
                    TextView languageText = languageItemBinding.languageText;
                    languageText.setText(languageText.getContext().getString(language.getStringId()));
                    // Enum identity against the adapter's current language: after LanguageDialog
                    // moves the current language to the front, only row 0 is selected.
                    boolean selected = language == (Language) languageViewHolder.adapter.selection;
                    languageItemBinding.languageText.setSelected(selected);
                    return;
                }
            case 1:
                {
                    StreamViewHolder streamViewHolder = (StreamViewHolder) holder;
                    Intrinsics.checkNotNullParameter(streamViewHolder, "holder");
                    Object item = this.items.get(position);
                    Intrinsics.checkNotNullExpressionValue(item, "data[position]");
                    StreamState stream = (StreamState) item;
                    ItemBinding itemBinding = streamViewHolder.binding;
                    itemBinding.nameText.setText(stream.getName());
                    // Nothing is highlighted while listener is null; otherwise rows are matched by
                    // stream id, not by object identity.
                    StreamState selectedStream = (StreamState) this.listener;
                    boolean selected = selectedStream != null && stream.getStreamId() == selectedStream.getStreamId();
                    ((LinearLayout) itemBinding.layoutRoot).setSelected(selected);
                    // A new listener on every bind because it captures this row's stream; it
                    // replaces any listener set on an earlier bind of the same holder.
                    ItemClickListener clickListener = new ItemClickListener(this, 3, stream);
                    ((LinearLayout) itemBinding.clickView).setOnClickListener(clickListener);
                    return;
                }
            case 2:
                {
                    app.home.helpers.LanguageViewHolder languageViewHolder1 = (app.home.helpers.LanguageViewHolder) holder;
                    Intrinsics.checkNotNullParameter(languageViewHolder1, "holder");
                    Language language1 = (Language) this.items.get(position);
                    Intrinsics.checkNotNullParameter(language1, "language");
                    languageViewHolder1.language = language1;
                    LanguageItemBinding languageItemBinding = languageViewHolder1.binding;
                    TextView languageText = languageItemBinding.languageText;
                    languageText.setText(languageText.getContext().getString(language1.getStringId()));
                    boolean selected = language1 == (Language) languageViewHolder1.adapter.selection;
                    languageItemBinding.languageText.setSelected(selected);
                    return;
                }
            default:
                {
                    SportMoreViewHolder sportMoreViewHolder = (SportMoreViewHolder) holder;
                    Intrinsics.checkNotNullParameter(sportMoreViewHolder, "holder");
                    Object item = this.items.get(position);
                    Intrinsics.checkNotNullExpressionValue(item, "data[position]");
                    SportMoreState state = (SportMoreState) item;
                    // A row is highlighted when its sport type is identical to selection.
                    sportMoreViewHolder.itemView.setSelected((PBSportType) this.selection == state.getType());
                    SportMoreItemBinding binding = sportMoreViewHolder.binding;
                    binding.iconView.setImageDrawable(state.getIconDrawable());
                    binding.titleText.setText(state.getTitle());
                    binding.countText.setText(String.valueOf(state.getCount()));
                    // The whole row is bound to kind 6, which reports the sport through listener
                    // and closes the dialog.
                    binding.root.setOnClickListener(new ItemClickListener(this, 6, state));
                    return;
                }
        }
    }

    @Override
    public int getItemCount() {
        // Every mode counts the same list, so the count follows items directly.
        switch (this.mode) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            default:
                return this.items.size();
        }
    }
}
