/*
 * Builds two overlays on top of the player activity: a side list of live sports events, opened
 * with D-pad left, and a bottom strip of recently played live events, opened with D-pad down.
 * remember() fills a static catalog and a set of finished ids. recordPlayed() keeps a JSON list of
 * recent live events in SharedPreferences. Lookups run on one background thread and post back to
 * the UI thread, and each result carries a request number that is dropped unless it still matches
 * requestId and the panel is open. Choosing an event fetches its sources, starts a new instance of
 * the player activity with that event's extras, and finishes the current one.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Live and recent events menu shown over the player. */
final class LiveEventsMenu {
  /**
   * Preferences file and key for the recents: a JSON array of {id, title} objects, newest first.
   */
  private static final String RECENTS_PREFS = "wiwy_recent_sports_events_v1";
  private static final String RECENTS = "events";
  /**
   * RECENT_LIMIT caps the stored list, including the entry just played. RECENT_IDLE_MS closes the
   * recents strip after that long without a key press, but only while no lookup is pending.
   * RECENT_REFRESH_MS is the delay between live-status rechecks of the recents.
   */
  private static final int RECENT_LIMIT = 6;
  private static final long RECENT_IDLE_MS = 8_000;
  private static final long RECENT_REFRESH_MS = 10_000;

  /**
   * Both are replaced wholesale by remember() and never changed in place. finished is also read on
   * the lookup thread inside RecentStatus.
   */
  private static List<SportsEvent> catalog = Collections.emptyList();
  private static volatile Set<String> finished = Collections.emptySet();

  private final Activity player;
  private final String currentEvent;
  private final float scale;
  private final Drawable highlight;
  /**
   * A single thread, so lookups run one at a time in the order they were submitted. It is shut
   * down only by dispose().
   */
  private final ExecutorService lookup = Executors.newSingleThreadExecutor();
  private final Handler ui = new Handler(Looper.getMainLooper());
  /**
   * Kept as fields so that removeCallbacks cancels the same instances that were posted.
   */
  private final Runnable idle = this::close;
  private final Runnable refresh = this::refreshRecents;
  /**
   * Index-aligned with visibleEvents while the recents strip is shown.
   */
  private final List<TextView> recentCards = new ArrayList<>();
  private LinearLayout panel, recentRow;
  private ListView list;
  private TextView status;
  private List<SportsEvent> visibleEvents;
  /**
   * Non-null while a background lookup is in flight. While set, it blocks selections and refreshes
   * and suppresses the idle timer.
   */
  private Future<?> pending;
  private View previousFocus;
  /**
   * requestId is incremented for every submitted lookup and on close, so a callback carrying an
   * older number is ignored.
   */
  private int requestId, recentSelection;
  /**
   * True when the panel was opened with D-pad down (recents strip), false for the live side list.
   */
  private boolean recents;

  LiveEventsMenu(Activity player, Drawable highlight) {
    this.player = player;
    this.highlight = highlight;
    currentEvent = playerEventId(player);
    // Layout sizes are written for a 960-pixel-wide screen and px() scales them. For example, at a
    // width of 1920 the scale is 2, so px(340) becomes 680.
    scale = player.getResources().getDisplayMetrics().widthPixels / 960f;
  }

  /**
   * Merges the "live" sports list with the wiwy events by id. A wiwy event with the same id
   * replaces the earlier one but keeps its position. On a mobile display it returns early, leaving
   * the previous catalog and finished set in place.
   */
  static void remember(Context context, Map<String, List<SportsEvent>> sports, List<SportsEvent> wiwy) {
    if (MobileDisplay.isMobile(context)) return;
    Map<String, SportsEvent> seen = new LinkedHashMap<>();
    List<SportsEvent> liveSports = sports.get("live");
    if (liveSports != null) for (SportsEvent event : liveSports) seen.put(event.id, event);
    for (SportsEvent event : wiwy) seen.put(event.id, event);

    Set<String> endedIds = new LinkedHashSet<>();
    List<SportsEvent> live = new ArrayList<>();
    for (SportsEvent event : seen.values()) {
      if ("finished".equals(event.status)) endedIds.add(event.id);
      // Only live events with one of the three supported id prefixes reach the catalog. Their
      // sources are cleared; select() fetches sources only when an event is chosen.
      if ("live".equals(event.status) && supported(event.id)) {
        SportsEvent copy = event.snapshot();
        copy.sources.clear();
        live.add(copy);
      }
    }
    catalog = live;
    finished = endedIds;
  }

