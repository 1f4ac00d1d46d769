/*
 * Stand-in for the host IPTV app's movie player view (com.vod.view.VodPlayerWindow), which is not in the tree.
 * app.elvolia reaches by name: r() whether it plays, its info bar mInfoBar (A0 shows it, setSettingVisibility shows
 * the settings panel mPlaySettingView). It draws no video: it shows whether it plays.
 */
package com.vod.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuper.wiwyxuper.R;

public class VodPlayerWindow extends FrameLayout {
    public static class InfoBar extends LinearLayout {
        private final View settings;

        InfoBar(Context context, View settings) {
            super(context);
            this.settings = settings;
        }

        public void A0() { setVisibility(VISIBLE); }

        public void setSettingVisibility(boolean visible) { settings.setVisibility(visible ? VISIBLE : GONE); }
    }

    private final TextView state;
    public final InfoBar infoBar;
    public final TextView settings;
    private boolean playing;

    public VodPlayerWindow(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        state = new TextView(context);
        state.setTextColor(Color.WHITE);
        addView(state);
        settings = new TextView(context);
        settings.setId(R.id.mPlaySettingView);
        settings.setText("Ajustes");
        settings.setBackgroundColor(Color.DKGRAY);
        settings.setVisibility(GONE);
        addView(settings, new LayoutParams(LayoutParams.MATCH_PARENT, 200, 80));
        infoBar = new InfoBar(context, settings);
        infoBar.setId(R.id.mInfoBar);
        infoBar.setVisibility(GONE);
        addView(infoBar, new LayoutParams(LayoutParams.MATCH_PARENT, 60, 48));
        setPlaying(false);
    }

    public boolean r() { return playing; }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        state.setText(playing ? "Reproduciendo" : "En pausa");
    }
}
