/*
 * Stand-in for the host IPTV app's live player fragment, which is not in the tree and can't be had. It holds only
 * what the app.elvolia hooks reach by name: C0 the player (D7: showing an error), D0 the channel bar with the logo
 * mLiveLogo, the optional panels E0/F0/J0 (none here), R0 (not in a side menu), J6/C6 its activity, n7 its view,
 * Nb (re)starting the selected channel of the catalog c8.f, ua refreshing the channel bar and I2 showing a playback
 * error. Like the host's patched fragment it registers with PlaybackRecovery, offers each error to it first, hands
 * every key to LastChannelKey and reports play timing to XuperTvTiming. Up and down zap through the catalog. Like the
 * host's player it stops with its screen and restarts the channel once the screen is back in front, after the screen's
 * own resume; the stream's play session lapses after five minutes away, so that restart reports error "20900".
 */
package com.main.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.elvolia.LastChannelKey;
import app.elvolia.PlaybackRecovery;
import app.elvolia.XuperTvTiming;

import c8.f;

import com.request.result.Channel;
import com.xuper.wiwyxuper.R;

import java.util.List;

public class LivePlayerFragment {
    private final Activity activity;
    private final FrameLayout view;
    private final TextView screen;
    private final TextView bar;
    private final Object C0 = new Object() {
        Boolean D7() { return error != null; }
    };
    private final LinearLayout D0;
    private final Object E0 = null;
    private final Object F0 = null;
    private final Object J0 = null;
    private final Boolean R0 = false;
    /** Code of the channel on screen, and the error shown over it, if any. */
    public String playing;
    public String error;
    /** How many times a channel was started. */
    public int starts;

    public LivePlayerFragment(Activity activity) {
        this.activity = activity;
        view = new FrameLayout(activity);
        view.setBackgroundColor(Color.BLACK);
        screen = new TextView(activity);
        screen.setTextColor(Color.WHITE);
        screen.setTextSize(32);
        view.addView(screen);
        D0 = new LinearLayout(activity);
        D0.setVisibility(View.GONE);
        ImageView logo = new ImageView(activity);
        logo.setId(R.id.mLiveLogo);
        D0.addView(logo, 96, 54);
        bar = new TextView(activity);
        bar.setTextColor(Color.WHITE);
        D0.addView(bar);
        view.addView(D0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 96, 80));
        PlaybackRecovery.attach(this);
        Nb();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private long stoppedAt;

            @Override public void onActivityStopped(Activity stopped) {
                if (stopped == activity) stoppedAt = SystemClock.elapsedRealtime();
            }

            @Override public void onActivityResumed(Activity resumed) {
                if (resumed != activity || stoppedAt == 0) return;
                boolean lapsed = SystemClock.elapsedRealtime() - stoppedAt >= 5 * 60_000L;
                stoppedAt = 0;
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (lapsed) I2("20900", false);
                    else Nb();
                });
            }

            @Override public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override public void onActivityCreated(Activity created, Bundle state) {}
            @Override public void onActivityStarted(Activity started) {}
            @Override public void onActivityPaused(Activity paused) {}
            @Override public void onActivitySaveInstanceState(Activity saved, Bundle state) {}
        });
    }

    public View n7() { return view; }

    public Context J6() { return activity; }

    public Activity C6() { return activity; }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (LastChannelKey.onKeyDown(this, keyCode, event)) return true;
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
        List<Channel> list = f.a.y();
        int next = list.indexOf(f.a.w()) + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1);
        if (next < 0 || next >= list.size()) return true;
        f.a.e0(next);
        f.a.d0(null);
        Nb();
        ua();
        return true;
    }

    public void Nb() {
        Channel channel = f.a.w();
        XuperTvTiming.sourceReady();
        playing = channel.getChannelCode();
        error = null;
        starts++;
        screen.setText(channel.getChannelNumber() + "  " + channel.getName());
        XuperTvTiming.preparing();
    }

    public void ua() {
        bar.setText(f.a.w().getName());
    }

    public void I2(String code, boolean retry) {
        if (PlaybackRecovery.handle(this, code)) return;
        error = code;
        screen.setText("Error " + code);
    }
}
