/*
 * One web tab page of the phone player: the page url, whether it has loaded it (active), and its
 * page view with the web view inside it, both null until the page is made. load shows the url
 * once both are there.
 */
package playerui;

import android.view.View;

import com.fenletra.common.widget.RBWebView;

public final class PlayerTab {
    public boolean active;
    public String url = "";
    public View view;
    public RBWebView webView;

    public void load() {
        if (!active && webView != null && url.length() > 0) {
            webView.loadUrl(url);
            active = true;
        }
    }
}
