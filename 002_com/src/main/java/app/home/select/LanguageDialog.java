/*
 * Builds a dialog that lists the available languages in a mode-0 SelectionAdapter, with the
 * current language moved to the top. The listener passed to the constructor is handed to that
 * adapter, and clicks go through ItemClickListener kind 0, which also closes the dialog via the
 * listener's dialog reference rather than from inside this class. All views and the adapter are
 * created in onCreate, so they exist only once the dialog has been shown.
 */
package app.home.select;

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

import com.fenletra.common.R;
import com.fenletra.common.manager.LanguageManager;
import com.fenletra.common.model.enums.Language;

import databinding.LanguageDialogBinding;

import tvhome.LanguageChangeListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class LanguageDialog extends Dialog {
    public SelectionAdapter languageAdapter;
    public final LanguageChangeListener listener;
    public LanguageDialogBinding binding;

    /**
     * listener is only stored here; onCreate makes it the adapter's listener.
     */
    public LanguageDialog(Context context, LanguageChangeListener listener) {
        super(context, R.style.language_dialog);
        Intrinsics.checkNotNullParameter(context, "context");
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(com.fenletra.tv.R.layout.dialog_language, null, false);
        // Holds the id of the view being looked up, reported if it is missing
        int viewId = com.fenletra.tv.R.id.rv_language;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(viewId);
        if (recyclerView != null) {
            viewId = com.fenletra.tv.R.id.tv_title;
            // tv_title must exist even though it is not kept; otherwise onCreate throws with its
            // name.
            if ((TextView) view.findViewById(viewId) != null) {
                ConstraintLayout root = (ConstraintLayout) view;
                this.binding = new LanguageDialogBinding(root, recyclerView, 0);
                setContentView(root);
                // Window settings come after setContentView; the changed params take effect only
                // when they are passed back through setAttributes.
                Window window = getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                }
                Window window2 = getWindow();
                Intrinsics.checkNotNull(window2);
                WindowManager.LayoutParams params = window2.getAttributes();
                params.width = -1;
                Window window3 = getWindow();
                Intrinsics.checkNotNull(window3);
                window3.setAttributes(params);
                Language[] languages = LanguageManager.INSTANCE.getMLanguages();
                ArrayList tmpLanguages = new ArrayList(languages.length);
                // The current language is listed first
                for (Language it : languages) {
                    if (it == LanguageManager.INSTANCE.getLanguage()) {
                        // For [A, B, C] with B current: A gives [A], B is inserted at 0 giving [B,
                        // A], then C gives [B, A, C]. The others keep their order, and if no entry
                        // is current the order is unchanged.
                        tmpLanguages.add(0, it);
                    } else {
                        tmpLanguages.add(it);
                    }
                }
                // The adapter gets the reordered list and the current language, so the highlighted
                // row is the first one.
                this.languageAdapter = new SelectionAdapter(tmpLanguages, LanguageManager.INSTANCE.getLanguage(), this.listener);
                LanguageDialogBinding languageDialogBinding = this.binding;
                if (languageDialogBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                RecyclerView languageList = languageDialogBinding.rvLanguage;
                languageList.setLayoutManager(new LinearLayoutManager(languageList.getContext()));
                SelectionAdapter selectionAdapter = this.languageAdapter;
                if (selectionAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mLanguageAdapter");
                    throw null;
                }
                languageList.setAdapter(selectionAdapter);
                return;
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(viewId));
        throw new NullPointerException(message);
    }


}