  private static boolean supported(String id) {
    return id != null && (id.startsWith("rb:") || id.startsWith("ws:") || id.startsWith("lt:"));
  }

  /**
   * Returns event_id unchanged if it is already prefixed, null or blank. Otherwise it adds "lt:"
   * when the status extra is "live", e.g. "123" becomes "lt:123". A bare id that is not live stays
   * unprefixed, and supported() rejects it later.
   */
  private static String playerEventId(Activity activity) {
    Intent intent = activity.getIntent();
    String id = intent.getStringExtra("event_id");
    if (supported(id)) return id;
    if (id == null || id.trim().isEmpty()) return id;
    if ("live".equals(intent.getStringExtra("sports_event_status"))) {
      return "lt:" + id;
    }
    return id;
  }

  /**
   * Runs at most once per intent, with the recorded_sports_recent extra as the marker. The event
   * counts as live if its status is "live", or if the live flag is set with no event_start.
   * Finished ids and blank titles are not recorded.
   */
  static void recordPlayed(Activity activity) {
    if (!isTvEvent(activity) || activity.getIntent().getBooleanExtra("recorded_sports_recent", false)) return;
    Intent intent = activity.getIntent();
    String id = playerEventId(activity);
    boolean live = "live".equals(intent.getStringExtra("sports_event_status"))
        || (intent.getBooleanExtra("live", false)
            && !intent.hasExtra("event_start"));
    if (!live || finished.contains(id)) return;
    String title = activity.getIntent().getStringExtra("title");
    if (title == null || title.trim().isEmpty()) return;

    try {
      // The new entry goes first, followed by up to five older supported entries with a different
      // id. Replaying an event moves it to the front: old [A,B,C,D,E,F], play C, gives
      // [C,A,B,D,E,F].
      JSONArray next = new JSONArray();
      next.put(new JSONObject().put("id", id).put("title", title));
      JSONArray old = loadRecents(activity);
      for (int i = 0; i < old.length() && next.length() < RECENT_LIMIT; i++) {
        JSONObject value = old.optJSONObject(i);
        if (value != null && supported(value.optString("id")) && !id.equals(value.optString("id"))) {
          next.put(value);
        }
      }
      preferences(activity).edit().putString(RECENTS, next.toString()).apply();
      // Set on the activity's own intent so that a repeat call in the same activity returns early.
      activity.getIntent().putExtra("recorded_sports_recent", true);
    } catch (JSONException error) {
      Log.w("WiwyLiveMenu", "No se pudo guardar el evento reciente", error);
    }
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(RECENTS_PREFS, Context.MODE_PRIVATE);
  }

  /**
   * Missing or unparsable stored data reads as an empty array.
   */
  private static JSONArray loadRecents(Context context) {
    try {
      return new JSONArray(preferences(context).getString(RECENTS, "[]"));
    } catch (JSONException ignored) {
      return new JSONArray();
    }
  }

  /**
   * Accepts only the first, non-repeated, uncanceled key-down of left or down. The overlay view
   * must exist and not be visible, and the playing event must be a TV event.
   */
  static boolean canOpen(Activity activity, View overlay, KeyEvent event) {
    int key = event.getKeyCode();
    return overlay != null && overlay.getVisibility() != View.VISIBLE
        && (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_DOWN)
        && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0
        && !event.isCanceled() && isTvEvent(activity);
  }

  static boolean isTvEvent(Activity activity) {
    return supported(playerEventId(activity)) && !MobileDisplay.isMobile(activity);
  }

