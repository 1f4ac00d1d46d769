/*
 * Stand-in for the host IPTV app's live TV search panel, which is not in the tree; VoiceSearch tells it from the
 * general search by its class name. It holds the search keyboard (LeftkeybordView).
 */
package com.module.view;

import android.content.Context;
import android.widget.FrameLayout;

public class SearchLiveRootView extends FrameLayout {
    public final LeftkeybordView keyboard;

    public SearchLiveRootView(Context context) {
        super(context);
        keyboard = new LeftkeybordView(context);
        addView(keyboard);
    }
}
