/*
 * Bottom-anchored, full-width dialog that lists the available languages with the current one
 * first. onCreate inflates dialog_language, checks that the required views are present, builds
 * LanguageDialogBinding, then fills a SelectionAdapter from LanguageManager and attaches it to the
 * list. The BannerHolder passed in becomes the adapter's selection callback. binding and
 * mLanguageAdapter stay null until onCreate runs.
 */
package app.home.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.select.SelectionAdapter;

import com.fenletra.common.R;
import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.model.enums.Language;

import banner.BannerHolder;

import databinding.LanguageDialogBinding;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class LanguageDialog extends Dialog {
    public LanguageDialogBinding binding;
    public SelectionAdapter mLanguageAdapter;
    public final BannerHolder onSelected;

    public LanguageDialog(Context context, BannerHolder onSelected) {
        super(context, R.style.language_dialog);
        Intrinsics.checkNotNullParameter(context, "context");
        this.onSelected = onSelected;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = LayoutInflater.from(getContext()).inflate(com.fenletra.app.R.layout.dialog_language, null, false);
        int viewId = com.fenletra.app.R.id.rv_language;
        // viewId always holds the id looked up last, so the exception at the end names whichever
        // of rv_language or tv_title is missing.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(viewId);
        if (recyclerView != null) {
            viewId = com.fenletra.app.R.id.tv_title;
            if ((TextView) view.findViewById(viewId) != null) {
                ConstraintLayout layout = (ConstraintLayout)view;
                this.binding = new LanguageDialogBinding(layout, recyclerView, 1);
                setContentView(layout);
                Window window = getWindow();
                if (window != null) {
                    // Pins the dialog to the bottom of the screen; the width of -1 below is
                    // MATCH_PARENT.
                    window.setGravity(Gravity.BOTTOM);
                }
                Window layoutWindow = getWindow();
                Intrinsics.checkNotNull(layoutWindow);
                WindowManager.LayoutParams attributes = layoutWindow.getAttributes();
                attributes.width = -1;
                Window appliedWindow = getWindow();
                Intrinsics.checkNotNull(appliedWindow);
                appliedWindow.setAttributes(attributes);
                LanguageManager manager = LanguageManager.INSTANCE;
                int length = manager.getMLanguages().length;
                ArrayList list = new ArrayList<>(length);
                // The current language goes in at index 0 and the others keep their order, so [A,
                // B, C] with B current becomes [B, A, C].
                for (Language language : manager.getMLanguages()) {
                    if (language == LanguageManager.INSTANCE.getLanguage()) {
                        list.add(0, language);
                    } else {
                        list.add(language);
                    }
                }
                Language language = LanguageManager.INSTANCE.getLanguage();
                // The adapter also gets the current language as its selected item and onSelected
                // as its listener.
                this.mLanguageAdapter = new SelectionAdapter(list, language, onSelected);
                LanguageDialogBinding binding = this.binding;
                // Both fields are assigned earlier in this method, so these checks
                // throw only if that assignment is skipped.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                RecyclerView recycler = binding.rvLanguage;
                recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
                SelectionAdapter selectionAdapter = this.mLanguageAdapter;
                if (selectionAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mLanguageAdapter");
                    throw null;
                }
                recycler.setAdapter(selectionAdapter);
                return;
            }
        }
        // Reached when either view is missing from the inflated layout.
        String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(viewId));
        throw new NullPointerException(s);
    }
}
