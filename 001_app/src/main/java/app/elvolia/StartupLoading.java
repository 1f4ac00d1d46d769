/*
 * Overlays the host's content with a black, touch-absorbing cover holding the intro animation and
 * a progress label. It then polls every 100 ms until a known list shows rows, ExtraTvHlsPlayer
 * reports its startup catalog ready and the buffer view is hidden. The cover is released by
 * whichever comes first: that readiness, the 20 second poll limit, the host stopping or being
 * destroyed, or StartupDeadline's separate timer. One IntroSequence is shared by all intro views
 * until a cover release retires it.
 */
package app.elvolia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Covers the host activity with a loading surface until its content is ready.
 */
public final class StartupLoading implements
        Application.ActivityLifecycleCallbacks,
        Runnable {
    private static final String TAG = "WiwyStartup";
    /**
     * Limit for WelcomeLogo, which removes itself when it fires.
     */
    private static final long MAX_WELCOME_LOGO_MS = 12_000L;
    /**
     * Poll limit measured from startedAt; it equals the delay StartupDeadline uses, so either path
     * may release first.
     */
    private static final long MAX_COVER_MS = 20_000L;
    private static IntroSequence sequence;
    private static final WeakHashMap<Activity, StartupLoading> ACTIVE = new WeakHashMap<>();

    private final Activity host;
    private final ViewGroup content;
    private final FrameLayout cover;
    private final IntroView logo;
    /**
     * Elapsed realtime is monotonic, so the timeout is unaffected by wall-clock changes.
     */
    private final long startedAt =
        android.os.SystemClock.elapsedRealtime();
    /**
     * Set once by remove, after which every later release or poll returns at once.
     */
    private boolean removed;
    /**
     * Keeps the readiness branch from starting a second completion.
     */
    private boolean completing;

    public static void beginWelcome(Activity activity) {
        PrivateIdentityStore.prepare(activity);
        GeeSportsEndpoint.prepare(activity, true);
        SportsStartup.start(activity);
        SportsBackgroundRefresh.start(activity);
        ExtraTvHlsPlayer.preloadCatalog(activity);
        MobileDisplay.install(activity);
        new WelcomeLogo(activity);
    }

    /**
     * Builds a new sequence on the application context when none exists or the last one was
     * released; otherwise every caller gets the same instance.
     */
    private static synchronized IntroSequence currentSequence(Context context) {
        if (sequence == null || sequence.released) {
            sequence = new IntroSequence(context.getApplicationContext());
        }
        return sequence;
    }

    public static void attach(Activity activity) {
        if (!ACTIVE.containsKey(activity)) ACTIVE.put(activity, new StartupLoading(activity));
        PrivateIdentityStore.prepare(activity);
        GeeSportsEndpoint.prepare(activity, false);
        MobileDisplay.install(activity);
        OtaUpdater.attach(activity);
        EventsNavigation.prepare(activity);
        ExtraTvHlsPlayer.preloadCatalog(activity);
        HomeSession.attach(activity);
        NativeSectionCache.attach(activity);
        TvSurfaceLayout.attach(activity);
        TvCategoryLabels.attach(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(
            Activity activity, Bundle outState) {}

    /**
     * These callbacks are registered on the whole application, so every activity reports here and
     * only the host is acted on.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == host) remove("stopped");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == host) remove("destroyed");
    }

    /** Forwards key input to the home session and the TV startup status. */
    public static boolean dispatch(Activity activity, KeyEvent event) {
        // HomeSession sees every key first; the returned flag comes only from TvStartupStatus.
        HomeSession.onInput(activity, event);
        return TvStartupStatus.dispatch(activity, event);
    }

    /**
     * Runs on the cover's handler, first 100 ms after construction, then reposting itself every
     * 100 ms while still waiting; a finishing or destroyed host ends it at once.
     */
    @Override
    public void run() {
        if (removed) return;
        if (host.isFinishing() || host.isDestroyed()) {
            remove("destroyed");
            return;
        }
        // Retry the catalog preload until it reports ready.
        if (!ExtraTvHlsPlayer.isStartupCatalogReady()) {
            ExtraTvHlsPlayer.preloadCatalog(host);
        }
        boolean contentReady = visibleRows("mRecommendRV")
            || visibleRows("mLvChannelList")
            || visibleRows("mListView");
        // All three conditions must hold in the same tick; otherwise the tick either times out or
        // reposts. Example: still not ready at 20,000 ms elapsed, the tick calls remove("timeout")
        // and polling stops.
        if (contentReady
                && ExtraTvHlsPlayer.isStartupCatalogReady()
                && startupPlayerSettled()) {
            if (!completing) {
                completing = true;
                // IntroView.complete runs the callback at once, so the cover is removed within
                // this tick.
                logo.complete(new Runnable() {
                    @Override public void run() { remove("content-ready"); }
                });
            }
        } else if (android.os.SystemClock.elapsedRealtime() - startedAt
                >= MAX_COVER_MS) {
            remove("timeout");
        } else {
            cover.postDelayed(this, 100L);
        }
    }

    /**
     * Resolves the id by name at run time, so a layout without that id counts as not ready. A list
     * passes only when it is shown, is a ViewGroup with children, covers at least 40 by 30 pixels
     * on screen and its adapter reports at least one item.
     */
    private boolean visibleRows(String identifierName) {
        int id = host.getResources().getIdentifier(
            identifierName, "id", host.getPackageName());
        if (id == 0) return false;
        View list = host.findViewById(id);
        if (list == null || !list.isShown()
                || !(list instanceof ViewGroup)
                || ((ViewGroup) list).getChildCount() == 0) {
            return false;
        }
        Rect bounds = new Rect();
        if (!list.getGlobalVisibleRect(bounds)
                || bounds.width() < 40 || bounds.height() < 30) {
            return false;
        }
        if (list instanceof AdapterView<?>) {
            Adapter adapter =
                ((AdapterView<?>) list).getAdapter();
            return adapter != null && adapter.getCount() > 0;
        }
        // Lists that are not AdapterViews, such as RecyclerView, are checked by reflection.
        try {
            // A missing method, a call that throws or a count that is not a Number all end in the
            // catch and read as not ready.
            Object adapter = list.getClass().getMethod("getAdapter").invoke(list);
            return adapter != null
                && ((Number) adapter.getClass()
                .getMethod("getItemCount").invoke(adapter)).intValue() > 0;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * No buffer id, no such view, or a hidden one all count as settled, so only a visible buffer
     * view holds the cover.
     */
    private boolean startupPlayerSettled() {
        int id = host.getResources().getIdentifier(
            "mBufferView", "id", host.getPackageName());
        if (id == 0) return true;
        View loader = host.findViewById(id);
        return loader == null || !loader.isShown();
    }

    /**
     * Runs once; later calls from the lifecycle, the poll, the completion callback or
     * StartupDeadline return at the first check. Releasing the intro makes the next
     * currentSequence call build a fresh sequence, and removing callbacks cancels any pending
     * poll.
     */
    private void remove(String reason) {
        if (removed) return;
        removed = true;
        logo.stop();
        logo.intro.release();
        cover.removeCallbacks(this);
        // The parent check skips removeView when the cover is no longer a child of content.
        if (cover.getParent() == content) content.removeView(cover);
        ACTIVE.remove(host);
        host.getApplication().unregisterActivityLifecycleCallbacks(this);
        Log.i(TAG, "cover released " + reason + " after "
            + (android.os.SystemClock.elapsedRealtime() - startedAt) + " ms");
    }

    /**
     * Builds and attaches the cover, registers for lifecycle events, schedules the first poll and
     * arms StartupDeadline, which later calls remove with reason deadline-20s.
     */
    private StartupLoading(Activity activity) {
        host = activity;
        content = activity.findViewById(android.R.id.content);
        cover = new FrameLayout(activity);
        cover.setBackgroundColor(0xff000000);
        // Being clickable makes the cover consume touches so views beneath get none. It is not
        // focusable, so it takes no key focus. The accessibility flag hides it and its children
        // from accessibility services.
        cover.setClickable(true);
        cover.setFocusable(false);
        cover.setImportantForAccessibility(
            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        logo = new IntroView(activity, currentSequence(activity));
        cover.addView(logo, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout status = new LinearLayout(activity);
        status.setOrientation(LinearLayout.VERTICAL);
        status.setGravity(Gravity.CENTER);
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels; at density 2.0 the progress bar is 60 px square, the
        // label margin 32 px and the bottom margin 96 px.
        int progressSize = Math.round(30f * density);
        status.addView(new ProgressBar(activity),
            new LinearLayout.LayoutParams(progressSize, progressSize));
        TextView label = new TextView(activity);
        label.setText("Realizando los últimos ajustes");
        label.setTextColor(0xffffffff);
        label.setTextSize(15);
        label.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams labelParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = Math.round(16f * density);
        status.addView(label, labelParams);
        FrameLayout.LayoutParams statusParams =
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        statusParams.bottomMargin = Math.round(48f * density);
        cover.addView(status, statusParams);

        // A high elevation keeps the cover above the other content views.
        content.addView(cover, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        cover.setElevation(2_000f * activity.getResources().getDisplayMetrics().density);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        Log.i(TAG, "cover attached");
        cover.postDelayed(this, 100L);
        // StartupDeadline finds this object's cover field and remove method by name, so renaming
        // either disables that timer, leaving only a log warning.
        StartupDeadline.arm(this);
    }

    /**
     * A logo-only overlay: the IntroView goes straight into content with no cover, is neither
     * clickable nor focusable, and is removed after 12 seconds or when its host stops or is
     * destroyed. Its remove does not release the intro sequence, so a later cover built through
     * currentSequence reuses the same scene.
     */
    private static final class WelcomeLogo implements
            Application.ActivityLifecycleCallbacks {
        final Activity host;
        final ViewGroup content;
        final IntroView logo;
        boolean removed;
        final Runnable timeout = new Runnable() {
            @Override public void run() { remove(); }
        };

        WelcomeLogo(Activity activity) {
            host = activity;
            content = activity.findViewById(android.R.id.content);
            logo = new IntroView(activity, currentSequence(activity));
            content.addView(logo, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
            logo.setClickable(false);
            logo.setFocusable(false);
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            logo.postDelayed(timeout, MAX_WELCOME_LOGO_MS);
            Log.i(TAG, "welcome intro attached");
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity == host) remove();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == host) remove();
        }

        private void remove() {
            if (removed) return;
            removed = true;
            logo.stop();
            logo.removeCallbacks(timeout);
            if (logo.getParent() == content) content.removeView(logo);
            host.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Pairs a scene with a released flag; release sets both, and currentSequence then builds a new
     * sequence on its next call.
     */
    private static final class IntroSequence {
        final LogoIntroView.Scene scene;
        boolean released;

        IntroSequence(Context context) {
            scene = new LogoIntroView.Scene(context);
        }

        boolean finished() {
            return scene.finished();
        }

        void release() {
            released = true;
            scene.released = true;
        }
    }

    private static final class IntroView extends LogoIntroView {
        final IntroSequence intro;

        IntroView(Context context, IntroSequence source) {
            super(context, source.scene);
            intro = source;
        }

        /**
         * Runs the callback immediately on the calling thread, whatever state the animation is in.
         */
        void complete(Runnable onFinished) {
            onFinished.run();
        }

        void stop() {
            stopAnimation();
        }

    }

}
