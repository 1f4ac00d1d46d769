/*
 * Single activity that builds all of its UI in code: a home list of sports events, and a detail
 * screen for one event with its stream sources and info tabs. The home list can be narrowed by
 * category, status, favorites and search text. Events come from one of three feed modes kept in
 * preferences ("espn", "url", "import") and load on a single background executor. Results are
 * posted back to the main thread and applied only while the generation counter still matches, so a
 * newer request or onDestroy makes older results be dropped. Screens are rebuilt from scratch
 * through installRoot, while renderRows redraws just the list, and logos load on a separate
 * two-thread pool into a byte-bounded cache.
 */
package app.elvolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends Activity {
    /**
     * Colour constants are ARGB ints passed directly to view and drawable setters; other literal
     * colours used further down follow the same form.
     */
    private static final int BG = -15722453, CARD = -14407629, TEXT = -723462, MUTED = -6445384, GOLD = -20991;
    /**
     * Every background task hands its UI changes to this main-looper handler, and onDestroy clears
     * its whole queue, including the pending autoRefresh.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * One worker thread runs refreshes, imports and detail fetches strictly in submission order,
     * so a newer refresh waits behind an older one and the generation check throws the stale
     * result away.
     */
    private final ExecutorService work = Executors.newSingleThreadExecutor();
    /**
     * Logos get their own two threads so image downloads never queue behind a slow feed load on
     * the worker thread.
     */
    private final ExecutorService images = Executors.newFixedThreadPool(2);
    /**
     * Capacity is counted in bytes because sizeOf returns each bitmap's byte count: 6 MiB is
     * 6291456 bytes, so 100x100 logos at 4 bytes per pixel (40000 bytes each) fit about 157 before
     * the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(6 * 1024 * 1024) {
        @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
    };
    /**
     * Both are created in onCreate, so refresh and the feed dialogs must not run before it.
     */
    private SharedPreferences prefs; private SportsStore store;
    /**
     * These point at views of the most recently built screen; rows keeps referring to the old home
     * list while the detail screen is shown, which is why renderRows also checks selected.
     */
    private LinearLayout root, rows; private ScrollView scroll; private TextView sourceView;
    /**
     * events is always replaced as a whole by a finished load, never edited in place; favorites
     * holds event ids and is written to preferences as a copy.
     */
    private List<SportsEvent> events = new ArrayList<>(); private Set<String> favorites = new HashSet<>();
    /**
     * sport is a category key where "live" means every category, filter is "all", "live" or
     * "finished", and day is a yyyyMMdd string; error and sourceLabel are shown above the list.
     */
    private String sport = "live", filter = "all", day, query = "", lang = "es", detailTab = "overview", error = "", sourceLabel = "";
    /**
     * generation rises at each request start and in onDestroy, and a background result is applied
     * only if the id it captured still equals it; busy stays true until that matching result
     * arrives; a non-null selected means the detail screen is showing.
     */
    private boolean onlyFavorites, busy, active; private int generation; private SportsEvent selected;

    // Refreshes the home list every minute while the activity is in the foreground.
    private final Runnable autoRefresh = new Runnable() { @Override public void run() {
        // After onPause sets active to false the runnable stops rescheduling itself, so only
        // onResume starts a new cycle.
        if (!active) return;
        // Skips the reload while a detail screen is open or a load is running, but the cycle
        // continues; passing false leaves any current error message visible.
        if (selected == null && !busy) refresh(false);
        ui.postDelayed(this, 60000);
    }};

    @Override public void onCreate(Bundle state) {
        super.onCreate(state);
        // This preferences file holds favorites, language, feed_mode and feed_url.
        prefs = getSharedPreferences("elvolia", MODE_PRIVATE); store = new SportsStore(this);
        // Copied so that toggling favorites never modifies the set instance returned by
        // getStringSet.
        favorites = new HashSet<>(prefs.getStringSet("favorites", Collections.<String>emptySet()));
        lang = prefs.getString("language", "es");
        // Today's date as eight digits, the same form the date picker writes and
        // ScoreboardFeed.load receives.
        day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Only list state is restored; selected and detailTab are not, so a recreated activity
        // always opens on the home list, and language comes from preferences rather than the
        // bundle.
        if (state != null) { sport = state.getString("sport", sport); filter = state.getString("filter", filter); day = state.getString("day", day); onlyFavorites = state.getBoolean("favorites"); query = state.getString("query", ""); }
        getWindow().setStatusBarColor(BG); getWindow().setNavigationBarColor(BG);
        // showHome must come first so that rows exists when refresh renders the busy state into
        // it.
        showHome(); refresh(true);
    }

    /**
     * Only the exact value "en" selects English; any other stored value falls back to Spanish.
     */
    private String tr(String es, String en) { return "en".equals(lang) ? en : es; }
    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 2.75, dp(46) is 126.5,
     * which rounds to 127.
     */
    private int dp(float v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    /**
     * Font padding is turned off so text sizes line up with the fixed dp heights used in the
     * layout params.
     */
    private TextView text(String s, int sp, int color) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(color); t.setIncludeFontPadding(false); return t; }
    private LinearLayout column() { LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.VERTICAL); return l; }
    private LinearLayout row() { LinearLayout l = new LinearLayout(this); l.setGravity(Gravity.CENTER_VERTICAL); return l; }
    private GradientDrawable shape(int color, int radius) { GradientDrawable d = new GradientDrawable(); d.setColor(color); d.setCornerRadius(dp(radius)); return d; }
    private void pad(View v, int x, int y) { v.setPadding(dp(x), dp(y), dp(x), dp(y)); }

    /**
     * Focus swaps the background to a lighter shape, so remote or keyboard navigation shows which
     * button is selected; every call creates fresh drawables.
     */
    private TextView action(String label, final Runnable task) {
        TextView b = text(label, 14, TEXT); b.setGravity(Gravity.CENTER); pad(b, 14, 12); b.setMinHeight(dp(46)); b.setBackground(shape(CARD, 8)); b.setFocusable(true);
        b.setOnClickListener(v -> task.run()); b.setOnFocusChangeListener((v, f) -> v.setBackground(shape(f ? -12300183 : CARD, 8))); return b;
    }

    /**
     * Replaces the entire content view, so every screen change rebuilds all of its views and
     * listeners.
     */
    private void installRoot() { root = column(); root.setBackgroundColor(BG); root.setFitsSystemWindows(true); setContentView(root); }
    /**
     * With a null parent no back button is drawn, and the title's weight of 1 lets it take the
     * remaining width.
     */
    private void heading(String title, Runnable parent) {
        LinearLayout bar = row(); pad(bar, 12, 4);
        if (parent != null) bar.addView(action("‹", parent), new LinearLayout.LayoutParams(dp(46), dp(46)));
        TextView t = text(title, 22, TEXT); t.setTypeface(null, Typeface.BOLD); pad(t, 8, 8); bar.addView(t, new LinearLayout.LayoutParams(0, dp(52), 1)); root.addView(bar);
    }

    /**
     * Clearing selected re-enables renderRows and makes a late detail fetch, which checks
     * selected==event, drop its result.
     */
    private void showHome() {
        selected = null; installRoot();
        LinearLayout top = row(); pad(top, 16, 6); TextView logo = text("Depor", 25, TEXT); logo.setTypeface(null, Typeface.BOLD); top.addView(logo);
        TextView wiwy = text("Wiwy", 25, GOLD); wiwy.setTypeface(null, Typeface.BOLD); top.addView(wiwy); top.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        // The button shows the current language code in upper case, such as "ES", and opens the
        // language chooser.
        top.addView(action(lang.toUpperCase(Locale.ROOT), this::language));
        TextView menu = action("⋮", this::settings); menu.setContentDescription(tr("Ajustes y fuentes", "Settings and feeds")); top.addView(menu, new LinearLayout.LayoutParams(dp(44), dp(46)));
        root.addView(top);

        HorizontalScrollView tabs = new HorizontalScrollView(this); tabs.setHorizontalScrollBarEnabled(false); LinearLayout nav = row(); pad(nav, 8, 10);
        String[][] cats = {{"live","▶","En vivo","Live"},{"football","⚽","Fútbol","Football"},{"basketball","◉","Básquet","Basketball"},{"tennis","◍","Tenis","Tennis"},{"other","◇","Otros","Others"},{"more","•••","Más","More"}};
        // Cell width in dp is screen width in dp, minus 16 for padding, split six ways with a
        // minimum of 60. For 1080 px at density 2.75 that gives 392.7 − 16 = 376, and 376 / 6 =
        // 62. For 720 px at density 2.0 it gives 344 / 6 = 57, raised to 60, so the row scrolls
        // horizontally.
        int cell = Math.max(60, (int)(getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density - 16) / 6);
        for (String[] c : cats) {
            LinearLayout item = column(); item.setGravity(Gravity.CENTER); TextView icon = text(c[1], 24, c[0].equals(sport) ? BG : TEXT); icon.setGravity(Gravity.CENTER); icon.setBackground(shape(c[0].equals(sport) ? GOLD : -14077626, 30));
            item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48))); TextView label = text(tr(c[2], c[3]), 11, TEXT); label.setGravity(Gravity.CENTER); pad(label, 0, 8); item.addView(label);
            item.setFocusable(true); item.setContentDescription(tr(c[2], c[3])); item.setOnFocusChangeListener((v, f) -> v.setAlpha(f ? 0.7f : 1f));
            // Picking a category clears favorites-only and the search and forces a visible reload,
            // because in ESPN mode the loaded data depends on the sport; "more" opens the sport
            // list instead.
            item.setOnClickListener(v -> { if (c[0].equals("more")) moreSports(); else { sport = c[0]; onlyFavorites = false; query = ""; showHome(); refresh(true); } });
            nav.addView(item, new LinearLayout.LayoutParams(dp(cell), dp(88)));
        }
        tabs.addView(nav); root.addView(tabs);

        LinearLayout tools = row(); pad(tools, 12, 5);
        String[][] status = {{"all","Todos","All"},{"live","● En vivo","● Live"},{"finished","Finalizados","Finished"}};
        // Status filtering happens locally in renderRows, so choosing a status only rebuilds the
        // screen and never reloads.
        for (String[] s : status) { TextView b = action(tr(s[1], s[2]), () -> { filter = s[0]; showHome(); }); b.setTextSize(12); b.setTextColor(filter.equals(s[0]) ? BG : TEXT); b.setBackground(shape(filter.equals(s[0]) ? GOLD : CARD, 5));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, dp(40), 1); p.setMargins(dp(3),0,dp(3),0); tools.addView(b, p); }
        // The favorites-only toggle is also applied locally, with no reload.
        TextView star = action(onlyFavorites ? "★" : "☆", () -> { onlyFavorites = !onlyFavorites; showHome(); }); star.setTextColor(onlyFavorites ? GOLD : TEXT); star.setContentDescription(tr("Mostrar favoritos", "Show favorites")); tools.addView(star, new LinearLayout.LayoutParams(dp(44), dp(40))); root.addView(tools);

        LinearLayout dateRow = row(); pad(dateRow, 15, 3); TextView date = action(displayDay(), this::pickDay); date.setTextSize(12); dateRow.addView(date, new LinearLayout.LayoutParams(0, dp(40), 1));
        TextView refresh = action("↻", () -> refresh(true)); refresh.setContentDescription(tr("Actualizar partidos", "Refresh matches")); dateRow.addView(refresh, new LinearLayout.LayoutParams(dp(44), dp(40))); root.addView(dateRow);

        // The listener is attached only after setText(query), so restoring the saved query does
        // not trigger an extra render.
        final EditText search = new EditText(this); search.setSingleLine(true); search.setTextColor(TEXT); search.setTextSize(14); search.setHintTextColor(MUTED);
        search.setHint(tr("Buscar equipo, liga o canal…", "Search team, league or channel…")); search.setBackground(shape(-15130057, 8)); pad(search, 14, 8); search.setText(query);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, dp(44)); sp.setMargins(dp(15), dp(5), dp(15), dp(4)); root.addView(search, sp);
        // Typing updates query and redraws only the rows, not the whole screen, so the search
        // field keeps focus and its cursor.
        search.addTextChangedListener(new TextWatcher() { public void beforeTextChanged(CharSequence s,int a,int b,int c){} public void onTextChanged(CharSequence s,int a,int b,int c){query=s.toString();renderRows();} public void afterTextChanged(Editable s){} });

        // Shows the loading text while busy, otherwise the label of the last successful source;
        // tapping it opens settings.
        sourceView = text("", 11, MUTED); pad(sourceView, 17, 8); sourceView.setOnClickListener(v -> settings()); root.addView(sourceView);
        // Height 0 with weight 1 lets the list fill whatever height the controls above leave.
        scroll = new ScrollView(this); scroll.setFillViewport(true); rows = column(); scroll.addView(rows); root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        renderRows();
    }

    /**
     * Lower-cases the text, splits accented letters into base letter plus combining mark, then
     * strips the marks, so "Fútbol" and "futbol" both become "futbol".
     */
    private String normalize(String value) { return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", ""); }
    private void renderRows() {
        // Does nothing before the first home screen exists or while a detail screen is shown,
        // since rows is then not on screen.
        if (rows == null || selected != null) return; rows.removeAllViews(); sourceView.setText(busy ? tr("Actualizando partidos…", "Updating matches…") : sourceLabel);
        // The warning sits above the list rather than replacing it, because partial failures still
        // deliver events.
        if (!error.isEmpty()) { TextView warn = text(error, 12, -14995); pad(warn, 18, 10); rows.addView(warn); }
        List<SportsEvent> visible = new ArrayList<>();
        for (SportsEvent e : events) {
            // The "live" category means every sport; live status is a separate filter.
            boolean category = sport.equals("live") || sport.equals(e.sport);
            if (!category || (!filter.equals("all") && !filter.equals(e.status))) continue;
            if (onlyFavorites && !favorites.contains(e.id)) continue;
            // An empty query matches every event, because any string contains the empty string.
            if (!normalize(e.home + " " + e.away + " " + e.league).contains(normalize(query))) continue;
            visible.add(e);
        }
        // Favorites first, then live events, then by start time.
        Collections.sort(visible, (a,b) -> {
            // Arguments are compared as b then a, so true, meaning a favorite, sorts ahead of
            // false.
            int fav = Boolean.compare(favorites.contains(b.id), favorites.contains(a.id)); if (fav != 0) return fav;
            // Start times are compared as plain strings, which orders ISO-8601 values with the
            // same offset format chronologically; an empty start time sorts ahead of any non-empty
            // one.
            int live = Boolean.compare("live".equals(b.status), "live".equals(a.status)); return live != 0 ? live : a.startTime.compareTo(b.startTime);
        });
        // While busy the empty state shows a loading message and leaves out the action buttons, so
        // a second refresh can't be started from it.
        if (visible.isEmpty()) {
            LinearLayout empty = column(); empty.setGravity(Gravity.CENTER); pad(empty, 28, 40);
            TextView icon = text(busy ? "◌" : "◇", 46, GOLD); empty.addView(icon);
            TextView t = text(busy ? tr("Cargando…","Loading…") : tr("No hay partidos para este filtro","No matches for this filter"), 17, TEXT); t.setGravity(Gravity.CENTER); pad(t,0,15); empty.addView(t);
            TextView help = text(tr("Cambia de deporte, fecha o filtro. Puedes añadir tu fuente de eventos y transmisiones en Ajustes.", "Change sport, date or filter. Add your event and stream feed in Settings."), 13, MUTED); help.setGravity(Gravity.CENTER); empty.addView(help);
            if (!busy) { empty.addView(action(tr("Actualizar","Refresh"), () -> refresh(true))); empty.addView(action(tr("Configurar fuente","Configure feed"), this::settings)); }
            rows.addView(empty, new LinearLayout.LayoutParams(-1, -2)); return;
        }
        for (SportsEvent e : visible) addMatch(e);
        // The count covers only events that passed the filters, not everything loaded.
        TextView count = text(visible.size() + tr(" eventos · horarios de tu dispositivo", " events · device local time"), 11, MUTED); pad(count, 18, 18); rows.addView(count);
    }

    private void addMatch(final SportsEvent e) {
        // Each card has a header with the league and a favorite star, and a body that opens the
        // detail screen.
        LinearLayout card = column(); card.setBackground(shape(CARD, 8)); LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -2); cp.setMargins(dp(12), dp(3), dp(12), dp(7)); rows.addView(card, cp);
        // When an event has no league, the header falls back to its sport's label.
        LinearLayout top = row(); pad(top, 13, 8); TextView league = text(e.league.isEmpty()?sportLabel(e.sport):e.league, 12, MUTED); top.addView(league, new LinearLayout.LayoutParams(0, -2, 1));
        // The list is rerendered after toggling because the sort puts favorites first, so the card
        // may move.
        TextView fav = action(favorites.contains(e.id)?"★":"☆", () -> { toggleFavorite(e); renderRows(); }); fav.setTextColor(GOLD); fav.setContentDescription(tr("Favorito: ", "Favorite: ") + e.home + " / " + e.away); top.addView(fav, new LinearLayout.LayoutParams(dp(40), dp(36))); card.addView(top);

        LinearLayout body = row(); pad(body, 13, 9); LinearLayout timeBox = column(); timeBox.setGravity(Gravity.CENTER);
        TextView time = text(eventTime(e), 12, "live".equals(e.status)?GOLD:MUTED); time.setGravity(Gravity.CENTER); timeBox.addView(time);
        TextView status = text(statusLabel(e.status), 10, "live".equals(e.status)?GOLD:MUTED); pad(status,0,8); timeBox.addView(status); body.addView(timeBox, new LinearLayout.LayoutParams(dp(76), -2));
        // The away row is left out when there is no away name, for single-participant events.
        LinearLayout teams = column(); teams.addView(teamRow(e.home, e.homeLogo, e.homeScore)); if (!e.away.isEmpty()) teams.addView(teamRow(e.away, e.awayLogo, e.awayScore)); body.addView(teams, new LinearLayout.LayoutParams(0,-2,1));
        // A gold play arrow marks events that have at least one stream source.
        TextView arrow = text(e.sources.isEmpty()?"›":"▶", 20, e.sources.isEmpty()?MUTED:GOLD); pad(arrow, 10, 4); body.addView(arrow); body.setFocusable(true);
        body.setContentDescription(e.home + " " + e.homeScore + " / " + e.away + " " + e.awayScore); body.setOnClickListener(v -> showDetail(e, true)); card.addView(body);
    }

    /**
     * The logo loads asynchronously into the empty ImageView; an empty score is shown as a dash.
     */
    private LinearLayout teamRow(String name, String logo, String score) {
        LinearLayout r = row(); pad(r,0,6); ImageView img = new ImageView(this); img.setScaleType(ImageView.ScaleType.FIT_CENTER); r.addView(img, new LinearLayout.LayoutParams(dp(25), dp(25))); loadImage(img, logo);
        TextView n = text(name,14,TEXT); pad(n,10,0); r.addView(n, new LinearLayout.LayoutParams(0,-2,1)); TextView s = text(score.isEmpty()?"–":score, 18, TEXT); s.setTypeface(null, Typeface.BOLD); r.addView(s); return r;
    }
    /**
     * Set.add returns false when the id is already present, so one call both adds it and detects a
     * duplicate, which is then removed; a copy is stored in preferences.
     */
    private void toggleFavorite(SportsEvent e) { if (!favorites.add(e.id)) favorites.remove(e.id); prefs.edit().putStringSet("favorites", new HashSet<>(favorites)).apply(); }
    /**
     * Any key not listed, including several offered under "More", is labelled as other sports.
     */
    private String sportLabel(String value) { switch(value){case"football":return tr("Fútbol","Football");case"basketball":return tr("Básquet","Basketball");case"tennis":return tr("Tenis","Tennis");case"american_football":return tr("Fútbol americano","AM. Football");case"baseball":return tr("Béisbol","Baseball");case"hockey":return tr("Hockey","Hockey");default:return tr("Otros deportes","Other sports");} }
    /**
     * Any status other than live or finished, including an empty one, is shown as upcoming.
     */
    private String statusLabel(String s) { return "live".equals(s)?tr("EN VIVO","LIVE"):("finished".equals(s)?tr("FINALIZADO","FINISHED"):tr("PRÓXIMO","UPCOMING")); }
    /**
     * Reshapes ISO-8601 text into the +hhmm offset that the Z pattern parses: "…T18:30:00.000Z"
     * becomes "…T18:30:00+0000" and "…+02:00" becomes "…+0200". The result is shown as HH:mm in
     * the device time zone, and text that still fails to parse is returned unchanged.
     */
    private String eventTime(SportsEvent e) { if (e.startTime.isEmpty()) return "—"; try { String normalized = e.startTime.replaceFirst("\\.\\d+(?=Z|[+-])", "").replaceFirst("Z$","+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$","$1$2"); Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(normalized); return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d); } catch(Exception ignored){return e.startTime;} }
    /**
     * Formats the stored day as a short weekday, day and month in the app language, falling back
     * to the raw digits.
     */
    private String displayDay(){try{Date d=new SimpleDateFormat("yyyyMMdd",Locale.US).parse(day); return new SimpleDateFormat("EEE d MMM",new Locale(lang)).format(d);}catch(Exception e){return day;}}
    /**
     * The picker's zero-based month matches Calendar.set, so it passes straight through; an
     * unparseable day falls back to today as the initial value.
     */
    private void pickDay(){Calendar c=Calendar.getInstance();try{c.setTime(new SimpleDateFormat("yyyyMMdd",Locale.US).parse(day));}catch(Exception ignored){}new DatePickerDialog(this,(v,y,m,d)->{Calendar n=Calendar.getInstance();n.set(y,m,d);day=new SimpleDateFormat("yyyyMMdd",Locale.US).format(n.getTime());showHome();refresh(true);},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();}
    /**
     * values, es and en are parallel arrays sharing the same index, so they must stay the same
     * length and order.
     */
    private void moreSports(){String[] values={"american_football","baseball","hockey","cricket","volleyball","rugby","cycling","fighting","motor_sport","badminton","handball","other"}; String[] es={"Fútbol americano","Béisbol","Hockey","Críquet","Voleibol","Rugby","Ciclismo","Combate","Motor","Bádminton","Balonmano","Otros"}; String[] en={"AM. Football","Baseball","Hockey","Cricket","Volleyball","Rugby","Cycling","Fighting","Motorsport","Badminton","Handball","Others"}; new AlertDialog.Builder(this).setTitle(tr("Más deportes","More sports")).setItems("en".equals(lang)?en:es,(d,i)->{sport=values[i];showHome();refresh(true);}).setNegativeButton(tr("Cerrar","Close"),null).show();}

    private void refresh(boolean userVisible) {
        // Sport, day, mode and URL are captured on the UI thread, so changes made during the load
        // don't affect it. Only a user-visible refresh clears the previous error.
        final int id = ++generation; final String requestedSport = sport; final String requestedDay = day; final String mode = prefs.getString("feed_mode","espn"); final String url = prefs.getString("feed_url", ""); busy = true; if (userVisible) error = ""; renderRows();
        work.execute(() -> {
            // failed is tracked apart from an empty result: a failure keeps the previous events,
            // while a successful empty list replaces them.
            List<SportsEvent> result=new ArrayList<>(); String problem="", label=""; boolean failed=false;
            try {
                // Import mode rereads the store instead of the network.
                if(mode.equals("import")){result=store.load(); label=store.getCatalogLabel();}
                else if(mode.equals("url")){result=store.importText(fetch(url)); label=tr("Fuente de eventos y transmisiones","Event and stream feed");}
                else {String[] targets=requestedSport.equals("live")?new String[]{"football","basketball","tennis"}:new String[]{requestedSport}; int failures=0;
                    // Each sport fails on its own: if one of three fails the rest are kept with a
                    // warning, and only when all fail does the throw reach the catch below.
                    for(String item:targets){try{result.addAll(ScoreboardFeed.load(item,requestedDay));}catch(Exception one){failures++;}}
                    if(failures==targets.length) throw new IOException(tr("No se pudo cargar esta categoría. Configura una fuente o vuelve a intentarlo.","Couldn't load this category. Configure a feed or try again."));
                    if(failures>0) problem=tr("Algunos deportes no pudieron actualizarse.","Some sports couldn't be refreshed.");
                    label=tr("Marcadores: ESPN · configura tu fuente para ver transmisiones","Scores: ESPN · configure your feed for streams");}
            } catch(Exception e){failed=true; problem=tr("No se pudo actualizar. Revisa la conexión y la fuente configurada.","Refresh failed. Check your connection and configured feed.");}
            // A null list tells the UI callback that the load failed, so it keeps the current
            // events and label.
            final List<SportsEvent> finalResult = failed ? null : result; final String finalProblem = problem; final String finalLabel = label;
            // Results of superseded requests are dropped.
            ui.post(() -> { if (isDestroyed() || id != generation) return; busy=false; if(finalResult != null){events=finalResult; sourceLabel=finalLabel;} error=finalProblem; renderRows(); });
        });
    }

    /**
     * Accepts only http or https URLs with a host, allows 15 seconds each to connect and read,
     * treats any status other than 200 as failure, and always disconnects.
     */
    private String fetch(String u) throws Exception { Uri uri=Uri.parse(u); String scheme=uri.getScheme(); if(!("https".equalsIgnoreCase(scheme)||"http".equalsIgnoreCase(scheme))||uri.getHost()==null) throw new IOException("URL inválida"); HttpURLConnection c=(HttpURLConnection)new URL(u).openConnection(); c.setConnectTimeout(15000); c.setReadTimeout(15000); c.setRequestProperty("User-Agent","ElvoLia/1.0"); try{if(c.getResponseCode()!=200)throw new IOException("HTTP "+c.getResponseCode()); try(InputStream in=c.getInputStream()){return SportsStore.readText(in);}}finally{c.disconnect();}}

    private void showDetail(final SportsEvent event, boolean fetchExtra) {
        // The detail screen is drawn at once from list data, and the tab is reset to overview.
        selected=event; detailTab="overview"; drawDetail();
        // Only ids starting with "espn:football:" fetch extra details. The result is applied only
        // if that same event object is still selected, so going back or opening another match
        // drops it. A failed fetch leaves the basic view in place.
        if(fetchExtra&&event.id.startsWith("espn:football:")) work.execute(()->{try{SportsEvent full=ScoreboardFeed.details(event); ui.post(()->{if(!isDestroyed()&&selected==event){selected=full;drawDetail();}});}catch(Exception ignored){}});
    }
    /**
     * Reads selected on every redraw, so tab or favorite changes after the detail fetch show the
     * fuller event.
     */
    private void drawDetail(){final SportsEvent e=selected; if(e==null)return; installRoot(); heading(tr("Partido","Match"),this::showHome);
        ScrollView sv=new ScrollView(this); LinearLayout body=column(); pad(body,16,8); sv.addView(body); root.addView(sv, new LinearLayout.LayoutParams(-1,0,1));
        TextView league=text(e.league,15,GOLD); league.setGravity(Gravity.CENTER); pad(league,0,10); body.addView(league);
        TextView date=text(e.startTime.isEmpty()?statusLabel(e.status):eventTime(e)+" · "+statusLabel(e.status),12,MUTED); date.setGravity(Gravity.CENTER); body.addView(date);
        LinearLayout score=row(); score.setGravity(Gravity.CENTER); pad(score,0,28); score.addView(detailTeam(e.home,e.homeLogo), new LinearLayout.LayoutParams(0,-2,1));
        TextView val=text((e.homeScore.isEmpty()?"–":e.homeScore)+" : "+(e.awayScore.isEmpty()?"–":e.awayScore),30,TEXT); val.setTypeface(null,Typeface.BOLD); score.addView(val); score.addView(detailTeam(e.away,e.awayLogo), new LinearLayout.LayoutParams(0,-2,1)); body.addView(score);
        // The shared text uses the raw start time string, not the formatted local time.
        LinearLayout actions=row(); TextView fav=action(favorites.contains(e.id)?tr("★ Favorito","★ Favorite"):tr("☆ Favorito","☆ Favorite"),()->{toggleFavorite(e);drawDetail();}); actions.addView(fav,new LinearLayout.LayoutParams(0,-2,1)); TextView share=action(tr("Compartir","Share"),()->{Intent s=new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,"ElvoLia\n"+e.home+" vs "+e.away+"\n"+e.league+"\n"+e.startTime); startActivity(Intent.createChooser(s,tr("Compartir partido","Share match")));}); actions.addView(share,new LinearLayout.LayoutParams(0,-2,1)); body.addView(actions);
        TextView servers=text(tr("Servidores","Servers"),20,TEXT); pad(servers,0,20); body.addView(servers); if(e.sources.isEmpty()){TextView none=text(tr("Este evento no tiene una transmisión configurada.","No stream is configured for this event."),14,MUTED); body.addView(none); body.addView(action(tr("Configurar fuente de reproducción","Configure playback feed"),this::settings));}
        // Each stream source becomes a play button; an unnamed source gets a generic label.
        for(final SportsEvent.Source s:e.sources){TextView source=action("▶  "+(s.name.isEmpty()?tr("Reproducir","Play"):s.name),()->play(e,s)); source.setTextColor(GOLD); LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-1,-2); p.setMargins(0,dp(5),0,dp(5)); body.addView(source,p);}
        HorizontalScrollView tabs=new HorizontalScrollView(this); tabs.setHorizontalScrollBarEnabled(false); LinearLayout tabRow=row(); String[][] defs={{"overview","Resumen","Overview"},{"lineups","Alineaciones","Lineups"},{"stats","Estadísticas","Stats"},{"h2h","H2H","H2H"}};
        // Switching tabs redraws the whole detail screen with the chosen tab highlighted.
        for(String[] def:defs){TextView tab=action(tr(def[1],def[2]),()->{detailTab=def[0];drawDetail();}); tab.setTextColor(detailTab.equals(def[0])?GOLD:MUTED); tabRow.addView(tab);} tabs.addView(tabRow); LinearLayout.LayoutParams tp=new LinearLayout.LayoutParams(-1,-2); tp.setMargins(0,dp(24),0,dp(16)); body.addView(tabs,tp);
        if(detailTab.equals("overview")){TextView t=text(e.overview.isEmpty()?tr("Sin información adicional disponible.","No additional information available."):e.overview,15,TEXT);t.setLineSpacing(dp(5),1);body.addView(t);}
        else if(detailTab.equals("lineups")){ if(e.homeLineup.isEmpty()&&e.awayLineup.isEmpty()){TextView t=text(tr("Alineaciones no disponibles para este partido.","Lineups unavailable for this match."),14,MUTED);body.addView(t);} else {lineup(body,e.home,e.homeLineup);lineup(body,e.away,e.awayLineup);}}
        else if(detailTab.equals("stats")){if(e.stats.isEmpty()){TextView t=text(tr("Estadísticas no disponibles.","Statistics unavailable."),14,MUTED);body.addView(t);} for(SportsEvent.Stat st:e.stats){LinearLayout r=row();pad(r,8,12);TextView a=text(st.home,16,GOLD);r.addView(a);TextView label=text(st.label,13,TEXT);label.setGravity(Gravity.CENTER);r.addView(label,new LinearLayout.LayoutParams(0,-2,1));TextView b=text(st.away,16,GOLD);r.addView(b);body.addView(r);}}
        else {if(e.h2h.isEmpty()){TextView t=text(tr("Historial entre equipos no disponible.","Head-to-head history unavailable."),14,MUTED);body.addView(t);} for(String h:e.h2h){TextView t=text(h,14,TEXT);pad(t,0,10);body.addView(t);}}
        // The attribution line depends only on whether the event id starts with "espn:".
        TextView source=text(e.id.startsWith("espn:")?tr("Datos de ESPN. Las transmisiones se configuran por separado.","Data from ESPN. Streams are configured separately."):tr("Datos proporcionados por tu fuente.","Data supplied by your feed."),11,MUTED); pad(source,0,25); body.addView(source);
    }
    private LinearLayout detailTeam(String name, String logo){LinearLayout l=column();l.setGravity(Gravity.CENTER);ImageView img=new ImageView(this);l.addView(img,new LinearLayout.LayoutParams(dp(54),dp(54)));loadImage(img,logo);TextView t=text(name,14,TEXT);t.setGravity(Gravity.CENTER);pad(t,5,10);l.addView(t);return l;}
    private void lineup(LinearLayout body,String team,List<String> names){TextView title=text(team,18,GOLD);pad(title,0,16);body.addView(title);for(String n:names){TextView t=text(n,14,TEXT);pad(t,0,7);body.addView(t);}}
    /**
     * Passes the stream URL, a title without "vs" when there is no away side, an item id built
     * from event id plus source name, the source's headers copied into a Bundle, and a live flag.
     */
    private void play(SportsEvent e,SportsEvent.Source s){Intent intent=new Intent(this,PlayerActivity.class).putExtra("url",s.url).putExtra("title",e.home+(e.away.isEmpty()?"":" vs "+e.away)).putExtra("item_id",e.id+":"+s.name);Bundle h=new Bundle();for(Map.Entry<String,String>entry:s.headers.entrySet())h.putString(entry.getKey(),entry.getValue());intent.putExtra("headers",h);intent.putExtra("live",true);startActivity(intent);}

    /**
     * The item order must match the switch indexes; choosing ESPN also clears the stored feed URL
     * and reloads.
     */
    private void settings(){new AlertDialog.Builder(this).setTitle(tr("ElvoLia · Ajustes","ElvoLia · Settings")).setItems(new String[]{tr("Importar lista M3U o eventos JSON","Import M3U or JSON events"),tr("Conectar fuente por URL","Connect feed by URL"),tr("Usar marcadores ESPN","Use ESPN scores"),tr("Abrir enlace de video","Open video link"),tr("Idioma","Language"),tr("Acerca de ElvoLia","About ElvoLia")},(d,i)->{switch(i){case 0:pickFeed();break;case 1:feedUrl();break;case 2:prefs.edit().putString("feed_mode","espn").remove("feed_url").apply();showHome();refresh(true);break;case 3:openVideo();break;case 4:language();break;default:about();}}).setNegativeButton(tr("Cerrar","Close"),null).show();}
    /**
     * Stores the choice and then rebuilds whichever screen is currently shown.
     */
    private void language(){new AlertDialog.Builder(this).setTitle("Idioma / Language").setSingleChoiceItems(new String[]{"Español","English"},lang.equals("es")?0:1,(d,i)->{lang=i==0?"es":"en";prefs.edit().putString("language",lang).apply();d.dismiss();if(selected==null)showHome();else drawDetail();}).show();}
    private void about(){new AlertDialog.Builder(this).setTitle("ElvoLia 1.0").setMessage(tr("App independiente reconstruida a partir del análisis de RBTV+ con REA.\n\nLos marcadores ESPN son una fuente alternativa. Para acceder a tus transmisiones, configura una lista M3U o una fuente JSON.\n\nLos favoritos se guardan en este dispositivo.","Independent app reconstructed from REA analysis of RBTV+.\n\nESPN scores are an alternative data source. Configure M3U or JSON feeds to access your streams.\n\nFavorites are stored on this device.")).setPositiveButton("OK",null).show();}
    /**
     * Request code 71 is the one onActivityResult checks for; the catch covers devices with no
     * activity that can handle the picker intent.
     */
    private void pickFeed(){Intent i=new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);try{startActivityForResult(i,71);}catch(Exception e){toast(tr("No hay selector de archivos disponible","No file picker available"));}}
    /**
     * Ignores other requests, cancellations and missing URIs. Raising generation makes any pending
     * refresh result be dropped. The feed mode switches to "import" only after parsing succeeds,
     * and filters are reset so every imported event is visible.
     */
    @Override protected void onActivityResult(int req,int res,Intent data){super.onActivityResult(req,res,data);if(req!=71||res!=RESULT_OK||data==null||data.getData()==null)return;final Uri uri=data.getData();busy=true;renderRows();final int current=++generation;work.execute(()->{try(InputStream in=getContentResolver().openInputStream(uri)){String text=SportsStore.readText(in);List<SportsEvent> imported=store.importText(text);ui.post(()->{if(isDestroyed()||generation!=current)return;prefs.edit().putString("feed_mode","import").remove("feed_url").apply();events=imported;busy=false;error="";sourceLabel=tr("Fuente importada","Imported feed");sport="live";filter="all";query="";showHome();});}catch(Exception e){ui.post(()->{if(isDestroyed()||generation!=current)return;busy=false;error=tr("No se pudo importar. Revisa el formato JSON o M3U.","Import failed. Check JSON or M3U format.");renderRows();});}});}
    /**
     * Validation runs in a click listener set after the dialog shows, which replaces the default
     * auto-dismiss, so invalid input keeps the dialog open with an error.
     */
    private void feedUrl(){final EditText input=new EditText(this);input.setSingleLine(true);input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_URI);input.setHint("https://");input.setText(prefs.getString("feed_url",""));pad(input,20,12);final AlertDialog dialog=new AlertDialog.Builder(this).setTitle(tr("Fuente JSON o M3U","JSON or M3U feed")).setView(input).setPositiveButton(tr("Conectar","Connect"),null).setNegativeButton(tr("Cancelar","Cancel"),null).create();dialog.setOnShowListener(d->dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v->{String u=input.getText().toString().trim();Uri uri=Uri.parse(u);if(uri.getHost()==null||!("https".equalsIgnoreCase(uri.getScheme())||"http".equalsIgnoreCase(uri.getScheme()))){input.setError(tr("Introduce una URL HTTP o HTTPS","Enter an HTTP or HTTPS URL"));return;}dialog.dismiss();importUrl(u);}));dialog.show();}
    /**
     * feed_mode and feed_url are saved only after the import succeeds, so a failing URL leaves the
     * previous feed in use.
     */
    private void importUrl(final String url){busy=true;renderRows();final int current=++generation;work.execute(()->{try{List<SportsEvent> imported=store.importText(fetch(url));ui.post(()->{if(isDestroyed()||generation!=current)return;prefs.edit().putString("feed_mode","url").putString("feed_url",url).apply();events=imported;busy=false;error="";sourceLabel=tr("Fuente conectada","Connected feed");sport="live";filter="all";query="";showHome();});}catch(Exception e){ui.post(()->{if(isDestroyed()||generation!=current)return;busy=false;error=tr("No se pudo conectar la fuente. Revisa la URL y su formato.","Couldn't connect feed. Check URL and format.");renderRows();});}});}
    /**
     * Uses the same http/https and host check, then opens the player directly with no event
     * attached.
     */
    private void openVideo(){final EditText input=new EditText(this);input.setSingleLine(true);input.setHint("https://…/video.m3u8");pad(input,20,12);final AlertDialog d=new AlertDialog.Builder(this).setTitle(tr("Abrir transmisión","Open stream")).setView(input).setPositiveButton(tr("Reproducir","Play"),null).setNegativeButton(tr("Cancelar","Cancel"),null).create();d.setOnShowListener(v->d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(w->{String u=input.getText().toString().trim();Uri uri=Uri.parse(u);if(uri.getHost()==null||!("http".equalsIgnoreCase(uri.getScheme())||"https".equalsIgnoreCase(uri.getScheme()))){input.setError(tr("Introduce un enlace HTTP o HTTPS","Enter an HTTP or HTTPS link"));return;}d.dismiss();startActivity(new Intent(this,PlayerActivity.class).putExtra("url",u).putExtra("title",tr("Transmisión","Stream")).putExtra("live", true));}));d.show();}
    // Logos larger than 2 MB are skipped; the rest are downsampled to roughly 80dp before caching.
    private void loadImage(final ImageView image,final String url){image.setContentDescription("");if(url==null||url.isEmpty())return;image.setTag(url);Bitmap cached=imageCache.get(url);if(cached!=null){image.setImageBitmap(cached);return;}if(images.isShutdown())return;images.execute(()->{try{HttpURLConnection c=(HttpURLConnection)new URL(url).openConnection();c.setConnectTimeout(7000);c.setReadTimeout(7000);try{if(c.getResponseCode()!=200)return;try(InputStream in=c.getInputStream()){ByteArrayOutputStream out=new ByteArrayOutputStream();byte[] buffer=new byte[8192];int n;while((n=in.read(buffer))!=-1){if(out.size()+n>2*1024*1024)return;out.write(buffer,0,n);}byte[]data=out.toByteArray();BitmapFactory.Options bounds=new BitmapFactory.Options();bounds.inJustDecodeBounds=true;BitmapFactory.decodeByteArray(data,0,data.length,bounds);bounds.inSampleSize=Math.max(1,Math.max(bounds.outWidth,bounds.outHeight)/dp(80));bounds.inJustDecodeBounds=false;Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length,bounds);if(bitmap!=null){imageCache.put(url,bitmap);ui.post(()->{if(!isDestroyed()&&url.equals(image.getTag()))image.setImageBitmap(bitmap);});}}}finally{c.disconnect();}}catch(Exception ignored){}});}
    private void toast(String value){Toast.makeText(this,value,Toast.LENGTH_LONG).show();}
    /**
     * Back from the detail screen returns to the list instead of closing the activity.
     */
    @Override public void onBackPressed(){if(selected!=null)showHome();else super.onBackPressed();}
    /**
     * Removing the callback before posting keeps repeated resumes from starting two chains; the
     * first automatic reload comes 60 seconds after resume.
     */
    @Override protected void onResume(){super.onResume();active=true;ui.removeCallbacks(autoRefresh);ui.postDelayed(autoRefresh,60000);}
    @Override protected void onPause(){active=false;ui.removeCallbacks(autoRefresh);super.onPause();}
    /**
     * Only list state goes into the bundle; language and favorites already live in preferences.
     */
    @Override protected void onSaveInstanceState(Bundle state){state.putString("sport",sport);state.putString("filter",filter);state.putString("day",day);state.putString("query",query);state.putBoolean("favorites",onlyFavorites);super.onSaveInstanceState(state);}
    /**
     * Raising generation makes every in-flight callback fail its id check. shutdownNow interrupts
     * the workers, and loadImage checks isShutdown before submitting new work.
     */
    @Override protected void onDestroy(){generation++;ui.removeCallbacksAndMessages(null);work.shutdownNow();images.shutdownNow();super.onDestroy();}
}
