/*
 * Wraps the first text input of a search panel with a drawn microphone button and launches the
 * system speech recognizer through a headless fragment that receives its result. General-search
 * results are written into the input and submitted at once. TV results are reduced to a channel
 * number, looked up through reflection in the channel catalog and tuned. A double press of OK on
 * the remote opens TV voice search without an input, while a single OK is replayed to the activity
 * after 450 ms. attach must run before focusMicrophone and keyboardKey, because they find the
 * microphone through view tags that attach sets.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * User-initiated speech recognition from the microphone beside search.
 */
public final class VoiceSearch {

    /**
     * Fragment with no view, stored under the tag "wiwy.voice.search", that exists to start the
     * recognizer with startActivityForResult and receive its answer. begin needs the fragment
     * attached, since listen and startRecognition return early when getActivity is null.
     */
    public static final class VoiceFragment extends Fragment {
        /**
         * Request code that separates the recognizer's answer from any other result delivered to
         * this fragment.
         */
        private static final int REQUEST_GOOGLE_VOICE = 0x1416;

        /**
         * Held weakly so a session never keeps a detached input alive; writeText and listen both
         * drop out when it has been cleared or detached.
         */
        private WeakReference<EditText> target = new WeakReference<>(null);
        private boolean tv;
        private boolean shortcutMode;
        /**
         * True only while the recognizer activity is in front; onPause reads it so the pause
         * caused by launching the recognizer does not end the session.
         */
        private boolean waitingForGoogle;
        private Mic button;
        private Dialog dialog;
        private TextView status;
        private Mic large;
        private final Handler main = new Handler(Looper.getMainLooper());

        /**
         * Closes any earlier session first, so the previous button stops animating before this one
         * starts. A null source means the OK shortcut started the session and nothing will be
         * written to an input.
         */
        void begin(EditText source, Mic sourceButton, boolean tvMode) {
            close();
            target = new WeakReference<>(source);
            button = sourceButton;
            tv = tvMode;
            shortcutMode = source == null;
            listen();
        }

        private void listen() {
            Activity activity = getActivity();
            EditText field = target.get();
            // Shortcut mode needs only an activity; input mode also needs the input to be
            // attached.
            if (activity == null || (!shortcutMode && (field == null || !field.isAttachedToWindow()))) return;
            if (button != null) {
                // The button animates until close clears the flag.
                button.listening = true;
                button.invalidate();
            }
            startRecognition();
        }

