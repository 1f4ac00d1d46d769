/*
 * Decrements a shared counter on each Timer tick. When it reaches zero or below, it cancels the
 * timer and asks the activation view model to check the activation policy.
 */
package app.splash;

import com.fenletra.common.ui.activation.ActivationViewModel;
import com.fenletra.common.utils.LogUtils;
import com.fenletra.launcher.splash.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Ref;

// Counts down once per tick and checks the activation policy when it reaches zero
public final class CountdownTask extends TimerTask {
    /**
     * Shared with the creator through Ref.IntRef, so the decrement is visible outside this task.
     */
    public final Ref.IntRef counter;
    public final Timer timer;
    public final SplashActivity activity;

    public CountdownTask(Ref.IntRef countdownCounter, Timer timer, SplashActivity splashActivity) {
        this.counter = countdownCounter;
        this.timer = timer;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        Ref.IntRef countdownCounter = this.counter;
        countdownCounter.element--;
        LogUtils logUtils = LogUtils.INSTANCE;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SplashActivity countdown ");
        stringBuilder.append(countdownCounter.element);
        logUtils.d(stringBuilder.toString());
        // Using <= also fires when the counter starts at 0 or less. Starting at 3, ticks log 2, 1
        // and 0, and the third tick triggers. Cancelling first stops later ticks from repeating
        // the check.
        if (countdownCounter.element <= 0) {
            this.timer.cancel();
            ((ActivationViewModel) this.activity.viewModel.getValue()).checkActivationPolicy();
        }
    }
}