  /**
   * Ignored while a panel is already open. Down opens recents; left, the only other key canOpen
   * accepts, opens the live list.
   */
  void show(KeyEvent event) {
    if (panel != null) return;
    recents = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
    if (recents) showRecents(); else showLive();
  }

  private void showLive() {
    FrameLayout root = player.findViewById(android.R.id.content);
    previousFocus = player.getCurrentFocus();
    List<SportsEvent> live = new ArrayList<>();
    long now = System.currentTimeMillis();
    // "ws:" events whose end time has passed are dropped. An end time of 0 means no known end, so
    // those events are kept.
    for (SportsEvent event : catalog) {
      if (event.id.startsWith("ws:") && event.wiwyEndMillis > 0
          && event.wiwyEndMillis < now) continue;
      live.add(event);
    }
    // Must be set before the adapter is built, because EventAdapter captures this list once when
    // it is constructed.
    visibleEvents = live;

    panel = new LinearLayout(player);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setPadding(px(14), px(22), px(14), px(14));
    panel.setBackgroundColor(0x88000000);
    panel.setFocusable(true);

    TextView title = text("Eventos en vivo", 22);
    title.setTypeface(null, Typeface.BOLD);
    title.setPadding(px(10), 0, 0, px(14));
    panel.addView(title);

    list = new ListView(player);
    list.setDivider(null);
    list.setVerticalScrollBarEnabled(false);
    list.setSelector(highlight);
    list.setAdapter(new EventAdapter());
    list.setOnItemClickListener((parent, view, position, id) -> select(position));
    panel.addView(list, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    status = text("", 14);
    status.setPadding(px(10), px(8), px(10), 0);
    panel.addView(status);
    // status must already exist here, because setStatus dereferences it.
    setStatus(visibleEvents.isEmpty() ? "No hay eventos en vivo." : "");

    root.addView(panel, new FrameLayout.LayoutParams(
        px(340), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
    if (!visibleEvents.isEmpty()) {
      // Preselects the row of the currently playing event, falling back to the first row.
      int selected = 0;
      for (int i = 0; i < visibleEvents.size(); i++) {
        if (visibleEvents.get(i).id.equals(currentEvent)) { selected = i; break; }
      }
      list.requestFocus();
      list.setSelection(selected);
    } else {
      panel.requestFocus();
    }
    Log.i("WiwyLiveMenu", "Eventos en vivo: " + visibleEvents.size());
  }

  /**
   * Opens with an empty list and a "checking" status. refreshRecents() then fills the cards
   * asynchronously.
   */
  private void showRecents() {
    FrameLayout root = player.findViewById(android.R.id.content);
    previousFocus = player.getCurrentFocus();
    visibleEvents = new ArrayList<>();

    panel = new LinearLayout(player);
    panel.setOrientation(LinearLayout.VERTICAL);
    panel.setPadding(px(16), px(9), px(16), px(11));
    panel.setBackgroundColor(0xaa080810);
    panel.setFocusable(true);

    TextView title = text("Eventos recientes", 20);
    title.setTypeface(null, Typeface.BOLD);
    title.setPadding(0, 0, 0, px(7));
    panel.addView(title);

    recentRow = new LinearLayout(player);
    panel.addView(recentRow, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    status = text("", 14);
    panel.addView(status);
    setStatus("Comprobando eventos en vivo…");

    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px(848),
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    params.bottomMargin = px(16);
    root.addView(panel, params);
    panel.requestFocus();
    refreshRecents();
  }

  private void renderRecentCards(List<SportsEvent> live) {
    // Records the id of the selected card before the list is replaced, so focus follows the same
    // event across a refresh and falls back to the first card. On the first render there are no
    // cards, so nothing is read.
    String selected = recentCards.isEmpty() ? null : visibleEvents.get(recentSelection).id;
    visibleEvents = live;
    recentRow.removeAllViews();
    recentCards.clear();
    recentSelection = 0;
    int focused = 0;
    for (int position = 0; position < visibleEvents.size(); position++) {
      SportsEvent event = visibleEvents.get(position);
      if (event.id.equals(selected)) focused = position;
      // The playing event shows "Reproduciendo" in place of its league. A tournament label, when
      // present, is prepended with " · ".
      String league = event.id.equals(currentEvent) ? "Reproduciendo" : event.league;
      String competition = SportsEventSources.tournamentLabel(event);
      if (!competition.isEmpty()) {
        league = league.isEmpty() ? competition : competition + " · " + league;
      }
      TextView card = text(league.isEmpty() ? title(event) : title(event) + "\n" + league, 15);
      card.setGravity(Gravity.CENTER_VERTICAL);
      card.setPadding(px(9), px(7), px(9), px(7));
      card.setMaxLines(4);
      card.setEllipsize(TextUtils.TruncateAt.END);
      card.setFocusable(true);
      // A per-iteration copy of the index, captured by the click lambda.
      int selectedIndex = position;
      card.setOnClickListener(view -> select(selectedIndex));
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px(126), px(78));
      params.rightMargin = px(9);
      recentRow.addView(card, params);
      recentCards.add(card);
    }
    if (recentCards.isEmpty()) panel.requestFocus(); else focusRecent(focused);
  }

  private void refreshRecents() {
    // Does nothing if the panel is closed or in live mode; while a lookup is pending it only posts
    // itself again. Duplicate and unsupported stored ids are skipped.
    if (panel == null || !recents) return;
    if (pending != null) {
      ui.removeCallbacks(refresh);
      ui.postDelayed(refresh, RECENT_REFRESH_MS);
      return;
    }
    Set<String> ids = new LinkedHashSet<>();
    JSONArray recent = loadRecents(player);
    for (int i = 0; i < recent.length(); i++) {
      JSONObject value = recent.optJSONObject(i);
      if (value != null && supported(value.optString("id"))) ids.add(value.optString("id"));
    }
    // With no ids there is no background work: the strip renders empty and the idle timer starts.
    if (ids.isEmpty()) {
      renderRecentCards(new ArrayList<>());
      setStatus("No hay eventos recientes en vivo.");
      resetIdle();
      return;
    }

    int request = ++requestId;
    pending = lookup.submit(() -> {
      RecentStatus status = new RecentStatus(ids);
      player.runOnUiThread(() -> applyRecentStatus(request, status));
    });
  }

  /**
   * Walks the stored recents in order. It keeps entries that were not checked (their source failed
   * or was skipped) and entries that are still live, and drops checked entries that are not live.
   * The list is written back only when something was dropped. For example, stored [X,Y,Z], where X
   * is playing and live, Y was checked and is not live, and Z is unchecked, gives keep [X,Z] and
   * shows only [X], since Z has no event object.
   */
  private void applyRecentStatus(int request, RecentStatus statuses) {
    if (!isCurrent(request)) return;
    pending = null;
    List<SportsEvent> live = new ArrayList<>();
    JSONArray recent = loadRecents(player);
    JSONArray keep = new JSONArray();
    SportsEvent currentLive = null;
    for (int index = 0; index < recent.length(); index++) {
      JSONObject value = recent.optJSONObject(index);
      if (value == null) continue;
      String id = value.optString("id");
      SportsEvent current = statuses.live.get(id);
      if (!statuses.checked.contains(id) || current != null) {
        keep.put(value);
        if (current != null) {
          if (id.equals(currentEvent)) currentLive = current; else live.add(current);
        }
      }
    }
    if (keep.length() != recent.length()) saveRecents(keep);
    // The currently playing event is always placed last among the cards.
    if (currentLive != null) live.add(currentLive);

    renderRecentCards(live);
    setStatus(live.isEmpty()
        ? (statuses.failed ? "No se pudo confirmar qué eventos siguen en vivo."
        : "No hay eventos recientes en vivo.") : "");
    // Removing before posting keeps at most one refresh queued.
    ui.removeCallbacks(refresh);
    ui.postDelayed(refresh, RECENT_REFRESH_MS);
    resetIdle();
    Log.i("WiwyLiveMenu", "Eventos recientes en vivo: " + live.size());
  }

  private void saveRecents(JSONArray recent) {
    preferences(player).edit().putString(RECENTS, recent.toString()).apply();
  }

  /**
   * Clamps the target to the card range, so left at card 0 stays on 0. Each focused card gets its
   * own drawable from the constant state, falling back to the shared highlight when there is none.
   */
  private void focusRecent(int selected) {
    if (recentCards.isEmpty()) return;
    View old = recentCards.get(recentSelection);
    old.setBackground(null);
    recentSelection = Math.max(0, Math.min(recentCards.size() - 1, selected));
    TextView current = recentCards.get(recentSelection);
    Drawable.ConstantState state = highlight.getConstantState();
    current.setBackground(state == null ? highlight : state.newDrawable().mutate());
    current.requestFocus();
  }

  /**
   * Only the recents strip closes itself on idle. The live list has no timer.
   */
  private void resetIdle() {
    ui.removeCallbacks(idle);
    if (recents && pending == null) ui.postDelayed(idle, RECENT_IDLE_MS);
  }

  /**
   * Returns true for every handled key, including its key-up events, so those keys do not reach
   * the player while a panel is open. Any key-down in recents restarts the idle timer.
   */
  boolean handle(KeyEvent event) {
    if (panel == null) return false;
    int key = event.getKeyCode();
    boolean down = event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled();
    boolean up = event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled();
    if (recents && down) resetIdle();
    switch (key) {
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
        if (!recents && down && !visibleEvents.isEmpty()) {
          // A selected position of -1 counts as 0, and the result is clamped. For example, up on
          // row 0 gives -1, which is clamped back to 0.
          int index = Math.max(0, list.getSelectedItemPosition());
          index += key == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
          list.setSelection(Math.max(0, Math.min(visibleEvents.size() - 1, index)));
        }
        return true;
      case KeyEvent.KEYCODE_DPAD_LEFT:
        if (recents && down) focusRecent(recentSelection - 1);
        return true;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        // Right moves between cards in recents, but closes the live list on key-up.
        if (recents) { if (down) focusRecent(recentSelection + 1); } else if (up) close();
        return true;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_NUMPAD_ENTER:
        if (up) select(recents ? recentSelection : list.getSelectedItemPosition());
        return true;
      case KeyEvent.KEYCODE_BACK:
        if (up) close();
        return true;
      default:
        return false;
    }
  }

  /**
   * Ignored while a lookup is pending or when the position is out of range. Choosing the playing
   * event just closes the panel. A recent event is first rechecked, and the fresh live object from
   * that check replaces the stored one. Any exception ends in unavailable().
   */
  private void select(int position) {
    if (pending != null || position < 0 || position >= visibleEvents.size()) return;
    SportsEvent base = visibleEvents.get(position).snapshot();
    if (base.id.equals(currentEvent)) {
      close();
      return;
    }
    int request = ++requestId;
    // Captures the mode so the background task does not read the field.
    boolean recent = recents;
    ui.removeCallbacks(idle);
    setStatus("Buscando servidores…");
    pending = lookup.submit(() -> {
      try {
        SportsEvent event = base;
        if (recent) {
          RecentStatus recentStatus = new RecentStatus(Collections.singleton(event.id));
          SportsEvent stillLive = recentStatus.live.get(event.id);
          if (stillLive == null) {
            SportsEvent ended = event;
            player.runOnUiThread(() -> recentNoLongerLive(
                request, ended.id, recentStatus.checked.contains(ended.id)));
            return;
          }
          event = stillLive;
        }
        SportsEvent selected = EventsPanel.liveMenuSources(event);
        player.runOnUiThread(() -> switchTo(request, selected));
      } catch (Exception error) {
        player.runOnUiThread(() -> unavailable(request));
      }
    });
  }

  /**
   * Removes the event from storage only when it was actually checked and found not live. An
   * unconfirmed event stays stored but is hidden from the current strip.
   */
  private void recentNoLongerLive(int request, String eventId, boolean confirmedEnded) {
    if (!isCurrent(request)) return;
    pending = null;
    if (confirmedEnded) {
      JSONArray recent = loadRecents(player);
      JSONArray keep = new JSONArray();
      for (int index = 0; index < recent.length(); index++) {
        JSONObject value = recent.optJSONObject(index);
        if (value != null && !eventId.equals(value.optString("id"))) keep.put(value);
      }
      saveRecents(keep);
    }
    List<SportsEvent> remaining = new ArrayList<>();
    for (SportsEvent event : visibleEvents) if (!eventId.equals(event.id)) remaining.add(event);
    renderRecentCards(remaining);
    setStatus(confirmedEnded ? "Este evento ya no está en vivo."
        : "No se pudo confirmar que el evento siga en vivo.");
    resetIdle();
  }

  private void switchTo(int request, SportsEvent selected) {
    if (!isCurrent(request)) return;
    // An empty source list is reported like a failed lookup. unavailable() also clears pending.
    if (selected.sources.isEmpty()) {
      unavailable(request);
      return;
    }
    // The sources are reordered in place before the first one is taken. That first source's name
    // forms item_id, e.g. id "rb:5" plus ":" plus the name.
    SportsEventSources.prioritize(selected.sources);
    pending = null;
    ArrayList bundles = MobileServerBundles.from(selected.sources);
    final Intent intent;
    intent = new Intent(player, player.getClass())
        .putExtra("event_id", selected.id)
        .putExtra("item_id", selected.id + ":" + selected.sources.get(0).name)
        .putExtra("title", title(selected))
        .putExtra("live", true)
        .putExtra("sports_event_status", selected.status)
        .putParcelableArrayListExtra("sports_sources", bundles);
    // If starting the activity throws, the panel stays open with the retry message instead of
    // closing.
    try {
      player.startActivity(intent);
      close();
      player.finish();
      Log.i("WiwyLiveMenu", "Evento seleccionado: " + selected.id);
    } catch (RuntimeException error) {
      unavailable(request);
    }
  }

  /**
   * A result is applied only if no newer request or close has happened and the activity is still
   * alive.
   */
  private boolean isCurrent(int request) {
    return panel != null && requestId == request
        && !player.isFinishing() && !player.isDestroyed();
  }

  private void unavailable(int request) {
    if (!isCurrent(request)) return;
    pending = null;
    setStatus("No se pudo cargar el evento. Pulsa OK para reintentar.");
    resetIdle();
  }

  /**
   * Bumping requestId makes any in-flight result stale. cancel(true) interrupts the task, and
   * RecentStatus checks for that between sources. Focus returns to the previous view only if it is
   * still shown. Nulling panel marks the menu as closed for every other method.
   */
  void close() {
    if (panel == null) return;
    requestId++;
    ui.removeCallbacks(idle);
    ui.removeCallbacks(refresh);
    if (pending != null) pending.cancel(true);
    pending = null;
    ((ViewGroup) panel.getParent()).removeView(panel);
    if (previousFocus != null && previousFocus.isShown()) previousFocus.requestFocus();
    previousFocus = null;
    panel = null;
    list = null;
    recentRow = null;
    recentCards.clear();
    recentSelection = 0;
    status = null;
    visibleEvents = null;
  }

  boolean dismissIfOpen() {
    if (panel == null) return false;
    close();
    return true;
  }

  /**
   * After shutdown the executor accepts no more lookups, so the menu should not be reopened.
   */
  void dispose() {
    close();
    lookup.shutdownNow();
  }

  /**
   * Empty text hides the status line. It works only while open, because status is null after
   * close.
   */
  private void setStatus(String text) {
    status.setText(text);
    status.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
  }

  private int px(int value) {
    return Math.round(value * scale);
  }

  private TextView text(String value, int size) {
    TextView view = new TextView(player);
    view.setText(value);
    view.setTextColor(Color.WHITE);
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(size));
    return view;
  }

  /**
   * Away-less events show only the home name; otherwise the title is "home vs away".
   */
  private static String title(SportsEvent event) {
    return event.away.isEmpty() ? event.home : event.home + " vs " + event.away;
  }

  /**
   * Runs on the lookup thread inside its constructor. Ids already in finished count as checked and
   * never live, with no lookup. The rest are grouped by prefix and each group is queried from its
   * own source. An exception or an empty result sets failed and leaves that group unchecked. An
   * interrupt skips the remaining groups.
   */
  private static final class RecentStatus {
    final Set<String> checked = new LinkedHashSet<>();
    final Map<String, SportsEvent> live = new LinkedHashMap<>();
    boolean failed;

    RecentStatus(Set<String> ids) {
      Set<String> rb = new LinkedHashSet<>();
      Set<String> ws = new LinkedHashSet<>();
      Set<String> lt = new LinkedHashSet<>();
      for (String id : ids) {
        if (finished.contains(id)) checked.add(id);
        else if (id.startsWith("rb:")) rb.add(id);
        else if (id.startsWith("ws:")) ws.add(id);
        else if (id.startsWith("lt:")) lt.add(id);
      }
      if (!rb.isEmpty()) {
        try {
          List<SportsEvent> live = RbClient.load("all", "");
          if (live.isEmpty()) failed = true; else read(rb, live);
        } catch (Exception ignored) { failed = true; }
      }
      if (!ws.isEmpty() && !Thread.currentThread().isInterrupted()) {
        try {
          List<SportsEvent> live = WiwySportCatalog.loadEvents();
          if (live.isEmpty()) failed = true; else read(ws, live);
        } catch (Exception ignored) { failed = true; }
      }
      if (!lt.isEmpty() && !Thread.currentThread().isInterrupted()) {
        try {
          List<SportsEvent> live = LtscoresSportsEvents.cachedEvents("all");
          if (live.isEmpty()) failed = true; else read(lt, live);
        } catch (Exception ignored) { failed = true; }
      }
    }

    /**
     * Marks every id in the group as checked, even ids missing from events, so absence counts as
     * ended. An event counts as live only if its status is "live", it is not finished, and its end
     * time is 0 or has not yet passed.
     */
    private void read(Set<String> ids, List<SportsEvent> events) {
      checked.addAll(ids);
      long now = System.currentTimeMillis();
      for (SportsEvent event : events) {
        if (ids.contains(event.id) && "live".equals(event.status)
            && !finished.contains(event.id)
            && (event.wiwyEndMillis == 0 || event.wiwyEndMillis >= now)) {
          live.put(event.id, event);
        }
      }
    }
  }

  /**
   * Displays the list captured at construction. Rows mirror the card text of the recents strip.
   */
  private final class EventAdapter extends BaseAdapter {
    private final List<SportsEvent> entries = visibleEvents;

    @Override public int getCount() { return entries.size(); }
    @Override public SportsEvent getItem(int position) { return entries.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convert, ViewGroup parent) {
      // Reuses recycled rows, so every property is reset on each bind.
      TextView row = convert == null ? text("", 16) : (TextView) convert;
      row.setGravity(Gravity.CENTER_VERTICAL);
      row.setPadding(px(10), px(6), px(10), px(6));
      row.setMinHeight(px(47));
      row.setMaxLines(2);
      row.setEllipsize(TextUtils.TruncateAt.END);
      SportsEvent event = getItem(position);
      String league = event.id.equals(currentEvent) ? "Reproduciendo" : event.league;
      String competition = SportsEventSources.tournamentLabel(event);
      if (!competition.isEmpty()) { league = league.isEmpty() ? competition : competition + " · " + league; }
      row.setText(league.isEmpty() ? title(event) : title(event) + "\n" + league);
      return row;
    }
  }
}