        private void startRecognition() {
            Activity activity = getActivity();
            if (activity == null) return;
            try {
                // TV mode asks for a single result and prompts for a channel number; general mode
                // asks for up to five, though primaryResult keeps only the first.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "es-MX")
                        .putExtra(RecognizerIntent.EXTRA_PROMPT, tv ? "Di el número de canal" : "¿Qué quieres buscar?")
                        .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, tv ? 1 : 5)
                        .putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 1800L);
                // Channel names are offered as biasing hints only for general search, where names
                // rather than numbers are expected.
                if (!tv) {
                    intent.putStringArrayListExtra("android.speech.extra.BIASING_STRINGS",
                            new ArrayList<>(java.util.Arrays.asList(
                                    "ESPN", "ESPN 2", "ESPN 3", "Fox Sports", "TyC Sports", "Space")));
                }
                // Checking for a handler first turns a device without a recognizer into a toast
                // rather than a thrown launch failure.
                if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                    fail("No hay búsqueda por voz de Google disponible.");
                    return;
                }
                Log.i("WiwyVoice", "Launching system Google voice activity; context="
                        + (tv ? "TV" : "general"));
                // Set before the launch because the host pauses as soon as the recognizer appears,
                // and onPause must see the flag.
                waitingForGoogle = true;
                startActivityForResult(intent, REQUEST_GOOGLE_VOICE);
            } catch (Exception ignored) {
                // Any launch exception clears the wait flag and ends the session with a toast.
                waitingForGoogle = false;
                fail("No se pudo iniciar la búsqueda por voz.");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for other request codes are left to the activity.
            if (requestCode != REQUEST_GOOGLE_VOICE) return;
            waitingForGoogle = false;
            // A cancelled or empty answer ends the session quietly, without a toast.
            if (resultCode != Activity.RESULT_OK || data == null) {
                close();
                return;
            }
            // primaryResult gives the trimmed first entry, or an empty string for a null list, an
            // empty list or a null first entry, so one emptiness check covers all three cases.
            String result = primaryResult(
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            Log.i("WiwyVoice", "Google voice result present=" + !result.isEmpty()
                    + " context=" + (tv ? "TV" : "general"));
            if (result.isEmpty()) {
                fail("No reconocí lo que dijiste. Intenta de nuevo.");
                return;
            }
            deliver(result);
        }

        /**
         * Receives the raw recognized text and normalizes it the same way deliver does, so TV mode
         * writes "canal doce" as "12".
         */
        private void writeText(String recognizedText) {
            EditText field = target.get();
            if (field == null || !field.isAttachedToWindow()) return;
            String normalized = tv ? tvQuery(recognizedText) : channelAlias(recognizedText);
            field.setTextColor(Color.WHITE);
            field.setText(normalized);
            field.setSelection(normalized.length());
            // Submits immediately instead of waiting for the keyboard view's own typing delay.
            dispatchVoiceSearchNow(field);
        }

        /**
         * Finds the keyboard view that owns the input, cancels its pending
         * typing debounce and runs its search at once.
         */
        private void dispatchVoiceSearchNow(EditText field) {
            // Walks up from the input through its parents. The loop ends without action when a
            // parent is not a View, meaning no matching keyboard view was found.
            View view = field;
            while (view != null) {
                if ("com.module.view.LeftkeybordView"
                        .equals(view.getClass().getName())) {
                    try {
                        // Reads the keyboard view's private handler and removes the view itself as
                        // a pending Runnable, then calls its run method directly. If the view is
                        // not a Runnable or the field is missing, the catch block logs and the
                        // normal delayed search still happens.
                        Field handlerField = view.getClass().getDeclaredField("nfHandler");
                        handlerField.setAccessible(true);
                        Handler nativeHandler = (Handler) handlerField.get(view);
                        if (nativeHandler != null) nativeHandler.removeCallbacks((Runnable) view);
                        view.getClass().getMethod("run").invoke(view);
                        Log.i("WiwyVoice", "Submitted recognized text immediately; skipped native 400ms typing debounce");
                        return;
                    } catch (Exception e) {
                        Log.w("WiwyVoice", "Immediate search dispatch unavailable; native search debounce remains", e);
                        return;
                    }
                }
                android.view.ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        }

        /**
         * Example in TV mode: "canal doce" becomes "12", which is all digits, so the input is
         * filled when there is one, the session closes and tune is posted with "12". Text that
         * does not become digits ends in a retry toast.
         */
        private void deliver(String result) {
            // The activity is read before close so the later post still has it.
            Activity activity = getActivity();
            String searchable = tv ? tvQuery(result) : channelAlias(result);
            if (tv && !searchable.matches("[0-9]+")) {
                fail("Di el número de canal");
                return;
            }
            // In shortcut mode there is no input, so the channel is tuned without touching the
            // text.
            if (!shortcutMode) writeText(result);
            final boolean openTvChannel = tv && searchable.matches("[0-9]+");
            // Closing before tuning stops the microphone animation and clears the session before
            // any channel dialog or selection appears.
            close();
            if (openTvChannel && activity != null) {
                final String channelNumber = searchable;
                // Tuning runs on a later main-loop pass, after this result callback and close have
                // both finished.
                main.post(() -> tune(activity, channelNumber));
            }
        }

        /**
         * The activity is captured before close and the toast is shown only if the fragment is
         * still attached.
         */
        private void fail(String message) {
            Activity activity = getActivity();
            close();
            if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        /**
         * Safe to call repeatedly: each reference is checked. The dialog field is cleared and its
         * dismiss listener removed before dismissing, so the dismiss cannot re-enter close.
         */
        private void close() {
            waitingForGoogle = false;
            if (button != null) { button.listening = false; button.invalidate(); }
            if (large != null) { large.listening = false; large.invalidate(); }
            if (dialog != null) {
                Dialog local = dialog;
                dialog = null;
                local.setOnDismissListener(null);
                local.dismiss();
            }
            status = null;
            large = null;
        }

        /**
         * Leaving the screen ends the session unless the pause came from the recognizer launch.
         * Destruction always ends it.
         */
        @Override public void onPause() { super.onPause(); if (!waitingForGoogle) close(); }
        @Override public void onDestroy() { close(); super.onDestroy(); }
    }

    /**
     * Microphone icon drawn entirely in code, at least 44 dp square. listening and level are set
     * from outside and read on every frame.
     */
    private static final class Mic extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean listening;
        float level;

        Mic(Context context) {
            super(context);
            setMinimumWidth(dp(context, 44));
            setMinimumHeight(dp(context, 44));
        }

        @Override
        protected void onFocusChanged(boolean gainFocus, int direction, Rect rect) {
            super.onFocusChanged(gainFocus, direction, rect);
            // Redraws on focus changes so the ring and gradient appear or disappear at once.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float size = Math.min(getWidth(), getHeight());
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            // One animation cycle lasts 1050 ms and gives a double pulse. phase rises 0→1 over
            // 0–150 ms, falls to 0 by 260 ms, rests until 340 ms, rises to 0.72 by 450 ms, falls
            // back by 590 ms and rests until the cycle ends. At 395 ms it is (55/110)×0.72 = 0.36.
            long time = SystemClock.uptimeMillis() % 1050L;
            float phase = time < 150L ? time / 150f
                    : time < 260L ? 1f - ((time - 150f) / 110f)
                    : time < 340L ? 0f
                    : time < 450L ? ((time - 340f) / 110f) * 0.72f
                    : time < 590L ? (1f - ((time - 450f) / 140f)) * 0.72f
                    : 0f;
            // An idle, unfocused icon is drawn at rest.
            if (!listening && !hasFocus()) phase = 0f;
            // With level 0 the ring radius ranges from 0.35 to 0.46 of the shorter side; at 100 px
            // and phase 1 it is 46 px.
            float radius = size * (0.35f + phase * 0.11f + level * 0.02f);
            // The gradient is rebuilt every frame because it spans the current ring, whose radius
            // changes.
            paint.setShader(new LinearGradient(centerX - radius, centerY - radius,
                    centerX + radius, centerY + radius, COLORS, null, Shader.TileMode.CLAMP));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.035f);
            if (listening || hasFocus()) {
                // Ring alpha follows the pulse, from 150 at rest to 255 at its peak.
                paint.setAlpha(150 + (int) (105f * phase));
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.FILL);
            // When idle the microphone is plain white. When active or focused it keeps the
            // gradient shader set above.
            if (!listening && !hasFocus()) {
                paint.setShader(null);
                paint.setColor(Color.WHITE);
            }
            // All shapes scale with the shorter side: a rounded capsule above the center, a lower
            // half arc around it, a stand and a base line.
            RectF body = new RectF(centerX - size * 0.075f, centerY - size * 0.21f,
                    centerX + size * 0.075f, centerY + size * 0.065f);
            float bodyRadius = size * 0.08f;
            canvas.drawRoundRect(body, bodyRadius, bodyRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size * 0.038f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            RectF arc = new RectF(centerX - size * 0.14f, centerY - size * 0.15f,
                    centerX + size * 0.14f, centerY + size * 0.15f);
            // Sweeping 180 degrees from angle 0 draws the lower half of the oval, which forms the
            // cup under the capsule.
            canvas.drawArc(arc, 0f, 180f, false, paint);
            canvas.drawLine(centerX, centerY + size * 0.15f, centerX,
                    centerY + size * 0.25f, paint);
            canvas.drawLine(centerX - size * 0.08f, centerY + size * 0.25f,
                    centerX + size * 0.08f, centerY + size * 0.25f, paint);
            paint.setShader(null);
            // Keeps redrawing about every 32 ms while it is active and attached; once neither
            // holds, no further frame is scheduled.
            if ((listening || hasFocus()) && isAttachedToWindow()) postInvalidateDelayed(32L);
        }
    }

    /**
     * TAG on the input marks it as already wrapped, and on the microphone it points back to the
     * input. TAG + 1 on the input points to its microphone.
     */
    private static final int TAG = 0x7E000541;
    private static final int[] COLORS = {0xFF7926D3, 0xFFDC192B};

    /**
     * Runs after a post so the inflated children exist. Takes the first input found depth-first
     * and does nothing when that input is already wrapped, has no ViewGroup parent or has no
     * activity behind its context.
     */
    public static void attach(View root) {
        root.post(() -> {
            EditText found = findInput(root);
            if (found == null || found.getTag(TAG) != null
                    || !(found.getParent() instanceof ViewGroup)) return;
            Activity activity = activity(root.getContext());
            if (activity == null) return;
            // The live-search panel is told apart by its class name, and this flag becomes the TV
            // mode passed to open.
            boolean liveSearch = root.getClass().getName().contains("SearchLiveRootView");
            ViewGroup parent = (ViewGroup) found.getParent();
            int index = parent.indexOfChild(found);
            ViewGroup.LayoutParams input = found.getLayoutParams();
            LinearLayout row = new LinearLayout(root.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            found.setTag(TAG, Boolean.TRUE);
            found.setTextColor(Color.WHITE);
            // The input is moved into a horizontal row at its old index, and the row inherits the
            // input's old layout params. The input fills the remaining width and the microphone
            // takes a fixed 44 dp square.
            parent.removeView(found);
            parent.addView(row, index, input);
            row.addView(found, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            Mic mic = new Mic(root.getContext());
            // The microphone needs a generated id so the input can name it as its right focus
            // target.
            mic.setId(View.generateViewId());
            mic.setContentDescription("Buscar por voz");
            mic.setTag(TAG, found);
            found.setTag(TAG + 1, mic);
            mic.setFocusable(true);
            mic.setClickable(true);
            int size = dp(root.getContext(), 44);
            row.addView(mic, new LinearLayout.LayoutParams(size, size));
            mic.setOnClickListener(v -> open(activity, found, mic, liveSearch));
            found.setNextFocusRightId(mic.getId());
            mic.setNextFocusLeftId(found.getId());
            // When the panel has a view with this resource name, pressing up from it lands on the
            // microphone.
            View nativeSearchButton = root.findViewById(root.getResources().getIdentifier(
                    "mBtKeySearch", "id", root.getContext().getPackageName()));
            if (nativeSearchButton != null) nativeSearchButton.setNextFocusUpId(mic.getId());
            // Only general search moves focus to the microphone right away.
            if (!liveSearch) mic.requestFocus();
        });
    }

    /** General search enters through the microphone when its panel opens. */
    public static void focusMicrophone(View root) {
        // Works only after attach has tagged the input, and is skipped while the panel is not
        // shown.
        root.post(() -> {
            EditText field = findInput(root);
            Object tag = field == null ? null : field.getTag(TAG + 1);
            if (!(tag instanceof Mic) || !root.isShown()) return;
            ((Mic) tag).requestFocus();
            Log.i("WiwyVoice", "General search initial focus=mic");
        });
    }

    /**
     * Pre-order depth-first search that returns the first input met, or null when there is none.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText result = findInput(group.getChildAt(i));
                if (result != null) return result;
            }
        }
        return null;
    }

    /**
     * Unwraps context wrappers until an Activity is found. A wrapper whose base is itself stops
     * the loop, and a context that is not a wrapper gives null.
     */
    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            Context next = ((ContextWrapper) context).getBaseContext();
            if (next == context) return null;
            context = next;
        }
        return null;
    }

    /**
     * Reuses the fragment stored under its tag or adds a new one. executePendingTransactions
     * attaches a new fragment at once, so begin sees a non-null activity. A null field selects
     * shortcut mode.
     */
    private static void open(Activity activity, EditText field, Mic button, boolean tv) {
        try {
            Log.i("WiwyVoice", "Opening voice search, shortcut=" + (field == null));
            VoiceFragment fragment = (VoiceFragment) activity.getFragmentManager()
                    .findFragmentByTag("wiwy.voice.search");
            if (fragment == null) {
                fragment = new VoiceFragment();
                activity.getFragmentManager().beginTransaction()
                        .add(fragment, "wiwy.voice.search").commit();
                activity.getFragmentManager().executePendingTransactions();
            }
            fragment.begin(field, button, tv);
        } catch (Exception failure) {
            Log.e("WiwyVoice", "Unable to open voice", failure);
            Toast.makeText(activity, "No se pudo iniciar el micrófono",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /** Moves focus between the search input and its microphone with the remote's arrow keys. */
    public static boolean keyboardKey(View root, KeyEvent event) {
        // Returns true when the key was consumed here; otherwise the caller should handle it
        // normally.
        View focused = root.findFocus();
        if (focused == null) return false;
        int key = event.getKeyCode();
        if (focused instanceof Mic) {
            // Center or Enter on the microphone is consumed on both down and up, but clicks only
            // on an uncancelled up, so one press gives one click.
            if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    focused.performClick();
                }
                return true;
            }
            // Left on the microphone moves focus back to its input on key down and consumes the up
            // as well.
            if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Object input = focused.getTag(TAG);
                    if (input instanceof View) ((View) input).requestFocus();
                }
                return true;
            }
        }
        Object microphone = focused.getTag(TAG + 1);
        // Right from a wrapped input moves to its microphone, found through the TAG + 1 link.
        if (microphone instanceof Mic && key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) ((Mic) microphone).requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Shortcut state is static and shared by every activity. firstOk holds the event time of a
     * pending first OK, or 0 when none is pending.
     */
    private static final android.os.Handler SHORTCUT_MAIN =
            new android.os.Handler(android.os.Looper.getMainLooper());
    private static long firstOk;
    /**
     * Set when a down is consumed, so the matching up and any repeats are consumed too.
     */
    private static boolean consumeUp;
    private static boolean replaying;
    private static WeakReference<Activity> pendingActivity = new WeakReference<>(null);

    /**
     * Runs 450 ms after a lone OK and replays a center down and up to the activity, so native
     * handling still sees the press. firstOk is always cleared, and nothing is replayed if the
     * activity is gone, finishing or unfocused.
     */
    private static final Runnable singleOk = () -> {
        Activity activity = pendingActivity.get();
        firstOk = 0L;
        if (activity == null || activity.isFinishing() || !activity.hasWindowFocus()) return;
        replaying = true;
        try {
            long time = android.os.SystemClock.uptimeMillis();
            activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
            activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        } finally {
            replaying = false;
        }
    };

    /** A single OK is replayed to the activity; OK twice within 450 ms opens voice search. */
    public static boolean shortcut(Activity activity, KeyEvent event) {
        // Keys replayed by singleOk pass through untouched.
        if (replaying) return false;
        // Any other key cancels a pending replay and resets the timer, so that first OK is not
        // delivered.
        int key = event.getKeyCode();
        if (key != KeyEvent.KEYCODE_DPAD_CENTER && key != KeyEvent.KEYCODE_ENTER) {
            SHORTCUT_MAIN.removeCallbacks(singleOk);
            firstOk = 0L;
            return false;
        }
        // Swallows the up that belongs to a down consumed here.
        if (event.getAction() == KeyEvent.ACTION_UP && consumeUp) {
            consumeUp = false;
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        // Repeats follow whatever happened to the initial down.
        if (event.getRepeatCount() > 0) return consumeUp;
        // Example: a first OK at 1000 ms and a second at 1400 ms are 400 ms apart, which is within
        // 450 ms on the same activity, so the replay is cancelled and TV voice search opens in
        // shortcut mode. A second OK at 1500 ms arrives after the replay has already cleared
        // firstOk, so it starts a new first press.
        if (firstOk != 0L && pendingActivity.get() == activity
                && event.getEventTime() - firstOk <= 450L) {
            SHORTCUT_MAIN.removeCallbacks(singleOk);
            firstOk = 0L;
            consumeUp = true;
            open(activity, null, null, true);
            return true;
        }
        // Preserve the native remote contract while TV controls/menu are open.
        if (!cleanTv(activity)) {
            Log.d("WiwyVoice", "OK shortcut excluded: TV controls or menu visible");
            return false;
        }
        // Records this press as the first OK, consumes it and schedules the replay.
        firstOk = event.getEventTime();
        pendingActivity = new WeakReference<>(activity);
        consumeUp = true;
        SHORTCUT_MAIN.postDelayed(singleOk, 450L);
        return true;
    }

    /**
     * Reads field "O" of the activity and then "A0" of that value, and passes the result to
     * LastChannelKey.ready. A missing field, any exception or a non-TRUE result gives false, which
     * turns off the shortcut.
     */
    private static boolean cleanTv(Activity activity) {
        try {
            Object controller = fieldValue(fieldValue(activity, "O"), "A0");
            if (controller == null) return false;
            Class<?> lastChannel = Class.forName("app.elvolia.LastChannelKey");
            java.lang.reflect.Method ready = lastChannel.getDeclaredMethod("ready", Object.class);
            ready.setAccessible(true);
            return Boolean.TRUE.equals(ready.invoke(null, controller));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Searches declared fields from the object's class up through its superclasses, so inherited
     * private fields are found. A null object throws from getClass, and callers' catch blocks
     * handle that.
     */
    private static Object fieldValue(Object object, String name) throws Exception {
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ex) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static String primaryResult(ArrayList<String> results) {
        return results == null || results.isEmpty() || results.get(0) == null
                ? "" : results.get(0).trim();
    }

    /**
     * Converts dp to pixels and rounds; at density 2.0, 44 dp gives 88 px.
     */
    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Like fieldValue, but for methods. Looks up the exact parameter types in each class up the
     * hierarchy and invokes the first match.
     */
    private static Object invoke(Object object, String name, Class<?>[] parameterTypes,
                                 Object... arguments) throws Exception {
        Class<?> type = object.getClass();
        while (type != null) {
            try {
                java.lang.reflect.Method method = type.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method.invoke(object, arguments);
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns the first non-null static field of class c8.f whose type is that class or a
     * subclass. It throws when none is set, which callers turn into a failure toast.
     */
    private static Object catalog() throws Exception {
        Class<?> catalogClass = Class.forName("c8.f");
        for (java.lang.reflect.Field field : catalogClass.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                    && catalogClass.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                Object value = field.get(null);
                if (value != null) return value;
            }
        }
        throw new IllegalStateException("TV catalog singleton unavailable");
    }

    /**
     * An empty list is treated as not ready and throws. The copy keeps iteration independent of
     * later changes to the catalog's own list.
     */
    private static List<?> allChannels() throws Exception {
        Object value = invoke(catalog(), "i", new Class[0]);
        if (!(value instanceof List) || ((List<?>) value).isEmpty()) {
            // An empty list means the catalog has not been loaded yet.
            throw new IllegalStateException("Native complete TV catalog not ready");
        }
        return new ArrayList<>((List<?>) value);
    }

    /**
     * Two numbering schemes. When "s" returns TRUE, the number is the leading integer of
     * getFixedChannelNumber, so " 105 HD" gives 105 while "HD 5" or "105HD" give null. Otherwise
     * the number is the 1-based position, so index 0 gives 1.
     */
    private static Integer visibleNumber(Object catalogObject, Object channel, int index)
            throws Exception {
        if (Boolean.TRUE.equals(invoke(catalogObject, "s", new Class[0]))) {
            Object value = channel.getClass().getMethod("getFixedChannelNumber").invoke(channel);
            if (value == null) return null;
            java.util.regex.Matcher matcher =
                    java.util.regex.Pattern.compile("^\\s*(\\d+)\\b").matcher((String) value);
            return matcher.find() ? Integer.parseInt(matcher.group(1)) : null;
        }
        return index + 1;
    }

    /**
     * Maps channel code to visible number and omits channels without a code or number. With
     * duplicate codes, the later channel wins.
     */
    private static Map<String, Integer> visibleNumbers() throws Exception {
        Object catalog = catalog();
        List<?> channels = allChannels();
        HashMap<String, Integer> numbers = new HashMap<>();
        for (int i = 0; i < channels.size(); i++) {
            Object channel = channels.get(i);
            Object code = channel.getClass().getMethod("getChannelCode").invoke(channel);
            Integer number = visibleNumber(catalog, channel, i);
            if (code != null && number != null) numbers.put((String) code, number);
        }
        return numbers;
    }

    /**
     * Lowercases, strips accents and removes everything but letters and digits, so "Fox Sports 2"
     * becomes "foxsports2".
     */
    private static String normalized(String value) {
        return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "");
    }

    /** Selects the channel through the native catalog by its index in Todos. */
    private static void selectChannel(Activity activity, Object channel) {
        try {
            // Each reflective step throws on a missing member, and the catch below turns any such
            // failure into a toast.
            Object controller = fieldValue(fieldValue(activity, "O"), "A0");
            Class<?> lastChannel = Class.forName("app.elvolia.LastChannelKey");
            java.lang.reflect.Method catalogMethod = lastChannel.getDeclaredMethod("catalog", Object.class);
            catalogMethod.setAccessible(true);
            Object categories = catalogMethod.invoke(null, controller);
            // Select from the complete Todos catalog, and attribute the
            // selection to that visible catalog index.
            java.util.ArrayList<Object> todos = new java.util.ArrayList<>(allChannels());
            Object selectedCode = channel.getClass().getMethod("getChannelCode").invoke(channel);
            int channelIndex = -1;
            for (int i = 0; i < todos.size(); i++) {
                if (selectedCode.equals(todos.get(i).getClass().getMethod("getChannelCode")
                        .invoke(todos.get(i)))) {
                    channelIndex = i;
                    break;
                }
            }
            // Selection fails when the chosen channel's code is not in the full list.
            if (channelIndex < 0) throw new IllegalStateException("Channel missing from Todos");
            // These calls are made in this order, and the channel's position in the full list is
            // passed to e0.
            invoke(categories, "M", new Class[0]);
            invoke(categories, "f0", new Class[]{List.class}, todos);
            invoke(categories, "e0", new Class[]{int.class}, channelIndex);
            invoke(categories, "d0", new Class[]{channel.getClass()}, (Object) null);
            Object current = invoke(categories, "w", new Class[0]);
            Object currentCode = current.getClass().getMethod("getChannelCode").invoke(current);
            // Reads back the current channel and compares codes, so the controller calls below run
            // only when the selection landed on the requested channel.
            if (!selectedCode.equals(currentCode)) {
                throw new IllegalStateException("Native selection mismatch");
            }
            invoke(controller, "Nb", new Class[0]);
            invoke(controller, "ua", new Class[0]);
            Log.i("WiwyVoice", "Selected channel by Todos number");
        } catch (Exception e) {
            Log.e("WiwyVoice", "Native channel selection failed", e);
            Toast.makeText(activity, "No se pudo abrir ese canal", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Digits-only queries are matched exactly against visible numbers. Other text is matched as a
     * substring of normalized names, so "ESPN 2" (needle "espn2") matches a channel named "ESPN 2
     * HD".
     */
    private static void tune(Activity activity, String query) {
        try {
            String needle = normalized(query);
            ArrayList<Object> matches = new ArrayList<>();
            boolean exactNumber = query.matches("[0-9]+");
            int wantedNumber = -1;
            if (exactNumber) {
                // A digit string too long for int, such as "99999999999", is reported as a missing
                // channel.
                try { wantedNumber = Integer.parseInt(query); }
                catch (NumberFormatException tooLong) {
                    Toast.makeText(activity, "Canal inexistente", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Object catalog = catalog();
            List<?> channels = allChannels();
            for (int i = 0; i < channels.size(); i++) {
                Object channel = channels.get(i);
                Object value = channel.getClass().getMethod("getName").invoke(channel);
                Integer number = visibleNumber(catalog, channel, i);
                boolean match = exactNumber ? number != null && number == wantedNumber
                        : normalized((String) value).contains(needle);
                if (match) matches.add(channel);
            }
            if (matches.isEmpty()) {
                // On a missed number, logs how many rows carry a number and which numbering scheme
                // is active, to help diagnose lookups.
                if (exactNumber) {
                    int totalRows = 0;
                    int numberedRows = 0;
                    for (int i = 0; i < channels.size(); i++) {
                        totalRows++;
                        if (visibleNumber(catalog, channels.get(i), i) != null) numberedRows++;
                    }
                    Log.w("WiwyVoice", "TV number lookup missed; size=" + totalRows
                            + ", numbered=" + numberedRows
                            + ", fixed=" + Boolean.TRUE.equals(invoke(catalog, "s", new Class[0])));
                }
                Toast.makeText(activity, "Canal inexistente", Toast.LENGTH_LONG).show();
                return;
            }
            // A number must match exactly one channel; two channels sharing it produce a duplicate
            // toast and no selection.
            if (exactNumber) {
                if (matches.size() == 1) selectChannel(activity, matches.get(0));
                else Toast.makeText(activity, "Número duplicado en Todos", Toast.LENGTH_LONG).show();
                return;
            }
            showChoices(activity, query, matches);
        } catch (Exception e) {
            Log.e("WiwyVoice", "TV number lookup failed", e);
            Toast.makeText(activity, "No se pudo buscar el canal", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a rounded dark dialog that lists matching channels as "number  name", with the
     * visible numbers taken from one visibleNumbers pass.
     */
    private static void showChoices(Activity activity, String query, ArrayList<Object> matches)
            throws Exception {
        Dialog choices = new Dialog(activity);
        choices.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(dp(activity, 18), dp(activity, 12), dp(activity, 18), dp(activity, 12));
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(0xE6201929);
        background.setCornerRadius(dp(activity, 14));
        content.setBackground(background);
        TextView title = new TextView(activity);
        title.setText("Canales: " + query);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20f);
        content.addView(title);
        ArrayList<String> labels = new ArrayList<>();
        Map<String, Integer> visibleNumbers = visibleNumbers();
        for (Object channel : matches) {
            Object code = channel.getClass().getMethod("getChannelCode").invoke(channel);
            Object name = channel.getClass().getMethod("getName").invoke(channel);
            labels.add(visibleNumbers.get(code) + "  " + name);
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, labels) {
            @Override public View getView(int position, View view, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, view, parent);
                row.setTextColor(Color.WHITE);
                row.setTextSize(18f);
                return row;
            }
        });
        GradientDrawable selected = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, COLORS);
        selected.setCornerRadius(dp(activity, 8));
        list.setSelector(selected);
        content.addView(list, new LinearLayout.LayoutParams(-1,
                dp(activity, Math.min(300, matches.size() * 50))));
        // Choosing a row closes the dialog and selects that channel.
        list.setOnItemClickListener((unused, view, position, id) -> {
            choices.dismiss();
            selectChannel(activity, matches.get(position));
        });
        choices.setContentView(content);
        choices.show();
        // A transparent window background lets the rounded content background show, and the width
        // is fixed at 560 dp.
        choices.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        choices.getWindow().setLayout(dp(activity, 560),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        list.requestFocus();
    }

    /**
     * Turns a spoken TV query into a channel number. Accents and punctuation
     * are stripped and leading filler words dropped. Digits are joined, two or
     * more single-digit words are read digit by digit, and other Spanish
     * number words (including ordinals and "mil") are summed. Anything that
     * is not a number phrase falls back to {@link #channelAlias(String)}.
     */
    static String tvQuery(String recognizedText) {
        // Example: "Canal, número 1 0 5" becomes "canal numero 1 0 5", loses its leading filler
        // and becomes "1 0 5", which returns "105".
        String spoken = java.text.Normalizer.normalize(recognizedText.toLowerCase(Locale.ROOT),
                        java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replaceAll("[^a-z0-9\\s]", " ")
                .replaceAll("\\s+", " ")
                .trim()
                // Drop leading filler words such as "canal" or "pon".
                .replaceFirst("^(?:(?:canal|numero|el|la|al|a|busca|buscar|pon|abre|"
                        + "cambia|sintoniza|quiero|por favor)\\s+)+", "")
                .trim();
        if (spoken.matches("[0-9 ]+")) return spoken.replace(" ", "");

        String[] base = {"cero", "uno", "dos", "tres", "cuatro", "cinco", "seis",
                "siete", "ocho", "nueve", "diez", "once", "doce", "trece", "catorce",
                "quince", "dieciseis", "diecisiete", "dieciocho", "diecinueve"};
        HashMap<String, Integer> values = new HashMap<>();
        for (int i = 0; i < base.length; i++) values.put(base[i], i);
        String[] digits = {"cero", "uno", "dos", "tres", "cuatro", "cinco",
                "seis", "siete", "ocho", "nueve"};
        String[] words = spoken.split("\\s+");
        // Digit-by-digit reading needs at least two words that are all digit words: "uno cero
        // cinco" gives "105" and "cero siete" gives "07". A single "cinco" goes on to the summing
        // step instead.
        boolean hasFilterTail = words.length > 1;
        StringBuilder digitNumber = new StringBuilder();
        for (String word : words) {
            int digit = -1;
            for (int i = 0; i < digits.length; i++) {
                if (digits[i].equals(word)) { digit = i; break; }
            }
            if (digit < 0) { hasFilterTail = false; break; }
            digitNumber.append(digit);
        }
        // Two or more single-digit words are spelled out digit by digit,
        // which keeps leading zeros.
        if (hasFilterTail) return digitNumber.toString();

        // The single-digit parse is done, so the map can now be widened with tens, hundreds and
        // ordinals for summing.
        values.put("un", 1);
        values.put("veinte", 20);
        values.put("treinta", 30);
        values.put("cuarenta", 40);
        values.put("cincuenta", 50);
        values.put("sesenta", 60);
        values.put("setenta", 70);
        values.put("ochenta", 80);
        values.put("noventa", 90);
        values.put("cien", 100);
        values.put("ciento", 100);
        values.put("doscientos", 200);
        values.put("trescientos", 300);
        values.put("cuatrocientos", 400);
        values.put("quinientos", 500);
        values.put("seiscientos", 600);
        values.put("setecientos", 700);
        values.put("ochocientos", 800);
        values.put("novecientos", 900);
        // Ordinals count as their cardinal values.
        values.put("primero", 1);
        values.put("primer", 1);
        values.put("segundo", 2);
        values.put("tercero", 3);
        values.put("tercer", 3);
        values.put("cuarto", 4);
        values.put("quinto", 5);
        values.put("sexto", 6);
        values.put("septimo", 7);
        values.put("octavo", 8);
        values.put("noveno", 9);
        values.put("decimo", 10);

        // Summing: "treinta y dos" skips "y" and gives 32. "dos mil tres" moves 2 into thousands
        // at "mil" and then adds 3, giving 2003. A bare "mil" counts as 1000.
        int thousands = 0;
        int current = 0;
        boolean numeric = false;
        for (String word : spoken.split("\\s+")) {
            if (word.equals("y")) continue;
            if (word.equals("mil")) {
                if (current == 0) current = 1;
                thousands += current * 1000;
                current = 0;
                numeric = true;
                continue;
            }
            Integer value = values.get(word);
            // Compound twenties are split, so "veintidos" gives 20 + 2 = 22. Accents were stripped
            // earlier, so "veintidós" arrives in this form.
            if (value == null && word.startsWith("veinti")) {
                Integer ones = values.get(word.substring("veinti".length()));
                if (ones != null) value = 20 + ones;
            }
            // One unknown word sends the whole phrase to the alias path; "canal fox" stops at
            // "fox" and returns channelAlias of the original text.
            if (value == null) {
                // Not a number phrase: keep the recognized text, resolving
                // only the broadcaster alias.
                return channelAlias(recognizedText);
            }
            current += value;
            numeric = true;
        }
        // numeric stays false only when every word was "y", and the original text is then returned
        // unchanged.
        return numeric ? Integer.toString(thousands + current) : recognizedText;
    }

    /**
     * Maps spoken spellings of ESPN, optionally followed by a number word
     * from uno to nueve, to the catalog name. Any other text is returned
     * unchanged.
     */
    private static String channelAlias(String recognizedText) {
        // Strips accents and at most one leading "canal", "busca" or "buscar" before matching.
        String value = java.text.Normalizer.normalize(
                recognizedText.toLowerCase(Locale.ROOT), java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .trim()
                .replaceFirst("^(?:canal|busca|buscar)\\s+", "");
        // Accepts spaced, dotted or spoken spellings such as "e s p n", "es pi en" or "espien".
        // The lookahead requires the end of the text or a non-letter next, so a longer word that
        // starts with these letters is left alone.
        value = value.replaceFirst("^(?:e[ .-]*s[ .-]*p[ .-]*n|e[ .-]+se[ .-]+pe[ .-]+ene|"
                + "[ey]?[ .-]*es[ .-]*pi[ .-]*(?:en|ene)|espien|espn)"
                + "(?=$|[^a-z])", "ESPN");
        // Any text without the alias comes back exactly as recognized, with its original case and
        // accents.
        if (!value.startsWith("ESPN")) return recognizedText;
        value = value.substring("ESPN".length()).trim();
        String[] words = {"uno", "dos", "tres", "cuatro", "cinco", "seis", "siete", "ocho", "nueve"};
        for (int i = 0; i < words.length; i++) {
            // "e s p n dos" becomes "ESPN 2". Other tails are kept as they are, so "espn 10"
            // becomes "ESPN 10".
            if (value.equals(words[i])) return "ESPN " + (i + 1);
        }
        return value.isEmpty() ? "ESPN" : "ESPN " + value;
    }

    /** Visible channel numbers cached for the last numeric general-search query. */
    private static String numberQuery = "";
    /**
     * Rebuilt only when a numeric query differs from the cached one, so a single catalog scan
     * serves every channel checked for the same query.
     */
    private static Map<String, Integer> generalNumbers = Collections.emptyMap();

    /**
     * Text that general search matches for a channel: its name, or the query
     * itself when a numeric query equals the channel's visible number.
     */
    public static String searchName(Object channel, String query) {
        try {
            if (query != null && query.matches("[0-9]+")) {
                Object code = channel.getClass().getMethod("getChannelCode").invoke(channel);
                if (!query.equals(numberQuery)) {
                    generalNumbers = visibleNumbers();
                    numberQuery = query;
                }
                Integer number = generalNumbers.get(code);
                return number != null && number.equals(Integer.parseInt(query)) ? query : "";
            }
            return (String) channel.getClass().getMethod("getName").invoke(channel);
        } catch (Exception ignored) {
            Log.w("WiwyVoice", "General channel number unavailable");
            return "";
        }
    }
}
