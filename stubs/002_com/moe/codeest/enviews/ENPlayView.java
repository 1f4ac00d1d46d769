/*
 * Stand-in for ENViews' ENPlayView (the play/pause icon view that GSYVideoPlayer ships; not served by Maven Central):
 * a plain view that shows its background.
 */
package moe.codeest.enviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ENPlayView extends View {
    public ENPlayView(Context context) {
        super(context);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
