/*
 * Stand-in for the host IPTV app's live page root view (not in the tree, can't be had); MobileDisplay knows it by
 * its class name.
 */
package live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomeLiveRootView extends LinearLayout {
    public HomeLiveRootView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
}
