/*
 * Adds a D-pad-left tray of up to six recently watched channels over a player fragment, working
 * entirely through reflection on the host app's fields and methods. onKeyDown is the entry point:
 * its first call for a fragment creates a State and starts a 500 ms main-thread loop. That loop
 * records the current channel, restyles the fragment's D0 view and closes the tray when the player
 * leaves the required state. History is a newest-first JSON array in private shared preferences,
 * written by remember and read by load. RecentDialog shows it as cards and, on a choice, hands a
 * channel list and index back to the object found by catalog.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Left-key tray of recently watched channels for the live player. It reuses the
 * native Channel data and selection of the live catalog through reflection.
 */
public final class LastChannelKey {
    private static final String TAG = "WiwyRecents";
    /**
     * Preference file that holds the history under the key items; renaming it leaves every install
     * with an empty history.
     */
    private static final String PREFS = "wiwy_recent_channels_five_v1";
    /**
     * Caps both the stored history and the number of cards, and is the divisor for card width in
     * build, so it is also the tray's column count.
     */
    private static final int RECENT_LIMIT = 6;
    /**
     * Time after the last key or touch before the tray closes itself.
     */
    private static final long IDLE_TIMEOUT_MS = 8000;
    /**
     * The monitor loop and the idle dismiss are posted here, so they run on the UI thread that the
     * views require.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Per-fragment state keyed weakly, so an entry disappears once its fragment is otherwise
     * unreachable; while the entry lives, the fragment keeps one State and one monitor loop.
     */
    private static final WeakHashMap<Object, State> STATES = new WeakHashMap<>();

    /**
     * History entry; code is the identity used for de-duplication and lookup, and the other fields
     * are display data compared to decide whether a rewrite is needed.
     */
    public static final class Recent {
        final String code;
        final String name;
        final int number;
        final String poster;
        final String icon;

        Recent(String code, String name, int number, String poster, String icon) {
            this.code = code;
            this.name = name;
            this.number = number;
            this.poster = poster;
            this.icon = icon;
        }

        public String getChannelCode() { return code; }
    }

    private LastChannelKey() {}

