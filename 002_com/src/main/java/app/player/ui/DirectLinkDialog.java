/*
 * Builds a fixed, non-cancelable dialog from the dialog_direct_link layout and keeps the
 * PlayerDirectLink it was given in a public field. The constructor looks up the confirm, content
 * and title text views in that order, then configures the window and wires the confirm button. If
 * any lookup returns null, it stops there and throws.
 */
package app.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.fenletra.common.R;
import com.fenletra.common.model.entity.PlayerDirectLink;
import com.fenletra.common.utils.DimesUtils;

import app.splash.ViewClickListener;
import kotlin.jvm.internal.Intrinsics;

public final class DirectLinkDialog extends Dialog {
    public final PlayerDirectLink directLink;

    public DirectLinkDialog(Context context, PlayerDirectLink directLinkBean) {
        super(context, R.style.MoreSportDialog);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(directLinkBean, "directLinkBean");
        directLink = directLinkBean;
        LayoutInflater inflate = LayoutInflater.from(context);
        // The layout is inflated without a parent, so the root's own layout params are not
        // applied; the window size is set explicitly further down instead.
        View view = inflate.inflate(com.fenletra.app.R.layout.dialog_direct_link, null, false);
        int i = com.fenletra.app.R.id.tv_confirm;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
        if (textView != null) {
            i = com.fenletra.app.R.id.tv_content;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
            if (textView2 != null) {
                i = com.fenletra.app.R.id.tv_title;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView3 != null) {
                    FrameLayout root = (FrameLayout) view;
                    // This must come before setContentView, because Android rejects window feature
                    // requests once content has been set.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    setContentView(root);
                    setCanceledOnTouchOutside(false);
                    setCancelable(false);
                    Window window = getWindow();
                    if (window != null) {
                        DimesUtils dimesUtils = DimesUtils.INSTANCE;
                        // The width is fixed at 250 dp converted to pixels for this context; -2 is
                        // WRAP_CONTENT, so the height follows the content.
                        window.setLayout(dimesUtils.dp2px(context, 250), -2);
                    }
                    textView.setOnClickListener(new ViewClickListener(11, this));
                    return;
                }
            }
        }
        // Reached only when a lookup returned null; i still holds that view's id, so the message
        // names the resource missing from the layout.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
