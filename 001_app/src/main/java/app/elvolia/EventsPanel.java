/*
 * Builds and runs a sports events screen inside a host Activity's frame. The screen has a left
 * rail of sport categories, a hero card for the focused match and a list of match rows, and it can
 * swap to a per-match detail screen. Catalogs, scoreboards and server lookups run on
 * single-purpose executors, and their results come back through a main-thread Handler. A volatile
 * generation counter lets every posted result notice that a newer load, sport switch, pause or
 * dispose has made it stale. The host drives the lifecycle through preload, resume, pause, suspend
 * and dispose. Selecting a match looks up its servers and opens PlayerActivity with every source
 * packed into the intent.
 */
package app.elvolia;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Extends ContextThemeWrapper, so every view it creates inflates against the rescaled context and
 * the Material theme. Calls that only an Activity can answer, such as starting activities and
 * reading focus, are forwarded to host.
 */
public final class EventsPanel extends ContextThemeWrapper {
    /**
     * Shared palette: BG fills the root and list, CARD the rail and buttons, TEXT and MUTED are
     * the two text weights, and GOLD marks favorites, stream buttons and selected tabs.
     */
    private static final int BG = 0xff030711;
    private static final int CARD = 0xff080e1e;
    private static final int TEXT = 0xfff4f5fa;
    private static final int MUTED = 0xff9da6b8;
    private static final int GOLD = 0xffffae01;
    private final Activity host;
    private final FrameLayout container;
    /**
     * Set once by dispose(). isDestroyed() reads it, so callbacks posted before disposal return
     * without touching views.
     */
    private boolean disposed;
    /**
     * Kept as a single Runnable instance so that selectSport can remove a pending refresh before
     * posting a new one. Quick moves along the rail therefore leave at most one refresh queued.
     */
    private final Runnable selectedSportRefresh = () -> refresh(true);
    /**
     * Posted after a rate-limit failure. It reloads without the spinner, and only if the panel is
     * still active and no load is already running.
     */
    private final Runnable cooldownRetry = () -> { if (this.active && !this.busy) refresh(false); };
    /**
     * foreground allows background work such as warmup and autoRefresh to continue. active means
     * the panel is on screen and may render. suspend clears the first and pause clears the second.
     */
    private boolean foreground;
    /**
     * Guards the playback prewarm in resume() so that it happens only on the first resume.
     */
    private boolean playbackWarmed;
    /**
     * Set by selectSport. The next render that has rows scrolls back to the first row and then
     * clears the flag.
     */
    private boolean resetListPosition;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Server lookups get their own thread so that a slow stream listing never waits behind catalog
     * loads queued on work.
     */
    private final ExecutorService detailsWork = Executors.newSingleThreadExecutor();
    /**
     * Runs lookups on detailsWork and schedules its retries on the ui Handler through the
     * Scheduler adapter. The retry delay comes from RbClient.retryAfterMillis.
     */
    private final SportsServerLoad<SportsEvent> serverLoad = new SportsServerLoad<>(
            detailsWork,
            new SportsServerLoad.Scheduler() {
                @Override public void post(Runnable task, long delayMs) { ui.postDelayed(task, delayMs); }
                @Override public void remove(Runnable task) { ui.removeCallbacks(task); }
            },
            RbClient::retryAfterMillis);
    /**
     * Single thread for catalog loads, disk cache reads and imports. Tasks run in submission
     * order, so the disk read queued in onCreate finishes before the first refresh starts.
     */
    private final ExecutorService work = Executors.newSingleThreadExecutor();
    /**
     * True while a server lookup is in flight. While it is set, refresh() reschedules itself and
     * showDetail refuses a second lookup.
     */
    private boolean detailsBusy;
    private ProgressDialog detailsProgress;
    /**
     * In the shown code, images runs only the one-time playback prewarm and extraWork runs only
     * the supplementary catalog download.
     */
    private final ExecutorService images = Executors.newSingleThreadExecutor();
    private final ExecutorService extraWork = Executors.newSingleThreadExecutor();
    /**
     * sizeOf returns each bitmap's byte count, so the 6 MiB cap (6,291,456 bytes) limits pixel
     * memory rather than the number of entries. On a 1920 px screen a dp(48) avatar is 96×96×4 =
     * 36,864 bytes, so about 170 of them fit. The cache holds initials avatars and the empty-state
     * image under prefixed keys.
     */
    private final LruCache<String, Bitmap> imageCache =
            new LruCache<String, Bitmap>(6 * 1024 * 1024) {
                @Override protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
    private final SportsLogoLoader logoLoader;
    private SportsStore store;
    private SharedPreferences prefs;
    private final SportsCatalogWarmup catalogWarmup;
    /**
     * Handed over by SportsStartup and used once, by the first live refresh. That refresh clears
     * the field, so later refreshes fetch from the network.
     */
    private Future<List<SportsEvent>> startupPrimary;
    /**
     * Latest supplementary catalog download. refresh() replaces it only when the catalog reports
     * it needs refreshing and the previous download has finished, so overlapping refreshes share
     * one download.
     */
    private Future<List<SportsEvent>> wiwyFuture;
    /**
     * Unfiltered catalog for the current sport. renderRows filters and orders a copy, and loads
     * replace this list wholesale instead of editing it.
     */
    private List<SportsEvent> events = new ArrayList<>();
    private Set<String> favorites = new HashSet<>();
    /**
     * sport is a rail code, where "live" lists every sport. filter is all, active, live or
     * finished. day is in yyyyMMdd form. lang is es or en and picks strings through tr().
     */
    private String sport = "live", filter = "active", day, query = "", lang = "es", error = "";
    private boolean active, busy, onlyFavorites;
    private SportsEvent selected;
    /**
     * Incremented by every load, sport switch, pause outside foreground and dispose. Background
     * tasks capture the value and drop their result once it has changed. It is volatile because
     * worker threads compare it.
     */
    private volatile int generation;
    private LinearLayout root, rows;
    private ListView scroll;
    private MatchAdapter matchAdapter;
    private FrameLayout hero, emptyBox;
    private ImageView heroHomeLogo, heroAwayLogo;
    private TextView heroLeague, heroScore, heroState, heroHome, heroAway, heroPhase;
    /**
     * Id of the event shown in the hero. renderRows keeps that event in the hero across re-renders
     * as long as it is still listed.
     */
    private String heroId = "";
    private SportsEvent heroEvent;
    private LinearLayout sportsNavigation;
    private ScrollView sportsRail;
    private View settingsItem;
    private int selectedSportIndex;
    /**
     * Both are rebuilt on every showHome. sportItems maps a code to its rail view for highlighting
     * and for entry focus.
     */
    private final List<View> sportViews = new ArrayList<>();
    private final Map<String, View> sportItems = new HashMap<>();
    /**
     * The view focusContent() moves to, normally the current sport's rail item. When it is null,
     * the root picks the first focusable view.
     */
    private View entryFocus;
    /**
     * Last known list for each sport code, filled from disk, warmup and refreshes. Switching sport
     * can then show rows at once while the network load runs.
     */
    private final Map<String, List<SportsEvent>> catalogCache = new HashMap<>();
    private final ExecutorService statusWork = Executors.newFixedThreadPool(3);
    /**
     * Scoreboard results keyed as sport plus ":" plus yyyyMMdd. Main-thread callbacks write it
     * while the warmup loader reads it on work, which is why it is concurrent.
     */
    private final Map<String, List<SportsEvent>> resultScores = new ConcurrentHashMap<>();
    /**
     * Time of the last scoreboard fetch for each sport-and-day key. It limits fetches to one per
     * minute per key.
     */
    private final Map<String, Long> resultCheckedAt = new HashMap<>();
    /**
     * Warning line above the list. It shows the error text and hides itself when that text is
     * empty.
     */
    private TextView sourceView;
    private boolean filterByDay;
    private String detailsError = "", detailTab = "overview";

    @Override
    public void startActivity(Intent i) {
        // This wrapper is not an Activity, so launches go through host. The new activity then
        // joins the host's task without needing FLAG_ACTIVITY_NEW_TASK.
        host.startActivity(i);
    }

    // Rethrows checked failures without declaring them.
    static SportsEvent liveMenuSources(SportsEvent e) {
        try {
            // Runs on whatever thread calls it. Its checked exceptions reach the caller unwrapped,
            // so catch blocks can still tell IOException and similar types apart.
            return SportsCatalogRecovery.resolveServerStreams(e);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, propagates
        // unchanged. The RuntimeException return type exists only so callers can write throw
        // rethrow(...).
        throw (T) thrown;
    }

    // Scales density so the layout behaves like a 960dp-wide screen.
    private static Context tvContext(Activity host) {
        // Example: a display 1920 px wide gives densityDpi = round(1920 / 960 × 160) = 320, so 1
        // dp equals 2 px.
        Configuration config = new Configuration(host.getResources().getConfiguration());
        config.densityDpi = Math.round(host.getResources().getDisplayMetrics().widthPixels / 960f * 160f);
        return host.createConfigurationContext(config);
    }

    private boolean isDestroyed() {
        // Also true once the host activity is destroyed, so posted work stops even if dispose()
        // was never called.
        return disposed || host.isDestroyed();
    }

    private View getCurrentFocus() {
        return host.getCurrentFocus();
    }

    private void startActivityForResult(Intent i, int code) {
        host.startActivityForResult(i, code);
    }

    private void setContentView(View view) {
        // Clears the container first, so the home and detail screens replace each other instead of
        // stacking.
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
    }
    public EventsPanel(Activity host, FrameLayout container) {
        // The super call has to build the scaled context before any view exists. The startup
        // futures are taken before the warmup is created. onCreate runs last because it reads
        // prefs and builds the home screen through this context.
        super(tvContext(host), android.R.style.Theme_Material_NoActionBar);
        LtscoresSportsEvents.bindPanel(this, host);
        this.host = host;
        this.container = container;
        logoLoader = new SportsLogoLoader(this, ui);
        SportsStartup.start(host);
        startupPrimary = SportsStartup.takePrimary();
        wiwyFuture = SportsStartup.takeSupplementary();
        // Warmup loads each sport on work. It fetches the primary catalog ("live" asks for "all"),
        // merges it with a snapshot of the cached supplementary catalog, then overlays every
        // scoreboard result known so far. The snapshots keep the merge from mutating lists other
        // code still holds.
        catalogWarmup = new SportsCatalogWarmup(
                work,
                ui::postDelayed,
                code -> {
                    List<SportsEvent> primary = RbClient.load(
                            code.equals("live") ? "all" : code, "");
                    List<SportsEvent> merged = SportsCatalogRecovery.merge(
                            snapshotEvents(primary),
                            snapshotEvents(WiwySportCatalog.cachedEvents()),
                            code);
                    for (List<SportsEvent> scores : resultScores.values()) {
                        SportsEventMerger.applyResultsFromScores(merged, scores);
                    }
                    return merged;
                },
                new SportsCatalogWarmup.Listener() {
                    // Always caches the list and queues score checks. The visible events are
                    // replaced only when the code is the current sport and no refresh is running,
                    // so a user-triggered load is never overwritten by warmup.
                    @Override public void loaded(String code, List<SportsEvent> loaded) {
                        if (isDestroyed()) return;
                        catalogCache.put(code, new ArrayList<>(loaded));
                        verifySupplementaryResults(day, loaded);
                        if (code.equals(sport) && !busy) {
                            events = loaded;
                            error = "";
                            sourceLabel = tr("Eventos deportivos", "Sports events");
                            if (active) renderRows();
                        }
                        Log.d("WiwyEvents", "Startup sport ready: " + code);
                    }

                    @Override public void failed(String code, Exception error) {
                        Log.w("WiwyEvents", "Startup sport unavailable: " + code + " "
                                + error.getClass().getSimpleName());
                    }
                },
                () -> foreground && !disposed && !busy && !detailsBusy && selected == null,
                RbClient::retryAfterMillis);
        // Passing null skips saved-state restoration, so the panel always starts on the live tab
        // with the active filter and an empty search.
        onCreate(null);
    }
    private String sourceLabel = "";

    private String tr(String es, String en) {
        // Any language other than "en" falls back to Spanish.
        return "en".equals(lang) ? en : es;
    }

    private int dp(float n) {
        // Pixels come from the real screen width, matching tvContext, and not from the display
        // density. On a 1920 px screen, dp(46) = round(1920 × 46 / 960) = 92.
        return Math.round(host.getResources().getDisplayMetrics().widthPixels * n / 960f);
    }

    private TextView text(String s, int sp, int c) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(c);
        // Font padding is turned off so that text sits tightly inside the fixed-height rows and
        // buttons.
        t.setIncludeFontPadding(false);
        return t;
    }

    private LinearLayout column() {
        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    private LinearLayout row() {
        LinearLayout l = new LinearLayout(this);
        l.setGravity(Gravity.CENTER_VERTICAL);
        return l;
    }

    private GradientDrawable shape(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dp(radius));
        return d;
    }

    private void pad(View v, int x, int y) {
        v.setPadding(dp(x), dp(y), dp(x), dp(y));
    }

    private Drawable focusBackground() {
        // Looks up the drawable by name at runtime. If no such resource exists the id is 0, and a
        // rounded solid shape is used instead.
        int id = getResources().getIdentifier(
                "bg_home_navigation_focus", "drawable", getPackageName());
        return id == 0 ? shape(0xffc91923, 7)
                : getResources().getDrawable(id, getTheme());
    }

    private TextView action(String label, Runnable run) {
        // Builds a focusable text button. The focus listener swaps backgrounds by hand because
        // these views have no state-list drawable.
        TextView b = text(label, 14, TEXT);
        b.setGravity(Gravity.CENTER);
        pad(b, 14, 12);
        b.setMinHeight(dp(46));
        b.setBackground(shape(CARD, 8));
        b.setFocusable(true);
        b.setOnClickListener(v -> run.run());
        b.setOnFocusChangeListener((v, f) -> v.setBackground(f ? focusBackground() : shape(CARD, 8)));
        return b;
    }

    private void installRoot() {
        root = column();
        root.setBackgroundColor(BG);
        root.setFitsSystemWindows(true);
        setContentView(root);
    }

    private void heading(String title, Runnable back) {
        // The back button is optional. The title takes the remaining width through weight 1 at a
        // fixed dp(52) height.
        LinearLayout bar = row();
        pad(bar, 12, 4);
        if (back != null) bar.addView(action("‹", back), new LinearLayout.LayoutParams(dp(46), dp(46)));
        TextView t = text(title, 22, TEXT);
        t.setTypeface(null, Typeface.BOLD);
        pad(t, 8, 8);
        bar.addView(t, new LinearLayout.LayoutParams(0, dp(52), 1));
        root.addView(bar);
    }

    private void buildHero(LinearLayout pane) {
        // Layers a decorative NeonPitch under a column holding the league line, the team row and
        // the centered score. Only the text and image views are kept in fields, for updateHero to
        // fill.
        hero = new FrameLayout(this);
        GradientDrawable surface = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xff192265, 0xff521077, 0xff850844});
        surface.setCornerRadius(dp(9));
        surface.setStroke(dp(1), 0xff7d37a4);
        hero.setBackground(surface);
        hero.setClipToOutline(true);
        LinearLayout.LayoutParams hp =
                new LinearLayout.LayoutParams(-1, dp(84));
        hp.bottomMargin = dp(7);
        pane.addView(hero, hp);
        hero.addView(new NeonPitch(),
                new FrameLayout.LayoutParams(-1, -1));
        LinearLayout info = column();
        pad(info, 18, 5);
        hero.addView(info, new FrameLayout.LayoutParams(-1, -1));
        heroLeague = text("E. DEPORTIVOS", 11, 0xffe7c9ff);
        heroLeague.setGravity(Gravity.CENTER);
        heroLeague.setSingleLine(true);
        heroLeague.setEllipsize(TextUtils.TruncateAt.END);
        info.addView(heroLeague, new LinearLayout.LayoutParams(-1, dp(16)));
        LinearLayout match = row();
        info.addView(match, new LinearLayout.LayoutParams(-1, 0, 1));
        heroHomeLogo = new ImageView(this);
        heroHomeLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        match.addView(heroHomeLogo, new LinearLayout.LayoutParams(dp(45), dp(45)));
        heroHome = text("", 15, 0xffffffff);
        heroHome.setGravity(Gravity.CENTER);
        heroHome.setMaxLines(2);
        pad(heroHome, 8, 0);
        match.addView(heroHome, new LinearLayout.LayoutParams(0, -1, 1));
        LinearLayout center = column();
        center.setGravity(Gravity.CENTER);
        heroState = text("", 9, 0xffffffff);
        heroState.setGravity(Gravity.CENTER);
        heroState.setPadding(
                dp(9), dp(2), dp(9), dp(2));
        center.addView(heroState);
        heroScore = text("VS", 24, 0xffffffff);
        heroScore.setMaxLines(2);
        // Uniform autosize needs API 26. On earlier versions the score keeps a fixed 24 sp and
        // wraps to at most two lines.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            heroScore.setAutoSizeTextTypeUniformWithConfiguration(
                    12, 24, 1, TypedValue.COMPLEX_UNIT_SP);
        }
        heroScore.setTypeface(null, Typeface.BOLD);
        heroScore.setGravity(Gravity.CENTER);
        center.addView(heroScore, new LinearLayout.LayoutParams(-1, 0, 1));
        heroPhase = text("", 10, 0xffe6dbff);
        heroPhase.setGravity(Gravity.CENTER);
        center.addView(heroPhase);
        match.addView(center, new LinearLayout.LayoutParams(dp(100), -1));
        heroAwayLogo = new ImageView(this);
        heroAwayLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        match.addView(heroAwayLogo, new LinearLayout.LayoutParams(dp(45), dp(45)));
        heroAway = text("", 15, 0xffffffff);
        heroAway.setGravity(Gravity.CENTER);
        heroAway.setMaxLines(2);
        pad(heroAway, 8, 0);
        match.addView(heroAway, new LinearLayout.LayoutParams(0, -1, 1));
    }

    private void updateHero(SportsEvent e) {
        // Returns early when the hero has not been built or there is no event. An event with an
        // empty away name hides the away side and the score.
        if (hero == null || e == null) return;
        heroId = e.id;
        heroEvent = e;
        setText(heroHome, e.home);
        setText(heroAway, e.away);
        heroAway.setVisibility(e.away.isEmpty() ? View.GONE : View.VISIBLE);
        heroAwayLogo.setVisibility(e.away.isEmpty() ? View.GONE : View.VISIBLE);
        // Example: scores 2 and 1 show "2 : 1", two empty scores show "VS", and an event with no
        // away name shows nothing.
        setText(heroScore, e.away.isEmpty() ? "" : e.homeScore.isEmpty()
                        && e.awayScore.isEmpty()
                ? "VS" : e.homeScore + " : " + e.awayScore);
        setText(heroState, statusLabel(e.status));
        // Status codes map to period labels. 201 to 204 give Q1 to Q4, so 203 gives Q3. 211 to 214
        // give OT1 to OT4, and 101 to 105 give fixed labels. Any other code falls back to the
        // kickoff time. A non-empty live clock still takes precedence below.
        String clock = e.statusCode >= 201 && e.statusCode <= 204
                ? "Q" + (e.statusCode - 200)
                : e.statusCode >= 211 && e.statusCode <= 214
                ? "OT" + (e.statusCode - 210)
                : e.statusCode == 101 ? "1T"
                : e.statusCode == 102 ? "DESCANSO"
                : e.statusCode == 103 ? "2T"
                : e.statusCode == 104 ? "PRÓRROGA"
                : e.statusCode == 105 ? "PENALES"
                : eventTime(e);
        String live = liveClock(e);
        setText(heroPhase, live.isEmpty() ? clock : live);
        // Green text marks a running clock. The lilac default returns when the clock is empty.
        heroPhase.setTextColor(live.isEmpty() ? 0xffe6dbff : 0xff14ed8b);
        heroState.setBackground(shape(
                "live".equals(e.status) ? 0xfff20b53 : 0xff5e268a, 3));
        // formatEventDate returns an empty string for today, so today's events show only the time
        // on the league line.
        String date = formatEventDate(PlayerActivity.startMillis(e.startTime),
                System.currentTimeMillis(), TimeZone.getDefault());
        setText(heroLeague, tournamentTitle(e, false) + "  ·  "
                + (date.isEmpty() ? "" : date + "  ") + eventTime(e));
        bindTeamLogo(heroHomeLogo, e.home, e.homeLogo);
        bindTeamLogo(heroAwayLogo, e.away, e.awayLogo);
        // Forces NeonPitch to redraw; it reads heroEvent to decide whether to add the center line.
        hero.invalidate();
    }

    private void bindTeamLogo(ImageView image, String name, String url) {
        // The tag records what the view shows: the URL, or "initials:" plus the name when there is
        // no URL. On a tag match the avatar work is skipped, but a URL is still handed to
        // loadImage again.
        String source = url == null || url.isEmpty() ? "initials:" + name : url;
        if (Objects.equals(image.getTag(), source)) {
            if (url != null && !url.isEmpty()) loadImage(image, url);
            return;
        }
        image.setTag(source);
        // Initials are drawn once per name and cached, then shown at once as a placeholder until
        // the loader delivers the remote logo.
        Bitmap initials = imageCache.get("initials:" + name);
        if (initials == null) {
            initials = Bitmap.createBitmap(dp(48), dp(48), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(initials);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setColor(0xff1b2a48);
            canvas.drawCircle(dp(24), dp(24), dp(22), paint);
            paint.setColor(0xffd7cbff);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(15));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            StringBuilder value = new StringBuilder();
            // Takes the first letter of up to three words, so "Home Team Name" becomes "HTN". A
            // blank name draws a bullet instead.
            for (String part : name.trim().split("\\s+")) {
                if (!part.isEmpty()) value.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
                if (value.length() == 3) break;
            }
            canvas.drawText(value.length() == 0 ? "•" : value.toString(),
                    dp(24), dp(29), paint);
            imageCache.put("initials:" + name, initials);
        }
        image.setImageBitmap(initials);
        if (url != null && !url.isEmpty()) loadImage(image, url);
    }

    private void onCreate(Bundle state) {
        // Loads favorites and language first, because showHome and every tr() call read them.
        prefs = getSharedPreferences("elvolia", MODE_PRIVATE);
        store = new SportsStore(this);
        RbClient.initializeCache(this);
        // Copied because a string set returned by SharedPreferences must not be modified in place.
        favorites = new HashSet<>(prefs.getStringSet("favorites", Collections.emptySet()));
        lang = prefs.getString("language", "es");
        // Today in the device's time zone, in yyyyMMdd form. refresh reshapes it to yyyy-MM-dd
        // where a provider needs dashes.
        day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (state != null) {
            sport = state.getString("sport", "live");
            filter = state.getString("filter", "active");
            day = state.getString("day", day);
            onlyFavorites = state.getBoolean("favorites");
            query = state.getString("query", "");
        }
        showHome();
        // Reads each sport's cached or disk catalog on work. The disk lists are applied only if
        // events is still empty, so they never overwrite rows a network load has already
        // delivered.
        work.execute(() -> {
            Map<String, List<SportsEvent>> persisted = new HashMap<>();
            for (String code : SportsCatalogWarmup.SPORTS) {
                List<SportsEvent> saved = RbClient.cachedOrDiskEvents(
                        code.equals("live") ? "all" : code, "");
                if (!saved.isEmpty()) persisted.put(code, saved);
            }
            ui.post(() -> {
                if (isDestroyed()) return;
                catalogCache.putAll(persisted);
                if (events.isEmpty() && persisted.containsKey(sport)) {
                    events = new ArrayList<>(persisted.get(sport));
                    renderRows();
                }
            });
        });
        // Queued behind the disk read on the same single thread, so cached rows can appear before
        // network results.
        refresh(true);
    }

    private void showHome() {
        // Rebuilds the home screen from scratch. Clearing selected re-enables renderRows, and
        // clearing the rail maps keeps views from the previous build out of the highlighting.
        selected = null;
        installRoot();
        LinearLayout shell = row();
        shell.setGravity(Gravity.TOP);
        root.addView(shell, new LinearLayout.LayoutParams(-1, -1));
        sportsNavigation = column();
        sportsNavigation.setBackgroundColor(CARD);
        shell.addView(sportsNavigation,
                new LinearLayout.LayoutParams(dp(140), -1));
        settingsItem = sportIcon("settings", false, this::tvOptions);
        sportsNavigation.addView(settingsItem,
                new LinearLayout.LayoutParams(-1, dp(48)));
        sportsRail = new ScrollView(this);
        sportsRail.setVerticalScrollBarEnabled(false);
        LinearLayout icons = column();
        icons.setBackgroundColor(CARD);
        sportsRail.addView(icons);
        sportsNavigation.addView(sportsRail,
                new LinearLayout.LayoutParams(-1, 0, 1));
        sportViews.clear();
        sportItems.clear();
        entryFocus = null;
        // Rail order. Each entry gives the code and the Spanish label, which is used as the item's
        // content description.
        String[][] sports = {
                {"live", "En vivo", "0"},
                {"football", "Fútbol", "1"},
                {"basketball", "Básquetbol", "2"},
                {"american_football", "Fútbol americano", "9"},
                {"baseball", "Béisbol", "4"},
                {"fighting", "Combate", "14"},
                {"tennis", "Tenis", "3"},
                {"motor_sport", "Motor", "7"},
                {"other", "Otros deportes", "90"},
                {"rugby", "Rugby", "8"},
                {"aussie_rules", "Fútbol australiano", "10"},
                {"cricket", "Cricket", "6"},
                {"hockey", "Hockey", "11"},
                {"badminton", "Bádminton", "12"},
                {"volleyball", "Voleibol", "13"},
                {"cycling", "Ciclismo", "15"},
                {"handball", "Balonmano", "16"}};
        for (String[] sportItem : sports) {
            FrameLayout item = new FrameLayout(this);
            // The selected flag only sets the first background; updateSportHighlights recomputes
            // it after every focus change.
            View rail = sportIcon(sportItem[0], sportItem[0].equals(sport),
                    () -> selectSport(sportItem[0]));
            rail.setContentDescription(sportItem[1]);
            item.addView(rail,
                    new FrameLayout.LayoutParams(-1, -1));
            sportViews.add(rail);
            sportItems.put(sportItem[0], rail);
            if (sportItem[0].equals(sport)) entryFocus = rail;
            icons.addView(item,
                    new LinearLayout.LayoutParams(-1, dp(49)));
        }
        LinearLayout pane = column();
        pane.setBackgroundColor(BG);
        LinearLayout.LayoutParams eventsPane =
                new LinearLayout.LayoutParams(0, -1, 1);
        eventsPane.setMargins(dp(12), dp(10), dp(10), dp(8));
        shell.addView(pane, eventsPane);
        buildHero(pane);
        sourceView = text("", 11, MUTED);
        sourceView.setVisibility(android.view.View.GONE);
        pane.addView(sourceView);
        FrameLayout listHolder = new FrameLayout(this);
        pane.addView(listHolder,
                new LinearLayout.LayoutParams(-1, 0, 1));
        scroll = new ListView(this);
        scroll.setDivider(null);
        scroll.setSelector(android.R.color.transparent);
        scroll.setCacheColorHint(0);
        scroll.setItemsCanFocus(true);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setScrollingCacheEnabled(false);
        scroll.setAnimationCacheEnabled(false);
        matchAdapter = new MatchAdapter();
        scroll.setAdapter(matchAdapter);
        // On phones, list item clicks also open the detail. On TV the card body's own click
        // listener does that.
        if (MobileDisplay.isMobile(this)) {
            scroll.setOnItemClickListener((parent, view, position, id) -> {
                SportsEvent tapped = matchAdapter.getItem(position);
                if (tapped != null) showDetail(tapped, true);
            });
        }
        listHolder.addView(scroll,
                new FrameLayout.LayoutParams(-1, -1));
        // Overlays the list in the same frame; renderRows shows exactly one of the two.
        emptyBox = new FrameLayout(this);
        listHolder.addView(emptyBox,
                new FrameLayout.LayoutParams(-1, -1));
        renderRows();
    }

    private View sportIcon(String sportCode, boolean selected, Runnable run) {
        LinearLayout item = row();
        pad(item, 10, 0);
        item.setFocusable(true);
        item.setBackground(railSurface(selected));
        ImageView icon = new ImageView(this);
        // Icons are found by the "wx_sport_" name prefix. A missing drawable leaves the icon blank
        // and the label still shows.
        int resource = getResources().getIdentifier(
                "wx_sport_" + sportCode, "drawable", getPackageName());
        if (resource != 0) icon.setImageResource(resource);
        icon.setColorFilter(-1);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.addView(icon, new LinearLayout.LayoutParams(dp(28), dp(28)));
        TextView label = text(
                "settings".equals(sportCode) ? "Ajustes" : sportLabel(sportCode),
                12, 0xffffffff);
        pad(label, 10, 0);
        label.setMaxLines(2);
        item.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
        // Focusing a sport item selects it at once, so D-pad movement along the rail switches
        // categories without a click. The settings item is excluded, and re-focusing the current
        // sport does nothing.
        item.setOnFocusChangeListener((v, f) -> {
            if (f && !sportCode.equals("settings")
                    && !sportCode.equals(sport)) {
                selectSport(sportCode);
            }
            updateSportHighlights();
        });
        item.setOnClickListener(v -> run.run());
        return item;
    }

    private void selectSport(String code) {
        // Saves the current list into catalogCache, then shows the new sport's cached list, or a
        // spinner through busy when none is cached. Raising generation discards in-flight loads
        // for the old sport. Filters, favorites and search reset on every switch.
        if (sport.equals(code)) return;
        logoLoader.pause();
        catalogCache.put(sport, new ArrayList<>(events));
        sport = code;
        resetListPosition = true;
        entryFocus = sportItems.get(code);
        generation++;
        onlyFavorites = false;
        filter = "active";
        query = "";
        events = new ArrayList<>(catalogCache.containsKey(code)
                ? catalogCache.get(code) : Collections.emptyList());
        updateSportHighlights();
        // Removes any refresh still queued from an earlier switch, so only the latest sport loads.
        ui.removeCallbacks(selectedSportRefresh);
        busy = true;
        error = "";
        renderRows();
        ui.post(selectedSportRefresh);
    }

    private void updateSportHighlights() {
        // While any rail item has focus, only the focused one is lit. When focus is elsewhere, the
        // selected sport stays lit. Example: with focus in the list and football selected, only
        // football is highlighted.
        boolean sportFocused = settingsItem != null
                && settingsItem.isFocused();
        for (View item : sportViews) sportFocused |= item.isFocused();
        for (Map.Entry<String, View> entry : sportItems.entrySet()) {
            View item = entry.getValue();
            boolean selectedSport = entry.getKey().equals(sport);
            item.setSelected(selectedSport);
            item.setBackground(railSurface(item.isFocused()
                    || (!sportFocused && selectedSport)));
        }
        if (settingsItem != null) {
            settingsItem.setBackground(railSurface(settingsItem.isFocused()));
        }
    }

    private Drawable railSurface(boolean focused) {
        GradientDrawable baseSurface = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                focused
                        ? new int[]{0xffb70cbf, 0xff371251, 0xff080e20}
                        : new int[]{0xff080d1c, 0xff050a15});
        baseSurface.setCornerRadius(dp(3));
        return baseSurface;
    }

    private int sportsDialogTheme() {
        // Uses the app's dialog style when it exists, otherwise the platform's Material alert
        // dialog theme.
        int resource = getResources().getIdentifier(
                "WxSportsDialogTheme", "style", getPackageName());
        return resource == 0
                ? android.R.style.Theme_Material_Dialog_Alert
                : resource;
    }

    private Context dialogContext() {
        return new ContextThemeWrapper(host, sportsDialogTheme());
    }

    private AlertDialog.Builder dialogBuilder() {
        // Subclasses the builder so that every dialog gets the rail-style selector and focus
        // backgrounds. This happens in the show listener because the list view and buttons exist
        // only after the dialog is shown.
        return new AlertDialog.Builder(host, sportsDialogTheme()) {
            @Override
            public AlertDialog create() {
                AlertDialog dialog = super.create();
                dialog.setOnShowListener(shown -> {
                    android.widget.ListView list = dialog.getListView();
                    if (list != null) {
                        list.setSelector(railSurface(true));
                        list.setDrawSelectorOnTop(false);
                    }
                    for (int buttonId : new int[]{
                            android.app.AlertDialog.BUTTON_POSITIVE,
                            android.app.AlertDialog.BUTTON_NEGATIVE,
                            android.app.AlertDialog.BUTTON_NEUTRAL}) {
                        android.widget.Button button = dialog.getButton(buttonId);
                        if (button != null) {
                            button.setTextColor(TEXT);
                            button.setOnFocusChangeListener((v, focused) ->
                                    v.setBackground(focused
                                            ? railSurface(true) : shape(0, 3)));
                        }
                    }
                });
                return dialog;
            }
        };
    }

    private void tvOptions() {
        // The live tab leaves out the status filters because effectiveFilter forces live there
        // anyway.
        if ("live".equals(sport)) {
            dialogBuilder().setTitle("E. DEPORTIVOS · En vivo")
                    .setItems(new String[]{
                            "Buscar equipo o liga",
                            onlyFavorites ? "Mostrar todos" : "Mostrar favoritos",
                            "Actualizar",
                            "Ajustes"},
                            (d, i) -> {
                                if (i == 0) searchDialog();
                                else if (i == 1) {
                                    onlyFavorites = !onlyFavorites;
                                    showHome();
                                } else if (i == 2) refresh(true);
                                else settings();
                            })
                    .setNegativeButton("Cerrar", null)
                    .show();
            return;
        }
        dialogBuilder().setTitle("E. DEPORTIVOS")
                .setItems(new String[]{
                        "Buscar equipo o liga",
                        "Todos los eventos", "En vivo",
                        "Finalizados",
                        onlyFavorites ? "Mostrar todos" : "Mostrar favoritos",
                        "Actualizar", "Ajustes"},
                        (d, i) -> {
                            if (i == 0) searchDialog();
                            else if (i == 1) filter = "all";
                            else if (i == 2) filter = "live";
                            else if (i == 3) filter = "finished";
                            else if (i == 4) onlyFavorites = !onlyFavorites;
                            else if (i == 5) refresh(true);
                            else settings();
                            // Choices 1 to 4 change the filter or the favorites flag and need a
                            // rebuild. Search, refresh and settings manage their own UI.
                            if (i >= 1 && i <= 4) showHome();
                        })
                .setNegativeButton("Cerrar", null)
                .show();
    }
    private void searchDialog() {
        // The field is created in the dialog-themed context so it matches the dialog. It starts
        // with the current query, so the search can be edited or cleared.
        EditText input = new EditText(dialogContext());
        input.setSingleLine(true);
        input.setText(query);
        dialogBuilder().setTitle(tr("Buscar equipo o liga", "Search team or league"))
                .setView(input)
                .setPositiveButton(tr("Buscar", "Search"), (d, w) -> {
                    query = input.getText().toString();
                    renderRows();
                }).setNegativeButton(tr("Cerrar", "Close"), null).show();
    }

    private String normalize(String text) {
        // Lowercases, decomposes and strips combining marks, so "Atlético" and "atletico" compare
        // equal.
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

    public static String effectiveFilter(String sport, String selectedFilter) {
        // The live tab always shows in-play events only.
        return "live".equals(sport) ? "live" : selectedFilter;
    }

    public static boolean matchesFilter(String status, String filter) {
        // "active" keeps every status except finished; other filters need an exact status match.
        // Example: a scheduled event passes "all" and "active" but not "live".
        return "all".equals(filter)
                || ("active".equals(filter) ? !"finished".equals(status) : filter.equals(status));
    }

    private static int byStartTime(SportsEvent first, SportsEvent second) {
        return first.startTime.compareTo(second.startTime);
    }

    public static void orderEvents(List<SportsEvent> target,
                                   Set<String> favorites,
                                   String filter) {
        SportsCardOrder.orderEvents(target, favorites, filter);
    }

    public static boolean sameScheduleGroup(SportsEvent first, SportsEvent second) {
        return TournamentIdentity.sameDisplayTournament(first, second);
    }

    public static boolean sameTournament(SportsEvent first, SportsEvent second) {
        return TournamentIdentity.same(first, second);
    }

    private String tournamentTitle(SportsEvent event, boolean includeCountry) {
        // Prefers the shared display title. Otherwise it builds "Country: League", adding the
        // country only when asked for and known, and uses the sport label when the league is
        // empty.
        String title = TournamentIdentity.displayTitle(event);
        return !title.isEmpty() ? title
                : ((includeCountry && !event.countryName.isEmpty()
                ? event.countryName + ": " : "")
                + (event.league.isEmpty() ? sportLabel(event.sport) : event.league));
    }

    private void renderRows() {
        // Does nothing until showHome has built the list, or while a detail screen is open.
        if (scroll == null || selected != null) return;
        sourceView.setText(error);
        sourceView.setTextColor(0xffffc56d);
        sourceView.setVisibility(error.isEmpty() ? View.GONE : View.VISIBLE);
        List<SportsEvent> list = new ArrayList<>();
        String search = normalize(query);
        for (SportsEvent e : events) {
            // Keeps events of the current sport (the live tab keeps every sport) and, when asked,
            // only favorites. The search matches accent-insensitively against home, away and
            // league joined by spaces.
            if ((!sport.equals("live") && !sport.equals(e.sport))
                    || (onlyFavorites && !favorites.contains(e.id))
                    || (!search.isEmpty()
                    && !normalize(e.home + " " + e.away + " " + e.league).contains(search))) {
                continue;
            }
            list.add(e);
        }
        // SportsCardOrder receives the favorites and the effective filter; the live tab is always
        // passed "live".
        orderEvents(list, favorites, effectiveFilter(sport, filter));
        hero.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        matchAdapter.submit(list);
        if (!list.isEmpty()) {
            SportsEvent current = null;
            for (SportsEvent e : list) {
                if (e.id.equals(heroId)) {
                    current = e;
                    break;
                }
            }
            // The hero stays on the same event when it is still listed, otherwise it moves to the
            // first row.
            updateHero(current == null ? list.get(0) : current);
        }
        // Only a list with rows resets the scroll position, so the flag survives an empty spinner
        // render.
        if (resetListPosition && !list.isEmpty()) {
            scroll.setSelectionFromTop(0, 0);
            resetListPosition = false;
        }
        emptyBox.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        scroll.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        if (!list.isEmpty()) return;
        emptyBox.removeAllViews();
        // While loading with nothing to show, a spinner takes the place of any message.
        if (busy) {
            ProgressBar progress = new ProgressBar(this);
            emptyBox.addView(progress, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
            return;
        }
        LinearLayout message = column();
        message.setGravity(Gravity.CENTER);
        if (error.isEmpty()) {
            ImageView icon = new ImageView(this);
            // Decoded from assets once and then served from imageCache. A failed decode just
            // leaves the icon blank.
            Bitmap emptyState = imageCache.get("state:empty");
            if (emptyState == null) {
                try (InputStream in = getAssets().open("rbtv_empty_state.png")) {
                    emptyState = BitmapFactory.decodeStream(in);
                    if (emptyState != null) imageCache.put("state:empty", emptyState);
                } catch (Exception ignored) {}
            }
            if (emptyState != null) icon.setImageBitmap(emptyState);
            icon.setColorFilter(-1);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
            iconParams.bottomMargin = dp(12);
            message.addView(icon, iconParams);
            TextView label = text(tr("procesamiento de la señal", "Signal Processing"), 14, 0xff9a9faa);
            label.setGravity(Gravity.CENTER);
            message.addView(label);
        } else {
            // With an error and no rows, the message is paired with a retry that shows progress.
            message.addView(text(error, 15, MUTED));
            message.addView(action(tr("Reintentar", "Retry"), () -> refresh(true)));
        }
        emptyBox.addView(message, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
    }

    private void setText(TextView view, String value) {
        // Skips setText when the text is unchanged, so rebinding a row with the same data causes
        // no relayout.
        if (!view.getText().toString().equals(value)) view.setText(value);
    }

    private LinearLayout teamRow(String name, String logo, String score) {
        LinearLayout r = row();
        pad(r, 0, 6);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        r.addView(image, new LinearLayout.LayoutParams(dp(25), dp(25)));
        loadImage(image, logo);
        TextView title = text(name, 14, TEXT);
        pad(title, 10, 0);
        r.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
        // An empty score shows an en dash instead of an empty box.
        TextView points = text(score.isEmpty() ? "–" : score, 18, TEXT);
        points.setTypeface(null, Typeface.BOLD);
        r.addView(points);
        return r;
    }

    /**
     * Decorative backdrop for the hero, hidden from accessibility services. Every line is placed
     * relative to the view's width and height, so the drawing scales with the hero.
     */
    private final class NeonPitch extends View {
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        NeonPitch() {
            super(EventsPanel.this);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float w = getWidth(), h = getHeight();
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(dp(1));
            // Eight lines fan out from each side's upper area to points a fifth of the width apart
            // along the bottom. The left fan ends between -2w/5 and w, the right fan between w/5
            // and 8w/5, and anything off-canvas is clipped.
            for (int i = 0; i < 8; i++) {
                line.setColor(0x204b99ff);
                canvas.drawLine(w * .1f, h * .3f, (i - 2) * w / 5f, h, line);
                line.setColor(0x30ee3bea);
                canvas.drawLine(w * .9f, h * .3f, (i + 1) * w / 5f, h, line);
            }
            line.setColor(0x507f45f1);
            canvas.drawLine(0, h - 2, w, h - 2, line);
            line.setStrokeWidth(dp(2));
            float cx = w * .08f, cy = h * .52f, radius = h * .48f;
            line.setColor(0x268eccff);
            canvas.drawCircle(cx, cy, radius, line);
            canvas.drawOval(cx - radius * .5f, cy - radius, cx + radius * .5f,
                    cy + radius, line);
            canvas.drawLine(cx - radius, cy, cx + radius, cy, line);
            // The vertical line through the circle is added only when the hero event is football.
            if (heroEvent != null && "football".equals(heroEvent.sport)) {
                canvas.drawLine(cx, cy - radius, cx, cy + radius, line);
            }
        }
    }

    /**
     * One reusable list item: an optional tournament heading above a card body. On phones it takes
     * over touches so that a tap anywhere except the star opens the event captured at touch-down,
     * even if the list rebinds the row during the gesture.
     */
    private final class MatchRow extends LinearLayout {
        private final LinearLayout heading;
        private final ImageView leagueLogo;
        private final TextView league, time, home, score, away;
        private final LinearLayout body;
        private final LiveStatus status;
        private final TextView date;
        private final ImageView homeLogo, awayLogo;
        private final ImageView play;
        private final ImageView sportBadge;
        private final TextView fav;
        private SportsEvent event;
        private boolean groupEnd;
        private final boolean phoneTouch = MobileDisplay.isMobile(host);
        private String touchEventId;
        /**
         * Copy of the event taken at touch-down. The tap uses it on release, so a rebind in
         * between cannot change which event opens.
         */
        private SportsEvent touchEventSnapshot;
        private boolean touchMovedBeyondSlop;
        private float touchDownX, touchDownY;

        MatchRow() {
            super(EventsPanel.this);
            setOrientation(VERTICAL);
            setPadding(dp(1), 0, dp(1), dp(6));
            setBackgroundColor(BG);
            setLayoutParams(new android.widget.AbsListView.LayoutParams(
                    -1, -2));
            heading = row();
            pad(heading, 12, 0);
            GradientDrawable tournamentSurface = new GradientDrawable();
            tournamentSurface.setColor(0xff000000);
            // Only the top corners are rounded, so the heading joins the card below it.
            tournamentSurface.setCornerRadii(new float[]{
                    dp(9), dp(9), dp(9), dp(9), 0, 0, 0, 0});
            tournamentSurface.setStroke(dp(1), 0xff26365a);
            heading.setBackground(tournamentSurface);
            leagueLogo = new ImageView(EventsPanel.this);
            leagueLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            heading.addView(
                    leagueLogo, new LinearLayout.LayoutParams(dp(24), dp(24)));
            league = text("", 14, 0xffffffff);
            league.setTypeface(null, Typeface.BOLD);
            league.setSingleLine(true);
            league.setEllipsize(TextUtils.TruncateAt.END);
            pad(league, 10, 0);
            heading.addView(league,
                    new LinearLayout.LayoutParams(0, -2, 1));
            addView(heading, new LinearLayout.LayoutParams(-1, dp(29)));
            body = row();
            pad(body, 7, 0);
            body.setBackground(cardSurface(false));
            body.setFocusable(true);
            body.setId(View.generateViewId());
            // Focusing a card updates the hero, so D-pad movement through the list previews each
            // match.
            body.setOnFocusChangeListener((v, f) -> {
                v.setBackground(cardSegment(f, false, groupEnd));
                if (f && event != null) updateHero(event);
            });
            body.setOnClickListener(v -> {
                if (event != null) {
                    Log.d("WiwyEvents", "TV/card click id=" + event.id
                            + " teams=" + event.home + " vs " + event.away);
                    showDetail(event, true);
                }
            });
            LinearLayout timeBox = column();
            timeBox.setGravity(Gravity.CENTER);
            timeBox.setBackground(cardSurface(false));
            LinearLayout clock = row();
            clock.setGravity(Gravity.CENTER);
            timeBox.addView(clock);
            time = text("", 15, 0xffffffff);
            time.setTypeface(null, Typeface.BOLD);
            clock.addView(time);
            status = new LiveStatus();
            clock.addView(status);
            date = text("", 10, 0xffb4a7d7);
            date.setGravity(Gravity.CENTER);
            timeBox.addView(date);
            LinearLayout.LayoutParams clockParams =
                    new LinearLayout.LayoutParams(dp(82), dp(39));
            clockParams.rightMargin = dp(10);
            body.addView(timeBox, clockParams);
            homeLogo = new ImageView(EventsPanel.this);
            homeLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            body.addView(homeLogo, new LinearLayout.LayoutParams(dp(40), dp(40)));
            home = text("", 13, 0xffffffff);
            home.setMaxLines(2);
            pad(home, 10, 0);
            body.addView(home, new LinearLayout.LayoutParams(0, -2, 1));
            score = text("", 17, 0xffffffff);
            score.setMaxLines(2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                score.setAutoSizeTextTypeUniformWithConfiguration(
                        9, 17, 1, TypedValue.COMPLEX_UNIT_SP);
            }
            score.setTypeface(null, Typeface.BOLD);
            score.setGravity(Gravity.CENTER);
            score.setBackground(cardSurface(false));
            body.addView(score, new LinearLayout.LayoutParams(dp(64), dp(33)));
            awayLogo = new ImageView(EventsPanel.this);
            awayLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams awayLogoParams =
                    new LinearLayout.LayoutParams(dp(40), dp(40));
            awayLogoParams.leftMargin = dp(12);
            body.addView(awayLogo, awayLogoParams);
            away = text("", 13, 0xffffffff);
            away.setMaxLines(2);
            pad(away, 10, 0);
            body.addView(away, new LinearLayout.LayoutParams(0, -2, 1));
            play = new ImageView(EventsPanel.this);
            play.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int playableResource = getResources().getIdentifier(
                    "wx_live_stream", "drawable", getPackageName());
            if (playableResource != 0) play.setImageResource(playableResource);
            pad(play, 7, 7);
            play.setBackground(cardSurface(false));
            body.addView(play, new LinearLayout.LayoutParams(dp(34), dp(34)));
            fav = action("☆", () -> {
                // The whole list re-renders because favorites affect ordering, not just this row's
                // star.
                if (event != null) {
                    toggleFavorite(event);
                    renderRows();
                }
            });
            // Explicit focus links let left and right move between the card and its star, even
            // though the star sits inside the card.
            fav.setId(View.generateViewId());
            fav.setNextFocusLeftId(body.getId());
            body.setNextFocusRightId(fav.getId());
            fav.setTextSize(25);
            fav.setPadding(0, 0, 0, 0);
            fav.setMinHeight(0);
            body.addView(fav, new LinearLayout.LayoutParams(dp(36), dp(42)));
            sportBadge = new ImageView(EventsPanel.this);
            sportBadge.setScaleType(ImageView.ScaleType.FIT_CENTER);
            sportBadge.setColorFilter(0xffffffff);
            LinearLayout.LayoutParams badgeParams =
                    new LinearLayout.LayoutParams(dp(32), dp(32));
            badgeParams.leftMargin = dp(4);
            body.addView(sportBadge, badgeParams);
            addView(body, new LinearLayout.LayoutParams(-1, dp(47)));
            // On phones every child forwards clicks to one handler, so taps on a logo or a label
            // are not swallowed by the child view.
            if (phoneTouch) {
                OnClickListener openSelected = unused -> {
                    if (event != null) openPhoneEvent(event, "view-click");
                };
                setOnClickListener(openSelected);
                for (View child : new View[]{
                        heading, timeBox, time, status, date,
                        homeLogo, home, score, awayLogo, away, play, sportBadge}) {
                    child.setOnClickListener(openSelected);
                }
            }
        }

        private void openPhoneEvent(SportsEvent selected, String source) {
            Log.d("WiwyEvents", "Phone event selected via=" + source
                    + " id=" + selected.id
                    + " teams=" + selected.home + " vs " + selected.away
                    + " urlState=" + (selected.sources.isEmpty()
                    ? "pending"
                    : "sources=" + selected.sources.size()));
            showDetail(selected, true);
        }

        @Override
        public boolean onInterceptTouchEvent(
                android.view.MotionEvent ev) {
            // A down inside the star's bounds passes through so the star receives it. The star's
            // bounds are offset by body's left edge because the star is a child of body. Any other
            // down is claimed by the row, which records the event and position.
            if (phoneTouch && ev.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                if (fav.getVisibility() == VISIBLE
                        && ev.getY() >= body.getTop()
                        && ev.getY() < body.getBottom()
                        && ev.getX() >= body.getLeft() + fav.getLeft()
                        && ev.getX() < body.getLeft() + fav.getRight()) {
                    return false;
                }
                touchEventId = event == null ? null : event.id;
                touchEventSnapshot = event == null ? null : event.snapshot();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                touchMovedBeyondSlop = false;
                Log.d("WiwyEvents", "Phone touch down id=" + touchEventId
                        + " teams=" + (touchEventSnapshot == null
                        ? "<none>"
                        : touchEventSnapshot.home + " vs "
                        + touchEventSnapshot.away));
                return true;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(android.view.MotionEvent ev) {
            // Any move beyond touch slop marks the gesture as a scroll, so the later up will not
            // open anything.
            if (phoneTouch && ev.getActionMasked() == android.view.MotionEvent.ACTION_MOVE) {
                int slop = android.view.ViewConfiguration.get(getContext())
                        .getScaledTouchSlop();
                if (Math.abs(ev.getX() - touchDownX) > slop
                        || Math.abs(ev.getY() - touchDownY) > slop) {
                    touchMovedBeyondSlop = true;
                }
            }
            if (phoneTouch && ev.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
                int slop = android.view.ViewConfiguration.get(getContext())
                        .getScaledTouchSlop();
                SportsEvent down = touchEventSnapshot;
                boolean rebound = event == null
                        || !Objects.equals(touchEventId, event.id);
                // A tap must never pass slop and must end inside the row widened by slop on every
                // side. Example: with a slop of 16 px, an up at y = -10 still counts.
                boolean releasedInside = !touchMovedBeyondSlop
                        && down != null
                        && ev.getX() >= -slop && ev.getX() < getWidth() + slop
                        && ev.getY() >= -slop && ev.getY() < getHeight() + slop;
                Log.d("WiwyEvents", "Phone touch up downId=" + touchEventId
                        + " upId=" + (event == null ? "<none>" : event.id)
                        + " rowChanged=" + rebound
                        + " moved=" + touchMovedBeyondSlop
                        + " tap=" + releasedInside);
                // The base class receives a cancel instead of the up, so it fires no click of its
                // own. The copy is recycled and the original event is left untouched.
                android.view.MotionEvent cancel =
                        android.view.MotionEvent.obtain(ev);
                cancel.setAction(android.view.MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                touchEventId = null;
                touchEventSnapshot = null;
                touchMovedBeyondSlop = false;
                // Both branches consume the up. Only a tap opens the event, and it uses the
                // snapshot taken at touch-down.
                if (releasedInside) {
                    openPhoneEvent(down,
                            rebound ? "row-rebound-snapshot" : "touch-up");
                    return true;
                }
                return true;
            }
            boolean handled = super.onTouchEvent(ev);
            // A cancel or up arriving here also clears the gesture state, so the next gesture
            // starts fresh.
            if (phoneTouch && (ev.getActionMasked()
                    == android.view.MotionEvent.ACTION_CANCEL
                    || ev.getActionMasked() == android.view.MotionEvent.ACTION_UP)) {
                touchEventId = null;
                touchEventSnapshot = null;
                touchMovedBeyondSlop = false;
            }
            return handled;
        }

        void bind(SportsEvent e, boolean showHeading, boolean groupLast) {
            // Explicit heights are set on every bind because the list recycles rows. The target is
            // the heading (when shown) plus the body plus padding, so a row with a heading that
            // ends its group is dp(29) + dp(47) + dp(6). Layout params are replaced only when that
            // total changes.
            event = e;
            groupEnd = groupLast;
            setPadding(dp(1), 0, dp(1), groupLast ? dp(6) : 0);
            int tournamentHeight = dp(29);
            int rowHeight = dp(47);
            heading.getLayoutParams().height = tournamentHeight;
            body.getLayoutParams().height = rowHeight;
            heading.setVisibility(showHeading ? VISIBLE : GONE);
            int targetHeight = (showHeading ? tournamentHeight : 0)
                    + rowHeight + getPaddingTop() + getPaddingBottom();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params == null || params.height != targetHeight) {
                setLayoutParams(new android.widget.AbsListView.LayoutParams(
                        -1, targetHeight));
            }
            body.setBackground(cardSegment(body.isFocused(), false, groupLast));
            // INVISIBLE rather than GONE, so the star and badge keep the same position on every
            // row.
            play.setVisibility(e.streamAvailable || !e.sources.isEmpty()
                    ? VISIBLE : INVISIBLE);
            // MatchAdapter.submit uses these tags to find and refocus a card or star after a data
            // change. The "fav:" prefix tells the star apart from the card.
            body.setTag(e.id);
            fav.setTag("fav:" + e.id);
            setText(league, tournamentTitle(e, true));
            // The header prefers the country logo over the league logo. The sport drawable stands
            // in when the logo changes and when it is empty.
            String headerLogo = e.countryLogo.isEmpty()
                    ? e.leagueLogo : e.countryLogo;
            int sportResource = getResources().getIdentifier(
                    "wx_sport_" + e.sport, "drawable", getPackageName());
            // Sport badges appear only on the live tab, where rows mix sports. Unknown sports use
            // the "other" icon. The badge is sized to 68 percent of the row height, so a 94 px row
            // gives round(94 × 0.68) = 64 px.
            boolean showSportLogo = "live".equals(sport);
            sportBadge.setVisibility(showSportLogo ? VISIBLE : GONE);
            if (showSportLogo) {
                int sportLogo = sportResource != 0 ? sportResource
                        : getResources().getIdentifier(
                        "wx_sport_other", "drawable", getPackageName());
                sportBadge.setImageResource(sportLogo);
                sportBadge.setContentDescription(sportLabel(e.sport));
                int vector = Math.round(rowHeight * 0.68f);
                ViewGroup.LayoutParams sportLayout =
                        sportBadge.getLayoutParams();
                if (sportLayout.width != vector || sportLayout.height != vector) {
                    sportLayout.width = vector;
                    sportLayout.height = vector;
                    sportBadge.setLayoutParams(sportLayout);
                }
            }
            if (!Objects.equals(leagueLogo.getTag(), headerLogo)) {
                leagueLogo.setTag(headerLogo);
                if (sportResource != 0) {
                    leagueLogo.setImageResource(sportResource);
                }
            } else if (headerLogo.isEmpty() && sportResource != 0) {
                leagueLogo.setImageResource(sportResource);
            }
            // A hidden heading still calls the loader, with an empty URL, so the recycled image
            // view does not stay bound to the previous event's logo request.
            if (showHeading && !headerLogo.isEmpty()) {
                loadImage(leagueLogo, headerLogo);
            } else if (!showHeading) {
                logoLoader.load(leagueLogo, "");
            }
            setText(time, eventTime(e));
            String startDate = formatEventDate(
                    PlayerActivity.startMillis(e.startTime),
                    System.currentTimeMillis(), TimeZone.getDefault());
            String matchClock = liveClock(e);
            // A running clock replaces the date line. The line hides only when both are empty, as
            // for today's events with no clock.
            setText(date, matchClock.isEmpty() ? startDate : matchClock);
            date.setTextColor(matchClock.isEmpty() ? 0xffb4a7d7 : 0xff14ed8b);
            date.setVisibility(startDate.isEmpty() && matchClock.isEmpty()
                    ? GONE : VISIBLE);
            status.setLive("live".equals(e.status));
            setText(home, e.home);
            setText(away, e.away);
            boolean hidden = e.away.isEmpty();
            awayLogo.setVisibility(hidden ? GONE : VISIBLE);
            score.setVisibility(hidden ? GONE : VISIBLE);
            away.setVisibility(hidden ? GONE : VISIBLE);
            // Example: a home score of 3 with an empty away score shows "3 : –". Two empty scores
            // show "VS".
            setText(score, e.homeScore.isEmpty() && e.awayScore.isEmpty()
                    ? "VS" : (e.homeScore.isEmpty() ? "–" : e.homeScore) + " : "
                    + (e.awayScore.isEmpty() ? "–" : e.awayScore));
            bindTeamLogo(homeLogo, e.home, e.homeLogo);
            // With no away side, the away logo view still gets an empty load, so a recycled row
            // drops the previous event's logo.
            if (!hidden) bindTeamLogo(awayLogo, e.away, e.awayLogo);
            else logoLoader.load(awayLogo, "");
            // Favorites are read at bind time, so the star follows toggleFavorite on the next
            // render.
            boolean favorite = favorites.contains(e.id);
            setText(fav, favorite ? "★" : "☆");
            fav.setTextColor(favorite ? GOLD : 0xffffffff);
            fav.setContentDescription(tr("Favorito: ", "Favorite: ") + e.home);
            body.setContentDescription(e.home + " " + e.homeScore
                    + " / " + e.away + " " + e.awayScore);
        }
    }

    private final class MatchAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by submit, never edited in place.
         */
        private List<SportsEvent> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public SportsEvent getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            String id = items.get(position).id;
            long value = 1125899906842597L;
            for (int i = 0; i < id.length(); i++) {
                value = value * 31 + id.charAt(i);
            }
            return value;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // The heading shows on the first row of each schedule group, and the group-end styling
            // on its last row, by comparing with neighbours. Example: three matches of one league
            // show the heading on the first and close the card on the third.
            MatchRow row = convertView instanceof MatchRow
                    ? (MatchRow) convertView : new MatchRow();
            row.bind(getItem(position),
                    position == 0
                            || !sameScheduleGroup(getItem(position - 1),
                            getItem(position)),
                    position == getCount() - 1
                            || !sameScheduleGroup(getItem(position),
                            getItem(position + 1)));
            return row;
        }

        void submit(List<SportsEvent> next) {
            // When the id sequence is unchanged, for example when only scores moved, the visible
            // rows are rebound in place. The list then keeps its scroll and focus without
            // notifyDataSetChanged.
            boolean sameOrder = items.size() == next.size();
            if (sameOrder) {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).id.equals(next.get(i).id)) {
                        sameOrder = false;
                        break;
                    }
                }
            }
            items = next;
            if (sameOrder) {
                int firstVisible =
                        scroll.getFirstVisiblePosition();
                for (int i = 0; i < scroll.getChildCount(); i++) {
                    View child = scroll.getChildAt(i);
                    int position = firstVisible + i;
                    if (child instanceof MatchRow
                            && position < items.size()) {
                        ((MatchRow) child).bind(items.get(position),
                                position == 0
                                        || !sameScheduleGroup(items.get(position - 1),
                                        items.get(position)),
                                position == items.size() - 1
                                        || !sameScheduleGroup(items.get(position),
                                        items.get(position + 1)));
                    }
                }
                scroll.requestLayout();
                return;
            }
            // The scroll position is captured before notifying, because the list may lay out again
            // and lose it.
            int firstVisible = scroll.getFirstVisiblePosition();
            int firstOffset = scroll.getChildCount() == 0
                    ? 0 : scroll.getChildAt(0).getTop();
            View focused = getCurrentFocus();
            String focusedId = focused != null
                    && focused.getTag() instanceof String
                    ? (String) focused.getTag() : null;
            notifyDataSetChanged();
            // Restoration runs only when a view tagged with an event id had focus, and only if
            // that event is still listed.
            if (focusedId == null) return;
            String matchId = focusedId.startsWith("fav:")
                    ? focusedId.substring(4) : focusedId;
            int restored = -1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id.equals(matchId)) { restored = i; break; }
            }
            if (restored < 0) return;
            // The clamp keeps the position valid when the new list is shorter than the old one.
            scroll.setSelectionFromTop(
                    Math.min(firstVisible, items.size() - 1), firstOffset);
            // Posted so the new rows exist before findViewWithTag runs. Focus is taken back only
            // if it is missing or still on an event card, so a move to the rail is respected.
            scroll.post(() -> {
                if (getCurrentFocus() == null
                        || eventRowFocus(getCurrentFocus())) {
                    View target = scroll.findViewWithTag(focusedId);
                    if (target != null) target.requestFocus();
                }
            });
        }
    }

    /**
     * Pulsing live dot. The animation runs only while the event is live, the panel is active and
     * the view is attached and really on screen. Every visibility callback re-checks this, so
     * recycled or hidden rows do not keep infinite animators running.
     */
    private final class LiveStatus extends TextView {
        private boolean live;
        private ObjectAnimator pulse;

        LiveStatus() {
            super(EventsPanel.this);
            setText(" ●");
            setTextSize(12);
            setIncludeFontPadding(false);
        }

        void setLive(boolean value) {
            live = value;
            setTextColor(live ? 0xff14ed8b : 0xff9c79dd);
            setContentDescription(tr(live ? "En vivo" : "Próximo",
                    live ? "Live" : "Upcoming"));
            updatePulse();
        }

        void updatePulse() {
            boolean visible = live && active && !disposed && isAttachedToWindow()
                    && isShown() && getWindowVisibility() == VISIBLE;
            if (visible) {
                // Created once and left running until stopPulse. Repeated calls while visible do
                // not restart it.
                if (pulse == null) {
                    pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.16f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.16f, 1f),
                            PropertyValuesHolder.ofFloat("alpha", .72f, 1f, .72f));
                    pulse.setDuration(1400);
                    pulse.setRepeatCount(ValueAnimator.INFINITE);
                    pulse.start();
                }
            } else {
                stopPulse();
            }
        }

        private void stopPulse() {
            // Scale and alpha are reset because a cancelled animator leaves its last animated
            // values on the view.
            if (pulse != null) {
                pulse.cancel();
                pulse = null;
            }
            setScaleX(1f);
            setScaleY(1f);
            setAlpha(1f);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            updatePulse();
        }

        @Override
        protected void onDetachedFromWindow() {
            stopPulse();
            super.onDetachedFromWindow();
        }

        @Override
        public void onVisibilityAggregated(boolean isVisible) {
            super.onVisibilityAggregated(isVisible);
            if (isVisible) updatePulse();
            else stopPulse();
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            updatePulse();
        }
    }

    private static String playbackUrlState(String raw) {
        // A log-only summary of a URL: its scheme, its host and whether it looks like http or
        // https. The path and query are never included.
        if (raw == null || raw.trim().isEmpty()) return "empty";
        try {
            Uri parsed = Uri.parse(raw.trim());
            String scheme = parsed.getScheme();
            String host = parsed.getHost();
            boolean valid = host != null && ("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme));
            return "httpValid=" + valid
                    + " scheme=" + scheme
                    + " host=" + (host == null ? "<none>" : host);
        } catch (Exception error) {
            return "invalid format=" + error.getClass().getSimpleName();
        }
    }

    private void drawDetail() {
        // Rebuilds the detail screen from selected on every change, such as a favorite, a tab or
        // the language. Does nothing while selected is null.
        SportsEvent e = selected;
        if (e == null) return;
        installRoot();
        heading(tr("Partido", "Match"), this::showHome);
        ScrollView sv = new ScrollView(this);
        LinearLayout c = column();
        pad(c, 16, 8);
        sv.addView(c);
        root.addView(sv, new LinearLayout.LayoutParams(-1, 0, 1));
        TextView league = text(e.league, 15, GOLD);
        league.setGravity(Gravity.CENTER);
        pad(league, 0, 10);
        c.addView(league);
        // When there is no start time, only the status label is shown.
        TextView kickoff = text(e.startTime.isEmpty() ? statusLabel(e.status)
                : eventTime(e) + " · " + statusLabel(e.status), 12, MUTED);
        kickoff.setGravity(Gravity.CENTER);
        c.addView(kickoff);
        LinearLayout score = row();
        score.setGravity(Gravity.CENTER);
        pad(score, 0, 28);
        score.addView(detailTeam(e.home, e.homeLogo),
                new LinearLayout.LayoutParams(0, -2, 1));
        TextView scoreText = text((e.homeScore.isEmpty() ? "–" : e.homeScore)
                + " : " + (e.awayScore.isEmpty() ? "–" : e.awayScore),
                30, TEXT);
        scoreText.setTypeface(null, Typeface.BOLD);
        score.addView(scoreText);
        score.addView(detailTeam(e.away, e.awayLogo),
                new LinearLayout.LayoutParams(0, -2, 1));
        c.addView(score);
        LinearLayout actions = row();
        boolean isFavorite = favorites.contains(e.id);
        TextView favorite = action(tr(isFavorite ? "★ Favorito" : "☆ Favorito",
                isFavorite ? "★ Favorite" : "☆ Favorite"), () -> {
            toggleFavorite(e);
            drawDetail();
        });
        actions.addView(favorite, new LinearLayout.LayoutParams(0, -2, 1));
        TextView share = action(tr("Compartir", "Share"), () -> {
            Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "E. DEPORTIVOS\n"
                            + e.home + " vs " + e.away + "\n" + e.league
                            + "\n" + e.startTime);
            startActivity(Intent.createChooser(i,
                    tr("Compartir partido", "Share match")));
        });
        actions.addView(share, new LinearLayout.LayoutParams(0, -2, 1));
        c.addView(actions);
        TextView streams = text(tr("Servidores", "Servers"), 20, TEXT);
        pad(streams, 0, 20);
        c.addView(streams);
        // A waiting note shows while a lookup runs. The no-stream message and its retry appear
        // only after the lookup has finished with no sources.
        if (detailsBusy) {
            c.addView(text(tr("Espera, cargando servidores…",
                    "Please wait, loading servers…"), 14, GOLD));
        }
        if (!detailsError.isEmpty()) c.addView(text(detailsError, 14, 0xffffc56d));
        if (e.sources.isEmpty() && !detailsBusy) {
            c.addView(text(tr("Este evento no tiene una transmisión disponible.",
                    "No stream is available for this event."), 14, MUTED));
            c.addView(action(tr("Actualizar servidores", "Refresh servers"),
                    () -> showDetail(e, true)));
        }
        for (SportsEvent.Source source : e.sources) {
            TextView stream = action("▶  " + (source.name.isEmpty()
                    ? tr("Reproducir", "Play") : source.name), () -> play(e, source));
            stream.setTextColor(GOLD);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);
            p.setMargins(0, dp(5), 0, dp(5));
            c.addView(stream, p);
        }
        HorizontalScrollView tabsScroll = new HorizontalScrollView(this);
        tabsScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabs = row();
        // Each tab stores its code in detailTab and redraws. The active tab is gold.
        for (String[] tab : new String[][]{
                {"overview", "Resumen", "Overview"},
                {"lineups", "Alineaciones", "Lineups"},
                {"stats", "Estadísticas", "Stats"},
                {"h2h", "H2H", "H2H"}}) {
            TextView tabButton = action(tr(tab[1], tab[2]), () -> {
                detailTab = tab[0];
                drawDetail();
            });
            tabButton.setTextColor(detailTab.equals(tab[0]) ? GOLD : MUTED);
            tabs.addView(tabButton);
        }
        tabsScroll.addView(tabs);
        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(-1, -2);
        tabsParams.setMargins(0, dp(24), 0, dp(16));
        c.addView(tabsScroll, tabsParams);
        if (detailTab.equals("overview")) {
            TextView body = text(e.overview.isEmpty()
                    ? tr("Sin información adicional disponible.",
                    "No additional information available.") : e.overview, 15, TEXT);
            body.setLineSpacing(dp(5), 1);
            c.addView(body);
        } else if (detailTab.equals("lineups")) {
            if (e.homeLineup.isEmpty() && e.awayLineup.isEmpty()) {
                c.addView(text(tr("Alineaciones no disponibles para este partido.",
                        "Lineups unavailable for this match."), 14, MUTED));
            } else {
                lineup(c, e.home, e.homeLineup);
                lineup(c, e.away, e.awayLineup);
            }
        } else if (detailTab.equals("stats")) {
            if (e.stats.isEmpty()) {
                c.addView(text(tr("Estadísticas no disponibles.",
                        "Statistics unavailable."), 14, MUTED));
            }
            for (SportsEvent.Stat s : e.stats) {
                LinearLayout r = row();
                pad(r, 8, 12);
                r.addView(text(s.home, 16, GOLD));
                TextView statName = text(s.label, 13, TEXT);
                statName.setGravity(Gravity.CENTER);
                r.addView(statName, new LinearLayout.LayoutParams(0, -2, 1));
                r.addView(text(s.away, 16, GOLD));
                c.addView(r);
            }
        } else {
            if (e.h2h.isEmpty()) {
                c.addView(text(tr("Historial entre equipos no disponible.",
                        "Head-to-head history unavailable."), 14, MUTED));
            }
            for (String item : e.h2h) {
                TextView h = text(item, 14, TEXT);
                pad(h, 0, 10);
                c.addView(h);
            }
        }
        // Ids starting with "espn:" get a data-source note; every other event gets a generic
        // servers line.
        TextView attribution = text(e.id.startsWith("espn:")
                ? tr("Datos de ESPN. Las transmisiones se configuran por separado.",
                "Data from ESPN. Streams are configured separately.")
                : tr("Servidores disponibles", "Available servers"), 11, MUTED);
        pad(attribution, 0, 25);
        c.addView(attribution);
    }

    private LinearLayout detailTeam(String name, String logo) {
        LinearLayout box = column();
        box.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(this);
        box.addView(image, new LinearLayout.LayoutParams(dp(54), dp(54)));
        loadImage(image, logo);
        TextView title = text(name, 14, TEXT);
        title.setGravity(Gravity.CENTER);
        pad(title, 5, 10);
        box.addView(title);
        return box;
    }

    private void lineup(LinearLayout parent, String name, List<String> players) {
        TextView title = text(name, 18, GOLD);
        pad(title, 0, 16);
        parent.addView(title);
        for (String player : players) {
            TextView p = text(player, 14, TEXT);
            pad(p, 0, 7);
            parent.addView(p);
        }
    }

    private void play(SportsEvent e, SportsEvent.Source source) {
        // Records the catalog for the live menu. Then it packs the chosen source (url, title, item
        // id, headers) and every source of the event as Bundles into the PlayerActivity intent.
        LiveEventsMenu.remember(this, catalogCache, events);
        Log.i("WiwyEvents", "Player navigation requested eventId=" + e.id
                + " teams=" + e.home + " vs " + e.away
                + " source=" + source.name
                + " urlState=" + playbackUrlState(source.url)
                + " sourceCount=" + e.sources.size());
        Intent playerIntent = new Intent(this, PlayerActivity.class)
                .putExtra("url", source.url)
                .putExtra("title", e.home + (e.away.isEmpty()
                        ? "" : " vs " + e.away))
                .putExtra("item_id", e.id + ":" + source.name);
        // Header maps become Bundles because an Intent cannot carry a Map directly.
        Bundle headers = new Bundle();
        for (Map.Entry<String, String> entry : source.headers.entrySet()) {
            headers.putString(entry.getKey(), entry.getValue());
        }
        playerIntent.putExtra("headers", headers)
                .putExtra("event_id", e.id);
        // Only a scheduled event with no sources carries event_start. showDetail reaches this case
        // with an empty Source.
        if (e.sources.isEmpty() && "scheduled".equals(e.status)) {
            playerIntent.putExtra("event_start", e.startTime);
        }
        playerIntent.putExtra("live", true);
        ArrayList<Bundle> embeddedSources = new ArrayList<>();
        for (SportsEvent.Source eventSource : e.sources) {
            Bundle sourceBundle = new Bundle();
            sourceBundle.putString("name", eventSource.name);
            sourceBundle.putString("url", eventSource.url);
            sourceBundle.putString("wiwyTokenApi", eventSource.wiwyTokenApi);
            sourceBundle.putString("drmApi", eventSource.drmApi);
            sourceBundle.putInt("drmScheme", eventSource.drmScheme);
            sourceBundle.putBoolean("rbNeedsResolution", eventSource.rbNeedsResolution);
            sourceBundle.putLong("rbStreamId", eventSource.rbStreamId);
            sourceBundle.putLong("rbMatchId", eventSource.rbMatchId);
            sourceBundle.putInt("rbSportType", eventSource.rbSportType);
            sourceBundle.putInt("rbSiteType", eventSource.rbSiteType);
            Bundle sourceHeaders = new Bundle();
            for (Map.Entry<String, String> entry : eventSource.headers.entrySet()) {
                sourceHeaders.putString(entry.getKey(), entry.getValue());
            }
            sourceBundle.putBundle("headers", sourceHeaders);
            embeddedSources.add(sourceBundle);
        }
        playerIntent.putParcelableArrayListExtra("sports_sources", embeddedSources);
        // On phones that have a discovery result for this event, MobileServerBundles' list
        // replaces the source list and the event id is passed as the lookup key.
        if (MobileDisplay.isMobile(host)
                && MobileServerDiscovery.current(e.id) != null) {
            playerIntent.putExtra("mobile_server_key", e.id);
            playerIntent.putParcelableArrayListExtra("sports_sources",
                    MobileServerBundles.from(e.sources));
        }
        // A launch failure becomes a toast instead of crashing the panel.
        try {
            startActivity(playerIntent);
            Log.i("WiwyEvents", "Player navigation launched eventId=" + e.id
                    + " mobile=" + MobileDisplay.isMobile(host));
        } catch (RuntimeException startupError) {
            Log.e("WiwyEvents", "Player navigation failed eventId=" + e.id
                    + " error=" + startupError.getClass().getSimpleName());
            toast(tr("No se pudo abrir el reproductor. Inténtalo otra vez.",
                    "Couldn't open the player. Try again."));
        }
    }

    private void settings() {
        dialogBuilder().setTitle("E. DEPORTIVOS · Ajustes")
                .setItems(new String[]{"Idioma", "Acerca de E. DEPORTIVOS", "Actualizaciones ZentroTV"}, (d, i) -> {
                    if (i == 0) language();
                    else if (i == 1) about();
                    else OtaUpdater.open(this);
                })
                .setNegativeButton("Cerrar", null).show();
    }

    private void language() {
        // The choice is saved at once and whichever screen is open is redrawn, so every tr()
        // string switches.
        dialogBuilder().setTitle("Idioma / Language")
                .setSingleChoiceItems(new String[]{"Español", "English"}, lang.equals("es") ? 0 : 1, (d, i) -> {
                    lang = i == 0 ? "es" : "en";
                    prefs.edit().putString("language", lang).apply();
                    d.dismiss();
                    if (selected == null) showHome();
                    else drawDetail();
                }).show();
    }

    private void about() {
        dialogBuilder().setTitle("E. DEPORTIVOS")
                .setMessage("Eventos y servidores disponibles.\nDiseño ZentroTV para Android TV."
                        + "\n\nLos favoritos se guardan en este dispositivo.")
                .setPositiveButton("OK", null).show();
    }

    private void pickFeed() {
        // Request code 71 is the one onActivityResult looks for.
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(i, 71);
        } catch (Exception e) {
            toast(tr("No hay selector de archivos disponible", "No file picker available"));
        }
    }

    public void onActivityResult(int request, int result, Intent data) {
        // The host must forward this call. The picked document is imported on work, and the result
        // applies only if no newer load has raised generation since.
        if (request == 71 && result == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            busy = true;
            renderRows();
            int appliedGeneration = ++generation;
            work.execute(() -> {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    List<SportsEvent> loaded = store.importText(SportsStore.readText(in));
                    ui.post(() -> {
                        if (!isDestroyed() && generation == appliedGeneration) {
                            // On success the feed mode is stored, the view resets to the live tab
                            // with filter "all", and the home screen is rebuilt.
                            prefs.edit().putString("feed_mode", "import").remove("feed_url").apply();
                            events = loaded;
                            busy = false;
                            error = "";
                            sourceLabel = tr("Fuente importada", "Imported feed");
                            sport = "live";
                            filter = "all";
                            query = "";
                            showHome();
                        }
                    });
                } catch (Exception e) {
                    ui.post(() -> {
                        if (!isDestroyed() && generation == appliedGeneration) {
                            busy = false;
                            error = tr("No se pudo importar. Revisa el formato JSON o M3U.",
                                    "Import failed. Check JSON or M3U format.");
                            renderRows();
                        }
                    });
                }
            });
        }
    }

    private void feedUrl() {
        EditText input = new EditText(dialogContext());
        input.setSingleLine(true);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_URI);
        input.setHint("https://");
        input.setText(prefs.getString("feed_url", ""));
        pad(input, 20, 12);
        AlertDialog dialog = dialogBuilder()
                .setTitle(tr("Fuente JSON o M3U", "JSON or M3U feed"))
                .setView(input)
                .setPositiveButton(tr("Conectar", "Connect"), null)
                .setNegativeButton(tr("Cancelar", "Cancel"), null)
                .create();
        // The positive button's listener is replaced after show, so invalid input keeps the dialog
        // open with an error instead of dismissing it.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String url = input.getText().toString().trim();
            Uri uri = Uri.parse(url);
            if (uri.getHost() != null && ("https".equalsIgnoreCase(uri.getScheme())
                    || "http".equalsIgnoreCase(uri.getScheme()))) {
                dialog.dismiss();
                importUrl(url);
            } else {
                input.setError(tr("Introduce una URL HTTP o HTTPS", "Enter an HTTP or HTTPS URL"));
            }
        }));
        dialog.show();
    }

    private void importUrl(String url) {
        // Shows the spinner first, then fetches and parses on work. As with file imports, a result
        // that is no longer the latest is dropped.
        busy = true;
        renderRows();
        int appliedGeneration = ++generation;
        work.execute(() -> {
            try {
                List<SportsEvent> loaded = store.importText(fetch(url));
                ui.post(() -> {
                    if (!isDestroyed() && generation == appliedGeneration) {
                        prefs.edit().putString("feed_mode", "url").putString("feed_url", url).apply();
                        events = loaded;
                        busy = false;
                        error = "";
                        sourceLabel = tr("Fuente conectada", "Connected feed");
                        sport = "live";
                        filter = "all";
                        query = "";
                        showHome();
                    }
                });
            } catch (Exception e) {
                ui.post(() -> {
                    if (!isDestroyed() && generation == appliedGeneration) {
                        busy = false;
                        error = tr("No se pudo conectar la fuente. Revisa la URL y su formato.",
                                "Couldn't connect feed. Check URL and format.");
                        renderRows();
                    }
                });
            }
        });
    }

    private void openVideo() {
        EditText input = new EditText(dialogContext());
        input.setSingleLine(true);
        input.setHint("https://…/video.m3u8");
        pad(input, 20, 12);
        AlertDialog dialog = dialogBuilder()
                .setTitle(tr("Abrir transmisión", "Open stream"))
                .setView(input)
                .setPositiveButton(tr("Reproducir", "Play"), null)
                .setNegativeButton(tr("Cancelar", "Cancel"), null)
                .create();
        // The same keep-open validation as feedUrl; only an http or https link with a host
        // launches the player.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    String url = input.getText().toString().trim();
                    Uri uri = Uri.parse(url);
                    if (uri.getHost() != null && ("http".equalsIgnoreCase(uri.getScheme())
                            || "https".equalsIgnoreCase(uri.getScheme()))) {
                        dialog.dismiss();
                        startActivity(new Intent(this, PlayerActivity.class)
                                .putExtra("url", url)
                                .putExtra("title", tr("Transmisión", "Stream"))
                                .putExtra("live", true));
                    } else {
                        input.setError(tr("Introduce un enlace HTTP o HTTPS",
                                "Enter an HTTP or HTTPS link"));
                    }
                }));
        dialog.show();
    }

    private void placeholder(ImageView imageView) {
        int resource = getResources().getIdentifier("wx_team_placeholder",
                "drawable", getPackageName());
        if (resource != 0) imageView.setImageResource(resource);
    }

    private void loadImage(ImageView target, String url) {
        // Clears the content description before handing the view to the logo loader.
        target.setContentDescription("");
        logoLoader.load(target, url);
    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void preload() {
        // Lets the panel warm up before it is visible. It marks the panel foreground, starts
        // warmup only on that transition and refreshes quietly unless a load is already running.
        // active stays false, so results are cached but not rendered.
        boolean newForeground = !foreground;
        foreground = true;
        if (newForeground) catalogWarmup.start();
        ui.removeCallbacks(autoRefresh);
        if (!busy) refresh(false);
    }

    public void resume() {
        // Also sets active and renders cached data right away. The first resume prewarms playback
        // on images and ignores failures.
        boolean newForeground = !foreground;
        foreground = true;
        active = true;
        if (newForeground) catalogWarmup.start();
        if (!playbackWarmed) {
            playbackWarmed = true;
            images.execute(() -> {
                RbPlaybackEngine.prewarm(host.getApplicationContext());
                try { RbClient.preparePlayback(); }
                catch (Exception ignored) {}
            });
        }
        renderRows();
        updateSportHighlights();
        ui.removeCallbacks(autoRefresh);
        if (!busy) refresh(false);
    }

    public void pause() {
        logoLoader.pause();
        // When the panel is no longer foreground (the suspend path), in-flight loads are
        // invalidated and busy is cleared.
        if (!foreground) {
            generation++;
            busy = false;
            ui.removeCallbacks(selectedSportRefresh);
        }
        ui.removeCallbacks(cooldownRetry);
        active = false;
        // In every case the live dots stop, any server lookup and its dialog are cancelled, and a
        // foreground panel schedules an autoRefresh in 30 s.
        updateLiveIndicators();
        cancelDetailsLoad();
        dismissDetailsProgress();
        ui.removeCallbacks(autoRefresh);
        if (foreground && !disposed) ui.postDelayed(autoRefresh, 30_000L);
    }

    public void suspend() {
        // foreground is cleared before pause, so pause takes the full stop path and schedules no
        // autoRefresh.
        foreground = false;
        catalogWarmup.stop();
        pause();
    }

    public void dispose() {
        // Stops everything and sets disposed so late callbacks bail out. It removes every Handler
        // message and shuts down all executors with interruption, so no further work can be
        // queued.
        catalogWarmup.stop();
        foreground = false;
        active = false;
        updateLiveIndicators();
        logoLoader.dispose();
        cancelDetailsLoad();
        dismissDetailsProgress();
        disposed = true;
        generation++;
        ui.removeCallbacksAndMessages(null);
        work.shutdownNow();
        detailsWork.shutdownNow();
        images.shutdownNow();
        extraWork.shutdownNow();
        statusWork.shutdownNow();
    }

    public boolean back() {
        // Returns true only when it handled back by leaving the detail screen.
        if (selected != null) {
            showHome();
            return true;
        }
        return false;
    }

    public boolean onSportsRail(View view) {
        // Walks up the parent chain, so any focused descendant of the rail or the settings column
        // counts.
        while (view != null) {
            if (view == sportsRail || view == sportsNavigation) return true;
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    public boolean eventRowFocus(View view) {
        // Stars are excluded by their "fav:" tag. Any other view whose parent chain reaches the
        // list counts as event focus.
        if (view == null) return false;
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("fav:")) return false;
        while (view != null) {
            if (view == scroll) return true;
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }

    public boolean atLastEvent(View view) {
        // True only on the home screen, when the view sits on the list's last adapter position.
        return selected == null && scroll != null && view != null
                && scroll.getCount() > 0
                && scroll.getPositionForView(view) == scroll.getCount() - 1;
    }

    public void focusContent() {
        if (entryFocus != null) entryFocus.requestFocus();
        else if (root != null) root.requestFocus(View.FOCUS_FORWARD);
    }

    private Drawable cardSurface(boolean focused) {
        GradientDrawable card = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                focused
                        ? new int[]{0xff452064, 0xff172444, 0xff071223}
                        : new int[]{0xff111b33, 0xff071326, 0xff030b16});
        card.setCornerRadius(dp(9));
        card.setStroke(dp(1), focused ? 0xffdd66ef : 0xff26365a);
        return card;
    }

    /**
     * Rounds the top only at a group start and the bottom only at a group end, so a middle row is
     * square and stacked rows read as one card. bind always passes false for the start because the
     * heading supplies the top.
     */
    private Drawable cardSegment(boolean focused,
                                 boolean groupStart,
                                 boolean groupEnd) {
        GradientDrawable segment = (GradientDrawable) cardSurface(focused);
        float top = groupStart ? dp(9) : 0;
        float bottom = groupEnd ? dp(9) : 0;
        segment.setCornerRadii(new float[]{
                top, top, top, top,
                bottom, bottom, bottom, bottom});
        return segment;
    }

    private void toggleFavorite(SportsEvent e) {
        // Set.add returns false when the id is already present, so one call toggles. A fresh copy
        // is stored because the set given to SharedPreferences should not be mutated later.
        if (!favorites.add(e.id)) favorites.remove(e.id);
        prefs.edit().putStringSet("favorites", new HashSet<>(favorites)).apply();
    }

    private String sportLabel(String code) {
        switch (code) {
            case "live":
                return tr("En vivo", "Live");
            case "football":
                return tr("Fútbol", "Football");
            case "basketball":
                return tr("Básquetbol", "Basketball");
            case "american_football":
                return tr("Fútbol americano", "AM. Football");
            case "baseball":
                return tr("Béisbol", "Baseball");
            case "hockey":
                return tr("Hockey", "Hockey");
            case "fighting":
                return tr("Combate", "Fighting");
            case "tennis":
                return tr("Tenis", "Tennis");
            case "motor_sport":
                return tr("Motor", "Motorsport");
            case "volleyball":
                return tr("Voleibol", "Volleyball");
            case "cricket":
                return "Cricket";
            case "rugby":
                return "Rugby";
            case "aussie_rules":
                return tr("Fútbol australiano", "Australian football");
            case "cycling":
                return tr("Ciclismo", "Cycling");
            case "handball":
                return tr("Balonmano", "Handball");
            case "badminton":
                return tr("Bádminton", "Badminton");
            default:
                return tr("Otros deportes", "Other sports");
        }
    }

    private String statusLabel(String status) {
        return tr("live".equals(status) ? "EN VIVO" : "finished".equals(status)
                ? "FINALIZADO" : "PRÓXIMO", "live".equals(status)
                ? "LIVE" : "finished".equals(status) ? "FINISHED" : "UPCOMING");
    }

    /**
     * Empty for unknown starts (zero or less) and for starts on the same calendar day in the given
     * zone. Any other day is formatted as two-digit month, slash, two-digit day.
     */
    public static String formatEventDate(long startMillis,
                                         long nowMillis,
                                         TimeZone timeZone) {
        if (startMillis <= 0) return "";
        Calendar event = Calendar.getInstance(timeZone);
        Calendar today = Calendar.getInstance(timeZone);
        event.setTimeInMillis(startMillis);
        today.setTimeInMillis(nowMillis);
        if (event.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && event.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            return "";
        }
        SimpleDateFormat formatter =
                new SimpleDateFormat("MM/dd", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        return formatter.format(new Date(startMillis));
    }

    public static String liveClock(SportsEvent event) {
        return EventClock.label(event, System.currentTimeMillis());
    }

    private void updateLiveIndicators() {
        if (scroll == null) return;
        for (int index = 0; index < scroll.getChildCount(); index++) {
            View child = scroll.getChildAt(index);
            // Re-evaluates the pulse on every visible row after active changes, since that flag
            // gates the animation.
            if (child instanceof MatchRow) ((MatchRow) child).status.updatePulse();
        }
    }

    private String eventTime(SportsEvent e) {
        // Empty start times show a dash, and unparseable ones show the raw text.
        if (e.startTime.isEmpty()) return "—";
        try {
            // Reshapes ISO-8601 into something SimpleDateFormat's Z accepts. Fractional seconds
            // are dropped, a trailing Z becomes +0000 and the colon in an offset is removed.
            // Example: "T18:30:00.500+02:00" becomes "T18:30:00+0200", then shows in the device's
            // zone.
            String normalized = e.startTime
                    .replaceFirst("\\.\\d+(?=Z|[+-])", "")
                    .replaceFirst("Z$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            Date parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                    .parse(normalized);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(parsed);
        } catch (Exception unresolved) {
            return e.startTime;
        }
    }

    private String displayDay() {
        // Falls back to the raw yyyyMMdd text when it cannot be parsed.
        try {
            return new SimpleDateFormat("EEE d MMM", new Locale(lang))
                    .format(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day));
        } catch (Exception e) {
            return day;
        }
    }

    private void pickDay() {
        Calendar c = Calendar.getInstance();
        // An unparseable day leaves the picker on today.
        try { c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day)); }
        catch (Exception ignored) {}
        new DatePickerDialog(host, sportsDialogTheme(), (v, y, m, d) -> {
            Calendar selectedDay = Calendar.getInstance();
            selectedDay.set(y, m, d);
            filterByDay = true;
            day = new SimpleDateFormat("yyyyMMdd", Locale.US)
                    .format(selectedDay.getTime());
            showHome();
            refresh(true);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void moreSports() {
        // The three arrays are parallel: index i of the chosen label selects codes[i].
        String[] codes = {"american_football", "baseball", "hockey", "cricket", "volleyball",
                "rugby", "cycling", "fighting", "motor_sport", "badminton", "handball", "other"};
        String[] labelsEs = {"Fútbol americano", "Béisbol", "Hockey", "Críquet", "Voleibol",
                "Rugby", "Ciclismo", "Combate", "Motor", "Bádminton", "Balonmano", "Otros"};
        String[] labelsEn = {"AM. Football", "Baseball", "Hockey", "Cricket", "Volleyball",
                "Rugby", "Cycling", "Fighting", "Motorsport", "Badminton", "Handball", "Others"};
        dialogBuilder().setTitle(tr("Más deportes", "More sports"))
                .setItems("en".equals(lang) ? labelsEn : labelsEs, (d, i) -> {
                    sport = codes[i];
                    showHome();
                    refresh(true);
                }).setNegativeButton(tr("Cerrar", "Close"), null).show();
    }
    /**
     * Background refresh. It is skipped while a detail is open or a load is running, and it is
     * rescheduled after every completed refresh.
     */
    private final Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            if (foreground && selected == null && !busy) refresh(false);
        }
    };

    private void refresh(boolean visibleProgress) {
        // Deferred by one second while a server lookup runs, so catalog traffic does not compete
        // with it.
        if (detailsBusy) {
            ui.removeCallbacks(autoRefresh);
            ui.postDelayed(autoRefresh, 1_000L);
            return;
        }
        // Captures sport, day and known scores on the main thread before queuing, then raises
        // generation. Every later step on work rechecks generation, so only the newest refresh
        // applies.
        int request = ++generation;
        String requestedSport = sport;
        String requestedDay = day;
        String requestedFeedUrl = prefs.getString("feed_url", "");
        Map<String, List<SportsEvent>> knownResults = new HashMap<>(resultScores);
        String feedMode = "rbtv";
        // The live tab uses the startup preload exactly once. Clearing the field makes later
        // refreshes fetch fresh.
        Future<List<SportsEvent>> primaryFuture = "live".equals(requestedSport)
                ? startupPrimary : null;
        if (primaryFuture != null) startupPrimary = null;
        ui.removeCallbacks(autoRefresh);
        busy = true;
        // A quiet refresh leaves the current rows and warning on screen until its result arrives.
        if (visibleProgress) {
            error = "";
            renderRows();
        }
        // A new supplementary download starts only when none is pending, so overlapping refreshes
        // wait on the same future. A fresh catalog is read from cachedEvents(), not a past future.
        boolean wiwyStale = WiwySportCatalog.needsRefresh();
        if (wiwyStale && (wiwyFuture == null || wiwyFuture.isDone())) {
            wiwyFuture = extraWork.submit(
                    WiwySportCatalog::loadEvents);
        }
        Future<List<SportsEvent>> wiwy = wiwyStale ? wiwyFuture : null;
        work.execute(() -> {
            if (request != generation) return;
            Log.d("WiwyEvents", "Refreshing events: " + requestedSport);
            List<SportsEvent> loaded = new ArrayList<>();
            String status = "";
            String label;
            try {
                if ("rbtv".equals(feedMode)) {
                    String providerDate = requestedDay.substring(0, 4) + "-"
                            + requestedDay.substring(4, 6) + "-"
                            + requestedDay.substring(6, 8);
                    // Live loads ask the primary source for "all"; other tabs ask for their own
                    // code.
                    loaded = primaryFuture != null
                            ? StartupCatalog.await(primaryFuture)
                            : RbClient.load(requestedSport.equals("live") ? "all"
                            : requestedSport, "");
                    label = tr("Eventos y servidores: Servidor 1",
                            "Events and servers: Server 1");
                } else if ("import".equals(feedMode)) {
                    loaded = store.load();
                    label = store.getCatalogLabel();
                } else if ("url".equals(feedMode)) {
                    loaded = store.importText(fetch(requestedFeedUrl));
                    label = tr("Fuente de eventos y transmisiones",
                            "Event and stream feed");
                } else {
                    String[] sports = "live".equals(requestedSport)
                            ? new String[]{"football", "basketball", "tennis"}
                            : new String[]{requestedSport};
                    int failed = 0;
                    for (String sportCode : sports) {
                        try {
                            loaded.addAll(ScoreboardFeed.load(sportCode, requestedDay));
                        } catch (Exception ignored) {
                            failed++;
                        }
                    }
                    if (failed == sports.length) {
                        throw new IOException(tr(
                                "No se pudo cargar esta categoría. Configura una fuente o vuelve a intentarlo.",
                                "Couldn't load this category. Configure a feed or try again."));
                    }
                    if (failed > 0) {
                        status = tr("Algunos deportes no pudieron actualizarse.",
                                "Some sports couldn't be refreshed.");
                    }
                    label = tr("Marcadores: ESPN · configura tu fuente para ver transmisiones",
                            "Scores: ESPN · configure your feed for streams");
                }
            } catch (Exception e) {
                Log.w("WiwyEvents", "Event load failed: "
                        + e.getClass().getSimpleName() + ": " + safeError(e));
                status = tr("Servidor 1 no pudo actualizarse. Se muestran los "
                        + "eventos disponibles y se reintentará automáticamente.",
                        "Server 1 could not refresh. Available events are shown "
                                + "and a retry will follow automatically.");
                // A failed primary load leaves loaded null unless rate-limited. The UI step then
                // keeps the current events but shows the warning.
                loaded = null;
                if (e instanceof RbClient.RateLimitException) {
                    long delay = RbClient.retryAfterMillis();
                    // The delay is rounded up to whole seconds with a minimum of 1. For example,
                    // 2500 ms gives (2500 + 999) / 1000 = 3 s. Cached events fill in, and
                    // cooldownRetry is set for 100 ms after the limit expires while the panel is
                    // active.
                    status = tr("Servidor ocupado. Se reintentará en ",
                            "Server busy. Retrying in ")
                            + Math.max(1, (delay + 999) / 1000) + " s.";
                    loaded = RbClient.cachedEvents(
                            requestedSport.equals("live") ? "all"
                                    : requestedSport, filterByDay ? requestedDay.substring(0, 4)
                                    + "-" + requestedDay.substring(4, 6) + "-"
                                    + requestedDay.substring(6, 8) : "");
                    ui.post(() -> { ui.removeCallbacks(cooldownRetry);
                        if (active) ui.postDelayed(cooldownRetry, delay + 100L);
                    });
                }
            }
            List<SportsEvent> extra = WiwySportCatalog.cachedEvents();
            // Waits up to 1.2 s in slices of at most 200 ms for the supplementary catalog,
            // checking generation between slices so a superseded refresh stops promptly. On
            // timeout the cached supplementary list is used.
            if (wiwy != null) {
                try {
                    long deadline = SystemClock.elapsedRealtime() + 1200L;
                    while (true) {
                        if (request != generation) return;
                        long remainingMs = deadline - SystemClock.elapsedRealtime();
                        if (remainingMs <= 0) break;
                        try {
                            extra = wiwy.get(Math.min(200L, remainingMs),
                                    TimeUnit.MILLISECONDS);
                            break;
                        } catch (TimeoutException ignored) {}
                    }
                } catch (Exception e) {
                    android.util.Log.w("WiwyEvents",
                            "Supplementary catalog unavailable: "
                                    + e.getClass().getSimpleName());
                    // A failed supplementary download appends its own warning to any primary
                    // warning instead of replacing it.
                    status += " " + tr("Servidor 2 no pudo actualizarse. "
                                    + "Se muestran los eventos disponibles.",
                            "Server 2 could not refresh. Available events are shown.");
                }
            }
            if (request != generation) return;
            long mergeStartedAt = SystemClock.elapsedRealtime();
            List<SportsEvent> prepared = SportsCatalogRecovery.merge(
                    loaded, extra, requestedSport);
            if (prepared != null) {
                for (Map.Entry<String, List<SportsEvent>> score : knownResults.entrySet()) {
                    // Only scores fetched for the requested day are applied, matched through the
                    // ":yyyyMMdd" key suffix.
                    if (score.getKey().endsWith(":" + requestedDay)) {
                        SportsEventMerger.applyResultsFromScores(prepared, score.getValue());
                    }
                }
            }
            Log.d("WiwyEvents", "Catalog prepared off UI ms="
                    + (SystemClock.elapsedRealtime() - mergeStartedAt));
            String warning = status;
            List<SportsEvent> ready = prepared;
            ui.post(() -> {
                // Dropped if the panel is destroyed or a newer refresh has started. A null result
                // keeps the current events. A success replaces them, caches them and queues score
                // checks.
                if (isDestroyed() || request != generation) return;
                long uiStartedAt = SystemClock.elapsedRealtime();
                busy = false;
                if (ready != null) {
                    events = ready;
                    catalogCache.put(requestedSport, new ArrayList<>(events));
                    sourceLabel = tr("Eventos deportivos", "Sports events");
                    verifySupplementaryResults(requestedDay);
                }
                error = warning;
                if (active) renderRows();
                Log.d("WiwyEvents", "Catalog UI applied ms="
                        + (SystemClock.elapsedRealtime() - uiStartedAt));
                if (foreground) {
                    ui.removeCallbacks(autoRefresh);
                    // The next automatic refresh waits 30 s or the server's retry-after time,
                    // whichever is longer.
                    ui.postDelayed(autoRefresh, Math.max(30_000L, RbClient.retryAfterMillis()));
                }
            });
        });
    }

    private static List<SportsEvent> snapshotEvents(List<SportsEvent> source) {
        // Copies each event through snapshot(), so background merges never mutate the lists the UI
        // renders.
        List<SportsEvent> copy = new ArrayList<>(source.size());
        for (SportsEvent event : source) copy.add(event.snapshot());
        return copy;
    }

    private void verifySupplementaryResults(String requestedDay) {
        verifySupplementaryResults(requestedDay, events);
    }

    private void verifySupplementaryResults(String requestedDay,
                                            List<SportsEvent> targetEvents) {
        // Only events in these sports that are live or finished and that the merger says need an
        // external score cause a scoreboard fetch, one fetch per sport.
        Set<String> sports = new HashSet<>(Arrays.asList(
                "football", "basketball", "american_football",
                "baseball", "hockey", "tennis"));
        Set<String> needed = new HashSet<>();
        for (SportsEvent event : targetEvents) {
            if (SportsEventMerger.needsExternalScore(event)
                    && ("live".equals(event.status)
                    || "finished".equals(event.status))
                    && sports.contains(event.sport)) {
                needed.add(event.sport);
            }
        }
        if (needed.isEmpty()) return;
        List<SportsEvent> snapshot = snapshotEvents(targetEvents);
        long now = System.currentTimeMillis();
        for (String sportCode : needed) {
            String key = sportCode + ":" + requestedDay;
            Long checkedAt = resultCheckedAt.get(key);
            // Example: a check at t is skipped again at t + 40 s and runs at t + 61 s. The
            // timestamp is stored before fetching, so a failed fetch also waits a minute.
            if (checkedAt != null && now - checkedAt < 60_000L) continue;
            resultCheckedAt.put(key, now);
            statusWork.execute(() -> {
                // Lowered priority keeps scoreboard work from competing with the UI thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    List<SportsEvent> results =
                            ScoreboardFeed.load(sportCode, requestedDay);
                    // Matching runs on the worker against fresh snapshots. On the main thread the
                    // prepared updates are applied to the live list and to every cached list, with
                    // a re-render only when something changed while active.
                    Map<String, SportsEvent> prepared =
                            SportsEventMerger.prepareResultsFromScores(
                                    snapshotEvents(snapshot), results);
                    ui.post(() -> {
                        if (isDestroyed()) return;
                        resultScores.put(key, results);
                        boolean changed = applyPreparedScores(events, prepared);
                        for (List<SportsEvent> cached : catalogCache.values()) {
                            applyPreparedScores(cached, prepared);
                        }
                        if (changed && active) renderRows();
                    });
                } catch (Exception e) {
                    Log.w("WiwyEvents", "Result status unavailable for "
                            + sportCode + ": " + e.getClass().getSimpleName());
                }
            });
        }
    }

    private static boolean applyPreparedScores(
            List<SportsEvent> targetEvents,
            Map<String, SportsEvent> prepared) {
        boolean changed = false;
        // Events without a prepared update are left untouched. The result is true if any apply
        // reported a change.
        for (SportsEvent event : targetEvents) {
            SportsEvent update = prepared.get(event.id);
            if (update != null) {
                changed |= SportsEventMerger.applyPreparedScore(event, update);
            }
        }
        return changed;
    }

    private static String safeError(Exception e) {
        String message = e.getMessage();
        // Replaces URLs and the values of token, session and key parameters before messages reach
        // the log.
        return message == null ? "" : message
                .replaceAll("https?://[^\\s]+", "[endpoint]")
                .replaceAll("(?i)(token|session|key)=[^ &]+", "$1=[hidden]");
    }

    private String fetch(String address) throws Exception {
        // Rejects anything but http or https with a host. It allows 15 s each to connect and to
        // read, treats any non-200 code as a failure and always disconnects.
        Uri uri = Uri.parse(address);
        String scheme = uri.getScheme();
        if ((!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) || uri.getHost() == null) {
            throw new IOException("URL inválida");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        c.setRequestProperty("User-Agent", "EVENTOS DEPORTIVOS/1.0");
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                return SportsStore.readText(in);
            }
        } finally {
            c.disconnect();
        }
    }

    private static SportsEvent listEventStreams(SportsEvent event) throws Exception {
        // Checks for interruption before and after the primary listing, so a cancelled lookup
        // stops between network steps.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Server request canceled");
        }
        // "Servidor 3" events and "ws:" ids take their own routes. Every other id lists primary
        // streams and then tries supplementary playback.
        if ("Servidor 3".equals(event.serverLabel)) {
            return SportsCatalogRecovery.resolveServerStreams(event);
        }
        if (event.id.startsWith("ws:")) {
            WiwySportCatalog.listStreams(event);
        } else {
            RbClient.listStreams(event);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException("Server request canceled");
            }
            // Supplementary playback is first matched from the cached catalog. The catalog is
            // downloaded only when that cache is empty, and failures there are logged, not thrown.
            if (event.wiwyLinksPath.isEmpty()) {
                List<SportsEvent> cachedCatalog =
                        WiwySportCatalog.cachedEvents();
                if (!SportsEventMerger.attachSupplementaryPlayback(
                        event, cachedCatalog) && cachedCatalog.isEmpty()) {
                    try {
                        SportsEventMerger.attachSupplementaryPlayback(
                                event, WiwySportCatalog.loadEvents());
                    } catch (Exception failure) {
                        Log.w("WiwyEvents",
                                "Supplementary catalog unavailable: "
                                        + failure.getClass().getSimpleName());
                    }
                }
            }
            if (!event.wiwyLinksPath.isEmpty()) {
                try {
                    WiwySportCatalog.appendStreams(event);
                } catch (Exception failure) {
                    Log.w("WiwyEvents",
                            "Additional servers unavailable: "
                                    + failure.getClass().getSimpleName());
                }
            }
        }
        return event;
    }

    private void cancelDetailsLoad() {
        // The lookup is cancelled first, then detailsBusy is cleared so that refresh and
        // showDetail accept new work.
        serverLoad.cancel();
        detailsBusy = false;
    }

    private void dismissDetailsProgress() {
        if (detailsProgress != null) {
            detailsProgress.dismiss();
            detailsProgress = null;
        }
    }

    private void showDetail(SportsEvent e, boolean load) {
        // Starts a server lookup and plays the first source found. On phones, a lookup whose
        // dialog is no longer showing is cancelled so a fresh tap can proceed. Otherwise a request
        // during a running lookup is ignored.
        boolean mobileRequest = MobileDisplay.isMobile(host);
        boolean existingDialogVisible = false;
        if (mobileRequest) {
            existingDialogVisible = detailsProgress != null
                    && detailsProgress.isShowing();
            Log.d("WiwyEvents", "Phone detail request id=" + e.id
                    + " teams=" + e.home + " vs " + e.away
                    + " busy=" + detailsBusy
                    + " dialog=" + existingDialogVisible
                    + " wiwyPath=" + !e.wiwyLinksPath.isEmpty()
                    + " cachedSources=" + e.sources.size());
            if (detailsBusy && !existingDialogVisible) cancelDetailsLoad();
        }
        if (detailsBusy) {
            Log.d("WiwyEvents", "Detail request ignored: another server "
                    + "lookup is active id=" + e.id);
            return;
        }
        detailsBusy = true;
        // The lookup works on a snapshot, so list updates cannot alter the event while servers
        // load.
        final SportsEvent remote = e.snapshot();
        // Only "rb:" and "ws:" ids need a remote lookup. Other events play from the sources they
        // already carry.
        boolean loadRemote = remote.id.startsWith("rb:")
                || remote.id.startsWith("ws:");
        long requestStartedAt = SystemClock.elapsedRealtime();
        Log.d("WiwyEvents", "Server lookup start id=" + remote.id
                + " route="
                + (mobileRequest ? "mobile-parallel" : "tv-direct")
                + " remote=" + loadRemote
                + " wiwyPath="
                + !remote.wiwyLinksPath.isEmpty());
        detailsProgress = new ProgressDialog(host, sportsDialogTheme());
        // currentProgress identifies this particular dialog. The phone listeners act only while it
        // is still the current one, so dismissing an older dialog cannot cancel a newer lookup.
        final ProgressDialog currentProgress = detailsProgress;
        detailsProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        detailsProgress.setIndeterminate(true);
        detailsProgress.setMessage(
                tr("Cargando Servidores", "Loading Servers"));
        detailsProgress.setCancelable(true);
        detailsProgress.setCanceledOnTouchOutside(false);
        detailsProgress.setButton(AlertDialog.BUTTON_NEGATIVE,
                tr("Cancelar", "Cancel"),
                (dialog, button) -> cancelDetailsLoad());
        detailsProgress.setOnCancelListener(dialog -> {
            if (!mobileRequest
                    || detailsProgress == currentProgress) {
                cancelDetailsLoad();
                detailsProgress = null;
            }
        });
        detailsProgress.setOnDismissListener(dialog -> {
            if (!mobileRequest) {
                detailsProgress = null;
                return;
            }
            if (detailsProgress != currentProgress) return;
            detailsProgress = null;
            if (detailsBusy) cancelDetailsLoad();
        });
        detailsProgress.show();
        // The loader picks a route: resolve for "Servidor 3", the snapshot itself for local ids,
        // mobile discovery on phones, listEventStreams otherwise. The second argument accepts a
        // result with sources, any local event, or a scheduled non-"ws:" event with a known start.
        serverLoad.start(
                () -> "Servidor 3".equals(remote.serverLabel)
                        ? SportsCatalogRecovery.resolveServerStreams(remote)
                        : !loadRemote ? remote.snapshot()
                        : MobileDisplay.isMobile(host)
                        ? MobileServerDiscovery.load(remote.snapshot())
                        : listEventStreams(remote.snapshot()),
                loaded -> !loaded.sources.isEmpty()
                        || !loadRemote
                        || (!loaded.id.startsWith("ws:")
                        && "scheduled".equals(loaded.status)
                        && PlayerActivity.startMillis(loaded.startTime) > 0),
                loaded -> {
                    // Ignored after dispose or pause. Sources are prioritized first, so index 0 is
                    // the one that plays.
                    if (isDestroyed() || !active) return;
                    SportsEventSources.prioritize(loaded.sources);
                    detailsBusy = false;
                    dismissDetailsProgress();
                    Log.d("WiwyEvents", "Servers listed ms="
                            + (SystemClock.elapsedRealtime()
                            - requestStartedAt) + " eventId=" + loaded.id
                            + " count=" + loaded.sources.size());
                    for (int index = 0; index < loaded.sources.size(); index++) {
                        SportsEvent.Source source = loaded.sources.get(index);
                        Log.d("WiwyEvents", "Server index=" + index
                                + " name=" + source.name
                                + " urlState=" + playbackUrlState(source.url));
                    }
                    // A scheduled event with no sources still opens the player with an empty
                    // Source. Otherwise a message says there is no stream.
                    if (loaded.sources.isEmpty()) {
                        if (!loaded.id.startsWith("ws:")
                                && "scheduled".equals(loaded.status)
                                && PlayerActivity.startMillis(
                                loaded.startTime) > 0L) {
                            play(loaded, new SportsEvent.Source());
                            return;
                        }
                        dialogBuilder()
                                .setMessage(tr(
                                        "Este evento no tiene una transmisión disponible.",
                                        "No stream is available for this event."))
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        play(loaded, loaded.sources.get(0));
                    }
                },
                error -> {
                    // While the panel is active the dialog stays up and only its message resets.
                    // After a pause or dispose the lookup and dialog are torn down.
                    if (!isDestroyed() && active) {
                        if (detailsProgress != null) {
                            detailsProgress.setMessage(
                                    tr("Cargando Servidores",
                                            "Loading Servers"));
                        }
                        Log.w("WiwyEvents", error == null
                                ? "Waiting for event servers"
                                : "Retrying server discovery id="
                                + remote.id
                                + " error="
                                + error.getClass().getSimpleName());
                    } else {
                        cancelDetailsLoad();
                        dismissDetailsProgress();
                    }
                });
    }

}
