/*
 * Full-screen player that every "play" opens. It reads the extras its callers send: url, title,
 * item_id, headers (a Bundle) and live from MainActivity and the sports panel, plus event_id,
 * event_start and sports_sources (one Bundle per source: name, url, headers, drmApi, drmScheme and
 * the rb and wiwy fields) from the sports panel. The chosen source plays through RbPlaybackEngine on
 * a TextureView, and a row of buttons switches among the sources. A scheduled event without a
 * stream shows when it starts. The controls (title, sources, status) hide while a stream plays and
 * come back on a key or a touch; an engine that cannot start or a playback error stays on screen.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayerActivity extends Activity implements RbPlaybackEngine.Listener {
    /**
     * ExoPlayer playback states as RbPlaybackEngine.Listener.state receives them.
     */
    private static final int STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;
    /**
     * The controls hide this long after a stream starts playing or after the last key.
     */
    private static final long CONTROLS_MS = 5000;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private LinearLayout controls, sourceRow;
    private final Runnable hideControls = () -> controls.setVisibility(View.GONE);
    /**
     * One Bundle per source, in the order the caller sent; a caller without sports_sources gives
     * one source from url and headers.
     */
    private final List<Bundle> sources = new ArrayList<>();
    private RbPlaybackEngine engine;
    /**
     * The live and recent events overlays (D-pad LEFT and DOWN while the controls are hidden or nothing plays).
     */
    private LiveEventsMenu liveMenu;
    /**
     * Stands for the controls while nothing plays: they stay up then, and the live menu opens over them.
     */
    private View noControls;
    private FrameLayout root;
    private TextureView video;
    private TextView status;
    private String lang;
    private float videoAspect;

    /**
     * Start of an ISO-8601 time such as "2026-03-01T20:00:00Z" in ms, 0 when empty or unparsable.
     */
    static long startMillis(String value) {
        return SportsEventMerger.startMillis(value);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        lang = getSharedPreferences("elvolia", MODE_PRIVATE).getString("language", "es");
        Intent intent = getIntent();
        ArrayList<Bundle> list = intent.getParcelableArrayListExtra("sports_sources");
        if (list != null) sources.addAll(list);
        String url = intent.getStringExtra("url");
        url = url == null ? "" : url;
        if (sources.isEmpty() && !url.isEmpty()) {
            Bundle single = new Bundle();
            single.putString("url", url);
            single.putBundle("headers", intent.getBundleExtra("headers"));
            sources.add(single);
        }
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        video = new TextureView(this);
        // Shown once the engine is up, as there is nothing to draw before.
        video.setVisibility(View.GONE);
        root.addView(video, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Refits the video whenever the screen size changes.
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fitVideo());
        root.setOnClickListener(v -> showControls());
        // A tap shows the controls; the remote's focus goes to the source buttons, not to the whole screen.
        root.setFocusable(false);
        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(0xAA000000);
        int pad = dp(16);
        controls.setPadding(pad, pad, pad, pad);
        TextView title = text(intent.getStringExtra("title"), 20);
        title.setTypeface(null, Typeface.BOLD);
        controls.addView(title);
        sourceRow = new LinearLayout(this);
        // The playing source is the one whose url the caller sent, else the first.
        int first = 0;
        for (int i = 0; i < sources.size(); i++) {
            String name = sources.get(i).getString("name", "");
            Button button = new Button(this);
            button.setText(name.isEmpty() ? tr("Fuente ", "Source ") + (i + 1) : name);
            final int index = i;
            button.setOnClickListener(v -> play(index));
            sourceRow.addView(button);
            if (i > 0 && first == 0 && url.equals(sources.get(i).getString("url"))) first = i;
        }
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.addView(sourceRow);
        controls.addView(scroll);
        status = text("", 16);
        controls.addView(status);
        root.addView(controls, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        liveMenu = new LiveEventsMenu(this, new ColorDrawable(0x66FFAE00));
        noControls = new View(this);
        noControls.setVisibility(View.GONE);
        if (sources.isEmpty()) {
            // Only a scheduled event without sources carries event_start.
            long start = startMillis(intent.getStringExtra("event_start"));
            status.setText(start > 0
                    ? tr("El evento empieza el ", "The event starts on ")
                    + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(start))
                    : tr("Este evento todavía no tiene transmisión.", "This event has no stream yet."));
            return;
        }
        try {
            engine = new RbPlaybackEngine(this, video, this);
        } catch (Exception error) {
            // The engine reports an archive that cannot be read or loaded as its exception.
            Log.w("WiwyEvents", "Playback engine unavailable", error);
            status.setText(tr("No se pudo iniciar el reproductor: ", "Couldn't start the player: ") + error);
            return;
        }
        video.setVisibility(View.VISIBLE);
        play(first);
    }

    /**
     * Loads a source from its start, with its own request headers and DRM license, if any.
     */
    private void play(int index) {
        // The playing source's button is shown opaque, the others faded.
        for (int i = 0; i < sourceRow.getChildCount(); i++) sourceRow.getChildAt(i).setAlpha(i == index ? 1f : 0.6f);
        showControls();
        if (engine == null) return;
        Bundle source = sources.get(index);
        Map<String, String> headers = new LinkedHashMap<>();
        Bundle values = source.getBundle("headers");
        if (values != null) for (String key : values.keySet()) headers.put(key, values.getString(key));
        String url = source.getString("url", "");
        if (url.isEmpty()) {
            status.setText(tr("Esta fuente no tiene enlace.", "This source has no link."));
            return;
        }
        try {
            engine.load(Uri.parse(url), headers, true, 0,
                    source.getString("drmApi", ""), source.getInt("drmScheme"));
            status.setText(tr("Cargando…", "Loading…"));
        } catch (Exception error) {
            Log.w("WiwyEvents", "Playback load failed", error);
            status.setText(tr("No se pudo abrir la fuente: ", "Couldn't open the source: ") + error);
        }
    }

    @Override
    public void state(int state) {
        if (state == STATE_BUFFERING) status.setText(tr("Cargando…", "Loading…"));
        else if (state == STATE_READY) status.setText("");
        else if (state == STATE_ENDED) status.setText(tr("La transmisión terminó.", "The stream ended."));
    }

    @Override
    public void playing(boolean playing) {
        ui.removeCallbacks(hideControls);
        if (playing) ui.postDelayed(hideControls, CONTROLS_MS);
        if (playing) LiveEventsMenu.recordPlayed(this);
    }

    @Override
    public void error(String code) {
        status.setText(tr("Error de reproducción: ", "Playback error: ") + code);
        showControls();
    }

    @Override
    public void videoSize(int width, int height, float pixelRatio) {
        videoAspect = height > 0 ? width * pixelRatio / height : 0;
        fitVideo();
    }

    /**
     * Letterboxes the video in the screen at its own aspect ratio.
     */
    private void fitVideo() {
        if (videoAspect <= 0 || root.getWidth() == 0 || root.getHeight() == 0) return;
        int width = root.getWidth(), height = Math.round(width / videoAspect);
        if (height > root.getHeight()) {
            height = root.getHeight();
            width = Math.round(height * videoAspect);
        }
        ViewGroup.LayoutParams params = video.getLayoutParams();
        if (params.width == width && params.height == height) return;
        params.width = width;
        params.height = height;
        video.setLayoutParams(params);
    }

    /**
     * Keeps the controls up while nothing plays; while a stream plays they hide again later.
     */
    private void showControls() {
        controls.setVisibility(View.VISIBLE);
        ui.removeCallbacks(hideControls);
        if (engine != null && engine.isPlaying()) ui.postDelayed(hideControls, CONTROLS_MS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (liveMenu.handle(event)) return true;
        if (LiveEventsMenu.canOpen(this, engine != null && engine.isPlaying() ? controls : noControls, event)) {
            liveMenu.show(event);
            return true;
        }
        // With the controls hidden, the first key only brings them back; Back still goes on to onBackPressed.
        if (controls.getVisibility() != View.VISIBLE && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) showControls();
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) showControls();
        return super.dispatchKeyEvent(event);
    }

    /**
     * Leaves the event only on a second Back within two seconds; the first one says so.
     */
    @Override
    public void onBackPressed() {
        if (SportsBackExit.shouldExit(this)) super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        liveMenu.dismissIfOpen();
        if (engine != null) engine.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (engine != null) engine.play();
    }

    @Override
    protected void onDestroy() {
        ui.removeCallbacksAndMessages(null);
        liveMenu.dispose();
        if (engine != null) engine.release();
        super.onDestroy();
    }

    private String tr(String es, String en) { return "en".equals(lang) ? en : es; }

    private int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private TextView text(String value, int sp) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(Color.WHITE);
        return view;
    }
}
