/*
 * Applies a pulse animator's value as alpha: kind 0 to the live minute mark (getPulseAnimator),
 * kind 1 to the center status (StreamListUpdate's fadeAnimator).
 */
package playerui;

import android.animation.ValueAnimator;

import com.fenletra.app.ui.player.PlayerActivity;

public final class PulseAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final PlayerActivity activity;
    public final int kind;

    public PulseAnimatorUpdateListener(PlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        if (kind == 0) {
            activity.getBinding().ivMinute.setAlpha(alpha);
        } else {
            activity.getBinding().tvCenterStatus.setAlpha(alpha);
        }
    }
}