    /**
     * Returns true when the key is consumed. Any key creates the fragment's State on first sight,
     * so monitoring starts with whatever key arrives first, but keys other than left always return
     * false.
     */
    public static boolean onKeyDown(Object fragment, int keyCode, KeyEvent event) {
        if (fragment == null || event == null) return false;
        try {
            State state = STATES.get(fragment);
            if (state == null) {
                state = new State();
                STATES.put(fragment, state);
                monitor(new WeakReference<>(fragment), state);
            }
            // Only a fresh, uncanceled left press can open the tray.
            if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || event.getAction() != KeyEvent.ACTION_DOWN || event.isCanceled()) {
                return false;
            }
            // Held-down repeats never reopen the tray; they are swallowed only while it is up, so
            // they don't reach the player.
            if (event.getRepeatCount() != 0) {
                return state.dialog != null && state.dialog.isShowing();
            }
            // When not ready this returns false, so the fragment handles left as usual.
            if (!ready(fragment)) return false;
            Activity activity = activity(fragment);
            // Records the playing channel first, so the load below already has it at index 0.
            remember(fragment, activity);
            ArrayList<Recent> entries = load(activity);
            // An empty history still consumes the key: nothing opens and the player gets no left
            // press.
            if (entries.isEmpty()) return true;
            // The player is already current, so focus starts on the previous item.
            if (entries.size() > 1) entries.add(entries.remove(0));
            // Checked after load, so a second press while the tray is open is consumed without
            // building another dialog.
            if (state.dialog != null && state.dialog.isShowing()) return true;
            final State owner = state;
            RecentDialog picker = new RecentDialog(activity, fragment, entries);
            state.dialog = picker;
            // Clearing the reference on dismiss lets the next left press open a new tray and stops
            // monitor from acting on a closed dialog.
            picker.setOnDismissListener(dialog -> owner.dialog = null);
            picker.show();
            Log.i(TAG, "Opened recent tray; entries=" + entries.size());
            return true;
        } catch (Throwable error) {
            Log.w(TAG, "Recent tray unavailable", error);
            // On any reflection failure a left press is still consumed rather than passed through;
            // other keys return false.
            return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        }
    }

    /**
     * Mutable data shared by onKeyDown, monitor and styleNativeControls for one fragment.
     */
    private static final class State {
        RecentDialog dialog;
        /**
         * Code and view of the last logo load; together with controlsVisible they let
         * styleNativeControls skip reloading the same logo on every tick.
         */
        String logoCode = "";
        WeakReference<View> logoView;
        /**
         * Visibility of D0 seen on the previous tick, so a hidden-to-visible change forces a logo
         * reload.
         */
        boolean controlsVisible;
    }

    /**
     * Self-reposting loop whose first run comes 500 ms after registration. It ends for good when
     * the fragment is collected or its activity is finishing or destroyed, because those returns
     * skip the repost; any thrown error is ignored and the loop continues.
     */
    private static void monitor(final WeakReference<Object> fragmentRef, final State state) {
        MAIN.postDelayed(new Runnable() {
            @Override public void run() {
                Object fragment = fragmentRef.get();
                if (fragment == null) return;
                try {
                    Activity activity = activity(fragment);
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    boolean fullScreen = fullScreen(fragment, activity);
                    styleNativeControls(fragment, activity, state);
                    // The tray counts as active only when its own window has focus, since a shown
                    // dialog takes focus away from the activity.
                    boolean dialogActive = state.dialog != null && state.dialog.isShowing()
                            && state.dialog.getWindow().getDecorView().hasWindowFocus();
                    // History is updated only while full-screen and while one of the two windows
                    // is focused, so channel changes made while the tray is open are recorded too.
                    if (fullScreen && (activity.hasWindowFocus() || dialogActive)) remember(fragment, activity);
                    // Closes the tray as soon as the player leaves full-screen, or when focus
                    // moves to a window that is neither the activity nor the tray.
                    if (state.dialog != null && state.dialog.isShowing()
                            && (!fullScreen || (!activity.hasWindowFocus() && !dialogActive))) {
                        state.dialog.dismiss();
                    }
                } catch (Throwable ignored) {}
                MAIN.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * True only when the activity's O field exists, its A0 field is this very fragment (identity,
     * not equals), its E0 is Boolean.TRUE, and the fragment's R0 is not Boolean.TRUE; a missing
     * field throws instead of returning false.
     */
    private static boolean fullScreen(Object fragment, Activity activity) throws Exception {
        Object spCommon = field(activity, "O");
        return spCommon != null && field(spCommon, "A0") == fragment
                && Boolean.TRUE.equals(field(spCommon, "E0"))
                && !Boolean.TRUE.equals(field(fragment, "R0"));
    }

    /**
     * Gate for opening the tray: the activity is focused and full-screen, C0 is present with D7
     * not TRUE, D0 is not a visible View, E0 is absent or its j() is TRUE, F0 is absent or its D7
     * is not TRUE, and J0 is absent or its d() is not TRUE. Each check uses Boolean.TRUE.equals,
     * so a null or non-Boolean result counts as false; missing fields or methods throw to the
     * caller.
     */
    private static boolean ready(Object fragment) throws Exception {
        Activity activity = activity(fragment);
        if (activity == null || !activity.hasWindowFocus() || !fullScreen(fragment, activity)) return false;
        Object player = field(fragment, "C0");
        if (player == null || Boolean.TRUE.equals(call(player, "D7"))) return false;
        Object controls = field(fragment, "D0");
        if (controls instanceof View && ((View) controls).getVisibility() == View.VISIBLE) return false;
        Object java = field(fragment, "E0");
        if (java != null && !Boolean.TRUE.equals(call(java, "j"))) return false;
        Object firebase = field(fragment, "F0");
        if (firebase != null && Boolean.TRUE.equals(call(firebase, "D7"))) return false;
        Object menu = field(fragment, "J0");
        return menu == null || !Boolean.TRUE.equals(call(menu, "d"));
    }

    /**
     * Scans c8.f, loaded through the fragment's class loader, for a static field of its own type
     * and returns a non-null value from it; throws when no such field is set.
     */
    private static Object catalog(Object fragment) throws Exception {
        Class<?> type = Class.forName("c8.f", false, fragment.getClass().getClassLoader());
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null) return value;
            }
        }
        throw new IllegalStateException("Live catalog singleton missing");
    }

    /**
     * Pushes the current channel, from w() on the catalog, to the front of the history. The
     * display name falls back from getShowChannelName to getName, and a channel with no code, no
     * name or a number below 1 is not stored. All failures, including a non-Number from
     * getChannelNumber, are logged and ignored.
     */
    private static void remember(Object fragment, Activity activity) {
        try {
            Object catalog = catalog(fragment);
            Object channel = call(catalog, "w");
            if (channel == null) return;
            String code = string(channel, "getChannelCode");
            String name = string(channel, "getShowChannelName");
            if (name.isEmpty()) name = string(channel, "getName");
            int number = ((Number) call(channel, "getChannelNumber")).intValue();
            if (code.isEmpty() || name.isEmpty() || number < 1) return;

            ArrayList<Recent> entries = load(activity);
            String poster = string(channel, "getShowPosterUrl");
            if (poster.isEmpty()) poster = string(channel, "getPosterUrl");
            String icon = string(channel, "getShowIconUrl");
            // Skips the write when the head already matches on all five fields, which is the usual
            // case for the repeated monitor calls.
            if (!entries.isEmpty() && code.equals(entries.get(0).code) && number == entries.get(0).number
                    && name.equals(entries.get(0).name) && icon.equals(entries.get(0).icon)
                    && poster.equals(entries.get(0).poster)) return;
            // Removes every existing entry with this code, walking backwards so a removal doesn't
            // shift indices not yet visited; for example, [A, B, C] with B current becomes [B, A,
            // C].
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (code.equals(entries.get(i).code)) entries.remove(i);
            }
            entries.add(0, new Recent(code, name, number, poster, icon));
            while (entries.size() > RECENT_LIMIT) entries.remove(entries.size() - 1);

            // Rewrites the whole list; apply writes to disk asynchronously, but the next load
            // already sees the new value through the in-memory preferences.
            JSONArray saved = new JSONArray();
            for (Recent entry : entries) {
                saved.put(new JSONObject()
                        .put("code", entry.code)
                        .put("name", entry.name)
                        .put("number", entry.number)
                        .put("poster", entry.poster)
                        .put("icon", entry.icon));
            }
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putString("items", saved.toString()).apply();
            Log.i(TAG, "History updated: " + name + "; count=" + entries.size());
        } catch (Throwable error) {
            Log.w(TAG, "Could not read current channel", error);
        }
    }

    /**
     * Reads at most RECENT_LIMIT entries in stored order. Any parse error stops reading and
     * returns what was read so far, so corrupt data gives a partial or empty list instead of an
     * exception. Poster and icon default to empty, while code, name and number are required.
     */
    private static ArrayList<Recent> load(Context context) {
        ArrayList<Recent> entries = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getString("items", "[]"));
            for (int i = 0; i < saved.length() && entries.size() < RECENT_LIMIT; i++) {
                JSONObject item = saved.getJSONObject(i);
                entries.add(new Recent(item.getString("code"), item.getString("name"),
                        item.getInt("number"), item.optString("poster", ""),
                        item.optString("icon", "")));
            }
        } catch (Throwable ignored) {}
        return entries;
    }

    /**
     * Full-screen-themed dialog drawn as a bottom tray. selected is the highlighted index into
     * both entries and cards, which build fills in the same order.
     */
    private static final class RecentDialog extends Dialog {
        final Object fragment;
        final ArrayList<Recent> entries;
        final ArrayList<View> cards = new ArrayList<>();
        LinearLayout panel;
        int selected = 0;
        /**
         * Closes the tray after IDLE_TIMEOUT_MS without input; dismiss removes it so it cannot
         * fire late.
         */
        private final Runnable idleDismiss = new Runnable() {
            @Override public void run() {
                if (isShowing()) {
                    Log.i(TAG, "Hidden after " + IDLE_TIMEOUT_MS + "ms inactivity");
                    dismiss();
                }
            }
        };

        /**
         * Built on a TrayContext, so its views use resources rebuilt from the activity's display
         * metrics. It is not cancelable because back and escape are handled in dispatchKeyEvent
         * instead.
         */
        RecentDialog(Activity activity, Object fragment, ArrayList<Recent> entries) {
            super(new TrayContext(activity), android.R.style.Theme_Material_NoActionBar_Fullscreen);
            setOwnerActivity(activity);
            this.fragment = fragment;
            this.entries = entries;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Removing before posting keeps at most one pending idle dismiss, so each input pushes the
         * deadline out by the full timeout.
         */
        private void resetIdleTimer() {
            MAIN.removeCallbacks(idleDismiss);
            MAIN.postDelayed(idleDismiss, IDLE_TIMEOUT_MS);
        }

        /**
         * build must run before the window setup, because it creates panel, which the entrance
         * animation uses.
         */
        @Override public void show() {
            Activity activity = getOwnerActivity();
            LastChannelKey.logScale(activity, "before-tray");
            build();
            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not-touch-modal lets touches outside the tray reach the windows behind it, and the
            // copied system UI flags make the dialog window match the activity's bar state.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0f;
            // With bottom gravity, y lifts the tray 25 px above the bottom edge.
            params.y = 25;
            window.setAttributes(params);
            window.getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getSystemUiVisibility());
            // The panel starts 80 px lower and fully transparent, then slides and fades in over
            // 280 ms once shown.
            panel.setTranslationY(80f);
            panel.setAlpha(0f);
            super.show();
            panel.animate().translationY(0f).alpha(1f).setDuration(280)
                    .setInterpolator(new DecelerateInterpolator()).start();
            // Focus is requested after super.show so the cards are attached; selected is still 0
            // here, the first card.
            focus(selected);
            resetIdleTimer();
            LastChannelKey.logScale(activity, "after-tray");
        }

        /**
         * Cancels the idle timer on every path; the scale log is written only for a real hide, not
         * for a repeated call.
         */
        @Override public void dismiss() {
            MAIN.removeCallbacks(idleDismiss);
            boolean wasShowing = isShowing();
            super.dismiss();
            if (wasShowing) LastChannelKey.logScale(getOwnerActivity(), "after-dismiss");
        }

        /**
         * Builds the view tree in raw pixels. Card width splits the panel's inner width into six
         * columns with five gaps: on a 1920 px wide display, width is min(1400, 1880) = 1400 and
         * cardWidth = (1400 - 48 - 90) / 6 = 210, giving a 202 x 114 picture (202 * 9 / 16 =
         * 113.6, rounded).
         */
        private void build() {
            Context context = getContext();
            FrameLayout root = new FrameLayout(context);
            int outerMargin = 20;
            int width = Math.min(1400, context.getResources().getDisplayMetrics().widthPixels - outerMargin * 2);
            int outerPadding = 24;
            int gap = 18;
            int cardWidth = (width - outerPadding * 2 - gap * 5) / RECENT_LIMIT;
            int cardPadding = 4;
            int textHeight = 28;
            int posterWidth = cardWidth - cardPadding * 2;
            int posterHeight = Math.round(posterWidth * 9f / 16f);
            // Fixed panel height; the card row gets, through weight 1, whatever the 30 px title
            // and its 8 px margin leave.
            int trayHeight = 240;
            int bottomGap = 25;

            panel = new LinearLayout(context);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setPadding(outerPadding, 10, outerPadding, 10);
            GradientDrawable background = new GradientDrawable();
            background.setColor(LastChannelKey.channelPanelColor(context));
            background.setCornerRadius(18f);
            panel.setBackground(background);
            root.addView(panel, new FrameLayout.LayoutParams(width, trayHeight, Gravity.CENTER_HORIZONTAL));

            TextView title = LastChannelKey.label(context, "Canales recientes", 24, true);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 30);
            titleParams.bottomMargin = 8;
            panel.addView(title, titleParams);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

            for (int i = 0; i < entries.size(); i++) {
                Recent entry = entries.get(i);
                LinearLayout card = new LinearLayout(context);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
                card.setFocusable(true);
                card.setFocusableInTouchMode(true);
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Positions 0 to 4 get the gap on their right, so six cards fit within the inner
                // width.
                if (i < RECENT_LIMIT - 1) cardParams.rightMargin = gap;
                row.addView(card, cardParams);
                cards.add(card);

                FrameLayout mediaFrame = new FrameLayout(context);
                mediaFrame.setBackgroundColor(Color.rgb(23, 28, 44));
                card.addView(mediaFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, posterHeight));
                ImageView poster = new ImageView(context);
                poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mediaFrame.addView(poster, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                int imagePadding = 12;
                poster.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                // Tries the bundled icon first, then the icon URL, then the poster URL.
                loadChannelIcon(entry, poster, entry.icon, entry.poster);

                TextView name = LastChannelKey.label(context, entry.name, 22, true);
                name.setMaxLines(1);
                name.setEllipsize(TextUtils.TruncateAt.END);
                name.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, textHeight);
                nameParams.topMargin = 6;
                card.addView(name, nameParams);

                // Focus from any source updates selected, so key moves, touch focus and the
                // initial focus all keep the highlight in step.
                final int index = i;
                card.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        selected = index;
                        paint();
                    }
                });
                card.setOnClickListener(view -> choose(index));
            }
            setContentView(root);
            Log.i(TAG, "Tray geometry=" + width + "x" + trayHeight
                    + "; bottom=" + bottomGap
                    + "; picture=" + posterWidth + "x" + posterHeight);
        }

        /**
         * Clamps the index, so left on the first card and right on the last stay put: with three
         * cards, -1 becomes 0 and 3 becomes 2. On an empty list selected ends at 0 and no focus is
         * requested.
         */
        private void focus(int index) {
            selected = Math.max(0, Math.min(cards.size() - 1, index));
            if (!cards.isEmpty()) cards.get(selected).requestFocus();
            paint();
        }

        /**
         * The highlight drawable is looked up by name in the app package on every call; if it is
         * not found, every card is transparent and no highlight shows. mutate gives the selected
         * card its own drawable state.
         */
        private void paint() {
            Context context = getContext();
            int focus = context.getResources().getIdentifier("bg_home_navigation_focus",
                    "drawable", context.getPackageName());
            for (int i = 0; i < cards.size(); i++) {
                if (i == selected && focus != 0) {
                    cards.get(i).setBackground(context.getResources().getDrawable(
                            focus, context.getTheme()).mutate());
                } else {
                    cards.get(i).setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        }

        /**
         * Any fresh key press restarts the idle timer. The eight navigation keys are consumed on
         * both down and up, so none of them reach the player; up and down do nothing, and center
         * or enter choose only on the first press, not on repeats.
         */
        @Override public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) resetIdleTimer();
            int key = event.getKeyCode();
            if (key != KeyEvent.KEYCODE_DPAD_LEFT && key != KeyEvent.KEYCODE_DPAD_RIGHT
                    && key != KeyEvent.KEYCODE_DPAD_UP && key != KeyEvent.KEYCODE_DPAD_DOWN
                    && key != KeyEvent.KEYCODE_DPAD_CENTER && key != KeyEvent.KEYCODE_ENTER
                    && key != KeyEvent.KEYCODE_BACK && key != KeyEvent.KEYCODE_ESCAPE) {
                return super.dispatchKeyEvent(event);
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
                if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    focus(selected - 1);
                } else if (key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    focus(selected + 1);
                } else if (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_ESCAPE) {
                    dismiss();
                } else if ((key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER)
                        && event.getRepeatCount() == 0) {
                    choose(selected);
                }
            }
            return true;
        }

        /**
         * Touch down and move count as activity, and the event still goes on to the views.
         */
        @Override public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || event.getActionMasked() == MotionEvent.ACTION_MOVE) resetIdleTimer();
            return super.dispatchTouchEvent(event);
        }

        /**
         * Dismisses before switching, so the tray is gone whatever happens next. Prefers the
         * catalog's y() list when it holds the code; otherwise it searches the static fields of
         * the catalog's class for the largest list that contains it. Any failure, including a
         * selection that resolves to another code, is only logged.
         */
        private void choose(int index) {
            if (index < 0 || index >= entries.size()) return;
            Recent selectedEntry = entries.get(index);
            dismiss();
            try {
                Object catalog = catalog(fragment);
                Object currentList = call(catalog, "y");
                List<?> channels = currentList instanceof List
                    && channelIndex((List<?>) currentList, selectedEntry.code) >= 0
                    ? (List<?>) currentList : null;
                if (channels == null) {
                    IdentityHashMap<Object, Boolean> visited = new IdentityHashMap<>();
                    ListChoice catalogChoice = new ListChoice();
                    for (Field field : catalog.getClass().getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            findChannelList(field.get(null), selectedEntry.code, 0, visited, catalogChoice);
                        }
                    }
                    channels = catalogChoice.channels;
                }
                if (channels == null) {
                    throw new IllegalStateException("Recent channel is absent from loaded catalog");
                }
                // The catalog gets its own copy, independent of the list it came from; position is
                // the first match for the code in that copy.
                ArrayList<Object> selectionList = new ArrayList<>(channels);
                int position = channelIndex(selectionList, selectedEntry.code);

                // Hand the list and position to the native catalog, then confirm with no channel.
                call(catalog, "M");
                Method update = catalog.getClass().getDeclaredMethod("f0", List.class);
                update.setAccessible(true);
                update.invoke(catalog, selectionList);
                Method setSelection = catalog.getClass().getDeclaredMethod("e0", int.class);
                setSelection.setAccessible(true);
                setSelection.invoke(catalog, position);
                Method confirm = catalog.getClass().getDeclaredMethod("d0",
                    Class.forName("com.request.result.Channel", false, fragment.getClass().getClassLoader()));
                confirm.setAccessible(true);
                confirm.invoke(catalog, new Object[] {null});

                // Re-reads w() to check that the selection landed on the chosen code before Nb and
                // ua run on the fragment.
                Object selectedNow = call(catalog, "w");
                if (!selectedEntry.code.equals(string(selectedNow, "getChannelCode"))) {
                    throw new IllegalStateException("Native selection did not resolve to requested code");
                }
                call(fragment, "Nb");
                call(fragment, "ua");
                Log.i(TAG, "Selected native Channel: " + selectedEntry.name
                        + "; current=" + string(call(catalog, "w"), "getChannelCode"));
            } catch (Throwable error) {
                Log.w(TAG, "Recent selection failed", error);
            }
        }
    }

    /**
     * Uses the color resource color_cc090c1c from the app package when it exists, otherwise the
     * same-named ARGB literal.
     */
    private static int channelPanelColor(Context context) {
        int id = context.getResources().getIdentifier("color_cc090c1c", "color", context.getPackageName());
        return id == 0 ? 0xcc090c1c : context.getResources().getColor(id);
    }

    private static void logScale(Activity activity, String event) {
        if (activity == null) return;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Log.i(TAG, event + " Activity density=" + metrics.density
                + "; scaled=" + metrics.scaledDensity
                + "; dpi=" + metrics.densityDpi);
    }

    /**
     * Context for the tray whose Resources are recreated from the activity's metrics. getAssets,
     * getTheme and the layout inflater are overridden too, so everything built from this context
     * reads the same resources.
     */
    private static final class TrayContext extends ContextWrapper {
        final Resources resources;
        Resources.Theme theme;
        LayoutInflater inflater;

        TrayContext(Activity activity) {
            super(activity);

            Resources source = activity.getResources();
            DisplayMetrics metrics = source.getDisplayMetrics();
            Configuration configuration = new Configuration(source.getConfiguration());
            // Resources whose dpi matches the actual density, keeping the activity's text scale.
            configuration.densityDpi = Math.round(metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            configuration.fontScale = metrics.scaledDensity / metrics.density;
            resources = activity.createConfigurationContext(configuration).getResources();
        }

        @Override public Resources getResources() { return resources; }
        @Override public AssetManager getAssets() { return resources.getAssets(); }
        /**
         * The theme is created lazily from the new resources and copies the activity's theme, so
         * theme attributes resolve as they do in the activity.
         */
        @Override public Resources.Theme getTheme() {
            if (theme == null) {
                theme = resources.newTheme();
                theme.setTo(getBaseContext().getTheme());
            }
            return theme;
        }
        /**
         * The inflater is cloned into this context, so inflated views also see the replaced
         * resources.
         */
        @Override public Object getSystemService(String name) {
            if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                }
                return inflater;
            }
            return super.getSystemService(name);
        }
    }

    /**
     * Mutable holder that lets findChannelList's recursion report its best list.
     */
    private static final class ListChoice {
        List<?> channels;
    }

    /**
     * Runs on every monitor tick. Keeps D0's background at the panel color, writing it only when
     * it differs. It reloads the mLiveLogo image when D0 becomes visible, when the channel code
     * changes or when the logo view instance is different. Errors are ignored.
     */
    private static void styleNativeControls(Object fragment, Activity activity, State state) {
        try {
            Object nativeView = field(fragment, "D0");
            if (!(nativeView instanceof View)) return;
            View controls = (View) nativeView;
            int backgroundColor = channelPanelColor(activity);
            if (!(controls.getBackground() instanceof ColorDrawable)
                    || ((ColorDrawable) controls.getBackground()).getColor() != backgroundColor) {
                controls.setBackgroundColor(backgroundColor);
            }

            boolean visible = controls.getVisibility() == View.VISIBLE;
            if (visible) {
                Object channel = call(catalog(fragment), "w");
                String code = string(channel, "getChannelCode");
                int id = activity.getResources().getIdentifier("mLiveLogo", "id", activity.getPackageName());
                View loaded = id == 0 ? null : controls.findViewById(id);
                if (loaded instanceof ImageView && (!state.controlsVisible
                        || !code.equals(state.logoCode) || state.logoView == null
                        || state.logoView.get() != loaded)) {
                    ImageView logo = (ImageView) loaded;
                    logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    loadChannelIcon(channel, logo, string(channel, "getShowIconUrl"), string(channel, "getShowPosterUrl"));
                    state.logoCode = code;
                    state.logoView = new WeakReference<>(loaded);
                    Log.i(TAG, "Player icon refreshed: " + string(channel, "getShowChannelName"));
                }
            }
            // Stored even while hidden, so the next hidden-to-visible change triggers a reload.
            state.controlsVisible = visible;
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the first index whose element's class is exactly com.request.result.Channel with a
     * matching code; subclasses and other types are skipped, and -1 means none.
     */
    private static int channelIndex(List<?> channels, String code) {
        for (int i = 0; i < channels.size(); i++) {
            Object item = channels.get(i);
            if (item != null && item.getClass().getName().equals("com.request.result.Channel")
                    && code.equals(string(item, "getChannelCode"))) return i;
        }
        return -1;
    }

    /**
     * Depth-limited walk over Map values and Iterables, starting at depth 0 and stopping below
     * depth 4. The identity map marks visited objects, which ends cycles and skips any object met
     * twice. A list replaces the current choice only when strictly larger, so among equal sizes
     * the first one found stays.
     */
    private static void findChannelList(Object root, String code, int depth,
                                        IdentityHashMap<Object, Boolean> visited,
                                        ListChoice choice) {
        if (root == null || depth > 4 || visited.put(root, Boolean.TRUE) != null) return;
        if (root instanceof List) {
            List<?> candidate = (List<?>) root;
            if (channelIndex(candidate, code) >= 0
                    && (choice.channels == null || candidate.size() > choice.channels.size())) {
                choice.channels = candidate;
            }
        }
        Iterable<?> children = null;
        if (root instanceof Map) children = ((Map<?, ?>) root).values();
        else if (root instanceof Iterable) children = (Iterable<?>) root;
        if (children != null) {
            for (Object child : children) findChannelList(child, code, depth + 1, visited, choice);
        }
    }

    /**
     * Calls e(View) on the Glide object with the image, then offers the channel to
     * ExtraTvChannels.applyBundledIcon, and a TRUE result ends here. A false result or any failure
     * falls through to loading source, or fallback when source is null or empty.
     */
    private static void loadChannelIcon(Object channel, ImageView image, String source, String fallback) {
        try {
            Class<?> glideType = Class.forName("com.bumptech.glide.c", false, image.getContext().getClassLoader());
            Method getter = glideType.getDeclaredMethod("u", android.content.Context.class);
            Object glide = getter.invoke(null, image.getContext().getApplicationContext());
            glide.getClass().getMethod("e", View.class).invoke(glide, image);
            Class<?> extras = Class.forName("app.elvolia.ExtraTvChannels", false, image.getContext().getClassLoader());
            Object reused = extras.getMethod("applyBundledIcon", Object.class, ImageView.class,
                    android.content.Context.class).invoke(null, channel, image, image.getContext());
            if (Boolean.TRUE.equals(reused)) {
                Log.i(TAG, "List bundled icon reused: " + string(channel, "getChannelCode"));
                return;
            }
        } catch (Throwable error) {
            Log.w(TAG, "Bundled list icon unavailable", error);
        }
        loadImage(image, (source != null && !source.isEmpty()) ? source : fallback);
    }

    /** Loads the image through the app's bundled Glide via reflection; adds no dependency. */
    private static void loadImage(ImageView image, String url) {
        // Nothing is requested for a missing URL.
        if (url == null || url.isEmpty()) return;
        try {
            ClassLoader loader = image.getContext().getClassLoader();
            Class<?> glideType = Class.forName("com.bumptech.glide.c", false, loader);
            Method getter = glideType.getDeclaredMethod("u", android.content.Context.class);
            Object glide = getter.invoke(null, image.getContext().getApplicationContext());

            Class<?> requestManager = Class.forName("com.bumptech.glide.l", false, loader);
            Method fromString = Class.forName("xa.b0", false, loader).getDeclaredMethod("h", requestManager,
                    String.class, boolean.class, int.class, Object.class);
            fromString.setAccessible(true);
            // Local paths and file, content or android.resource schemes go through m(Object); all
            // other strings go through xa.b0.h. The request is then handed the image through E0.
            boolean localImage = url.startsWith("file:") || url.startsWith("content:")
                    || url.startsWith("android.resource:") || url.startsWith("/");
            Object request = localImage
                    ? glide.getClass().getMethod("m", Object.class).invoke(glide, url)
                    : fromString.invoke(null, glide, url, false, 2, null);
            request.getClass().getMethod("E0", ImageView.class).invoke(request, image);
        } catch (Throwable error) {
            Log.w(TAG, "Native recent image loader unavailable", error);
        }
    }

    /**
     * The size is taken as raw pixels, so the tray's fontScale does not change it.
     */
    private static TextView label(Context context, String text, int sizePx, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        view.setIncludeFontPadding(false);
        if (bold) view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * Converts dp to pixels with the current density; for example, 10 at density 1.5 is 15.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes J6's result and unwraps ContextWrapper bases, at most ten levels deep, stopping on a
     * base that refers to itself; returns null when no Activity is reached. A non-Context result
     * throws ClassCastException.
     */
    private static Activity activity(Object fragment) throws Exception {
        Context context = (Context) call(fragment, "J6");
        for (int i = 0; i < 10 && context instanceof ContextWrapper && !(context instanceof Activity); i++) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) break;
            context = base;
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Reads a declared field of any visibility, searching the runtime class and then each
     * superclass, so fields declared on a base class are found; throws NoSuchFieldException if
     * none matches.
     */
    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Same search for a no-argument method; errors thrown inside that method arrive wrapped in
     * InvocationTargetException.
     */
    private static Object call(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {}
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Never throws: null, a missing method or any error all give an empty string, and results are
     * trimmed, so callers test isEmpty instead of null.
     */
    private static String string(Object target, String method) {
        try {
            Object value = call(target, method);
            return value == null ? "" : String.valueOf(value).trim();
        } catch (Throwable ignored) {
            return "";
        }
    }
}
