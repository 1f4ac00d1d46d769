/*
 * Updates the splash screen's bound views when run. Id 0 writes the version label, and every other
 * id shows or hides the notice banner from AppNotice. The activity supplies both the view binding
 * and the context used to load the animation.
 */
package app.splash;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.fenletra.common.AppEnv;
import com.fenletra.common.model.entity.NoticeForApp;
import com.fenletra.common.utils.AppNotice;
import com.fenletra.common.utils.AppUtils;
import com.fenletra.launcher.R;
import com.fenletra.launcher.splash.SplashActivity;

import databinding.ActivitySplashBinding;

import java.util.Locale;

// Runs one of two splash screen UI updates, chosen by id
public final class SplashBindingUpdater implements Runnable {
    public final int id;
    public final SplashActivity activity;

    public SplashBindingUpdater(SplashActivity activity, int i) {
        this.id = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.id) {
            case 0:
                // Shows "@<app name> <DEVICE TYPE> v<version>"
                TextView textView = ((ActivitySplashBinding) splashActivity.getBinding()).tvVersion;
                String appName = AppUtils.INSTANCE.getAppName();
                AppEnv appEnv = AppEnv.INSTANCE;
                // Locale.ROOT keeps the upper-casing independent of the device language. For app
                // name "Demo", device type "tv" and version "1.0", the label reads "@Demo TV
                // v1.0".
                String upperCase = appEnv.getDeviceType().toUpperCase(Locale.ROOT);
                textView.setText("@" + appName + " " + upperCase + " v" + appEnv.getVERSION_NAME());
                return;
            // Any id other than 0 lands here. With a notice, its message is set as HTML, made
            // visible (0) and given the breathing animation.
            default:
                NoticeForApp notice = AppNotice.INSTANCE.getNotice();
                if (notice != null) {
                    ((ActivitySplashBinding) splashActivity.getBinding()).tvNotice.setHtmlText(notice.getMsg());
                    ((ActivitySplashBinding) splashActivity.getBinding()).tvNotice.setVisibility(0);
                    Animation loadAnimation = AnimationUtils.loadAnimation(splashActivity, R.anim.breathing_animation);
                    ((ActivitySplashBinding) splashActivity.getBinding()).tvNotice.startAnimation(loadAnimation);
                    return;
                }
                ((ActivitySplashBinding) splashActivity.getBinding()).tvNotice.setVisibility(4);
                ((ActivitySplashBinding) splashActivity.getBinding()).tvNotice.clearAnimation();
                return;
        }
    }
}
