/*
 * One web tab page of the phone player: the page url, whether it has loaded it (active), and its
 * page view with the web view inside it, both null until the page is made.
 */
package playerui;

import android.view.View;

import com.fenletra.common.widget.RBWebView;

public final class PlayerTab {
    public boolean active;
    public String url = "";
    public View view;
    public RBWebView webView;
}
