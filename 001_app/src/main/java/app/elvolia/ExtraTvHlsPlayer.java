/*
 * The player of the extra TV channels, owned by the host's live player. open takes a row's address:
 * placeholder addresses go to their resolver (JrFlix, Cristal, Tvlokura with Ltscores and Astra,
 * TvPlus, ESPN Deportes, EasyPlay), which works off the main thread and comes back through prepareHls or
 * prepareProgressive; any other address is prepared at once. The resolvers reach the fields and
 * methods below by name, so their names and types are part of that contract. Playback runs on the
 * Media3 ExoPlayer of RbPlaybackEngine's Media3 loader, its classes named through
 * RqTvPlusCatalog.media3TypeName; RQTVPLUS resolver streams are supervised
 * by RqTvPlusStartup. Every change to the player happens on the main thread.
 *
 * Its static part warms the start-up channel catalog: preloadCatalog loads the PrimeView catalog
 * once on a background thread (with PrimeViewCatalog.ENABLED off there is none to load, and the
 * catalog counts as ready at once), isStartupCatalogReady tells StartupLoading when it may release
 * its cover, and preloadStartupVideo, on the welcome and home screens, restarts a warmup that
 * cancelStartupPrebuffer stopped when the app left the foreground.
 */
package app.elvolia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExtraTvHlsPlayer {
    private static final String TAG = "WiwyExtraTv";
    private static final ExecutorService WORK = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "WiwyExtraTvResolve");
        thread.setDaemon(true);
        return thread;
    });

    private static final String STARTUP_TAG = "WiwyPrimeView";
    private static final ExecutorService STARTUP = Executors.newSingleThreadExecutor();
    private static PrimeViewClient client;
    private static Future<?> warmup;
    private static volatile boolean catalogReady;

    /** Starts the catalog load unless it is loaded or loading; a failed load is retried by the next call. */
    public static synchronized void preloadCatalog(Context context) {
        if (catalogReady || warmup != null && !warmup.isDone()) return;
        if (!PrimeViewCatalog.ENABLED) {
            catalogReady = true;
            return;
        }
        Context app = context.getApplicationContext();
        warmup = STARTUP.submit(() -> {
            try {
                PrimeViewClient current;
                synchronized (ExtraTvHlsPlayer.class) {
                    if (client == null) client = new PrimeViewClient(app);
                    current = client;
                }
                current.preloadCatalog();
                catalogReady = true;
            } catch (Exception error) {
                Log.w(STARTUP_TAG, "Startup catalog unavailable: " + error.getClass().getSimpleName());
            }
        });
    }

    public static boolean isStartupCatalogReady() {
        return catalogReady;
    }

    public static void preloadStartupVideo(Activity activity) {
        preloadCatalog(activity);
    }

    /** Stops a catalog load still running, so nothing is fetched while the app is in the background. */
    public static synchronized void cancelStartupPrebuffer() {
        if (warmup != null && warmup.cancel(true)) Log.i(STARTUP_TAG, "Startup prebuffer cancelled");
        warmup = null;
    }

    /** What the host's player hears: the stream handed to the engine, and a final failure. */
    public interface Events {
        void opening(String url, Map<String, String> headers);
        void failed(Throwable error);
    }

    private final Context context;
    private final Events events;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final AtomicInteger requestTicket = new AtomicInteger();
    private String url;
    private Map<String, String> headers = new HashMap<>();
    private boolean resolving;
    private Future<?> resolution;
    private boolean released;
    private boolean prepared;
    private boolean buffering;
    private WeakReference<Context> embedContext;
    private WebView embedResolver;
    private boolean espnChannel;
    private int espnRefreshes;
    private Object primeTrackSelector;
    private Surface surface;
    private ClassLoader engine;
    private Object exo;
    private RqTvPlusStartup rqTv;
    private EasyPlayClient easyPlay;
    private EasyPlayClient.Session easyPlaySession;

    public ExtraTvHlsPlayer(Context context, Events events) {
        this.context = context.getApplicationContext();
        this.events = events;
        embedContext = new WeakReference<>(context);
    }

    public void setSurface(Surface value) {
        surface = value;
        if (exo != null) call("setVideoSurface", new Class<?>[]{Surface.class}, new Object[]{value});
    }

    /** Plays a row's address, resolving placeholder addresses first. */
    public void open(String address, Map<String, String> requestHeaders) {
        requestTicket.incrementAndGet();
        stopWork();
        url = address;
        headers = requestHeaders == null ? new HashMap<>() : new HashMap<>(requestHeaders);
        prepared = false;
        buffering = true;
        resolving = false;
        espnRefreshes = 0;
        if (JrFlixPlayback.prepare(this)) return;
        if (CristalEspnChannels.resolveIfNeeded(this)) return;
        if (TvlokuraChannels.resolveIfNeeded(this)) return;
        TvPlusChannels.Entry tvPlus = TvPlusChannels.forUrl(address);
        if (tvPlus != null) {
            resolveTvPlus(tvPlus);
            return;
        }
        if (ExtraTvChannels.ESPN_DEPORTES_URL.equals(address)) {
            resolveEspnDeportes();
            return;
        }
        String easyPlayKey = EasyPlayClient.channelKey(address);
        if (!easyPlayKey.isEmpty()) {
            resolveEasyPlay(easyPlayKey);
            return;
        }
        android.net.Uri uri = android.net.Uri.parse(address);
        if (RqTvPlusCatalog.isResolverUrl(address)
                || RbPlaybackEngine.isHlsAddress(uri.getPath(), uri.getQuery())) {
            prepareHls(address, headers);
        } else {
            prepareProgressive(address, headers);
        }
    }

    public void release() {
        released = true;
        requestTicket.incrementAndGet();
        stopWork();
        releaseEngine();
    }

    private void resolveTvPlus(TvPlusChannels.Entry entry) {
        int ticket = requestTicket.get();
        String requested = url;
        resolving = true;
        resolution = WORK.submit(() -> {
            try {
                TvPlusResolver.Resolved resolved =
                        TvPlusResolver.resolve(entry.page, entry.options[0]);
                main.post(() -> {
                    if (!current(ticket, requested)) return;
                    resolving = false;
                    prepareHls(resolved.url, resolved.headers);
                });
            } catch (Exception failure) {
                main.post(() -> {
                    if (current(ticket, requested)) error(failure);
                });
            }
        });
    }

    /** ESPN Deportes HD: the first live source of the sports catalog, through its embed if any. */
    private void resolveEspnDeportes() {
        int ticket = requestTicket.get();
        String requested = url;
        resolving = true;
        resolution = WORK.submit(() -> {
            try {
                SportsEvent.Source source = EspnDeportesResolver.resolve();
                main.post(() -> {
                    if (!current(ticket, requested)) return;
                    if (source.wiwyTokenApi.isEmpty()) {
                        resolving = false;
                        prepareHls(source.url, EspnDeportesResolver.playbackHeaders(
                                null, null, null, source.headers));
                        return;
                    }
                    try {
                        embedResolver = WiwySportStreamResolver.openEmbed(context,
                                source.wiwyTokenApi, new WiwySportStreamResolver.Callback() {
                            @Override
                            public void resolved(String stream, Map<String, String> page) {
                                if (!current(ticket, requested)) return;
                                clearEmbed();
                                resolving = false;
                                prepareHls(stream, EspnDeportesResolver.playbackHeaders(
                                        page.get("Referer"), page.get("User-Agent"),
                                        android.webkit.CookieManager.getInstance().getCookie(stream),
                                        source.headers));
                            }

                            @Override
                            public void failed(String reason) {
                                if (!current(ticket, requested)) return;
                                clearEmbed();
                                error(new java.io.IOException(reason));
                            }
                        });
                    } catch (Exception failure) {
                        error(failure);
                    }
                });
            } catch (Exception failure) {
                main.post(() -> {
                    if (current(ticket, requested)) error(failure);
                });
            }
        });
    }

    private void resolveEasyPlay(String key) {
        int ticket = requestTicket.get();
        String requested = url;
        resolving = true;
        resolution = WORK.submit(() -> {
            try {
                if (easyPlay == null) easyPlay = new EasyPlayClient(context);
                EasyPlayClient.Session session = easyPlay.start(key);
                main.post(() -> {
                    if (!current(ticket, requested)) {
                        easyPlay.close(session);
                        return;
                    }
                    easyPlaySession = session;
                    resolving = false;
                    prepareHls(session.mediaUrl, session.headers());
                });
            } catch (Exception failure) {
                main.post(() -> {
                    if (current(ticket, requested)) error(failure);
                });
            }
        });
    }

    private boolean current(int ticket, String requested) {
        return !released && requestTicket.get() == ticket && requested.equals(url);
    }

    private void stopWork() {
        JrFlixPlayback.cancel(this);
        if (resolution != null) resolution.cancel(true);
        resolution = null;
        if (rqTv != null) rqTv.cancel();
        rqTv = null;
        clearEmbed();
        if (easyPlaySession != null && easyPlay != null) {
            EasyPlayClient.Session session = easyPlaySession;
            EasyPlayClient client = easyPlay;
            easyPlaySession = null;
            WORK.execute(() -> client.close(session));
        }
    }

    void prepareHls(String stream, Map<String, String> requestHeaders) {
        load(stream, requestHeaders, true);
    }

    void prepareProgressive(String stream, Map<String, String> requestHeaders) {
        load(stream, requestHeaders, false);
    }

    private void load(String stream, Map<String, String> requestHeaders, boolean hls) {
        headers = requestHeaders == null ? new HashMap<>() : new HashMap<>(requestHeaders);
        prepared = false;
        buffering = true;
        events.opening(stream, headers);
        if (rqTv != null) rqTv.cancel();
        rqTv = RqTvPlusCatalog.isResolverUrl(stream)
                ? new RqTvPlusStartup(this, stream, headers) : null;
        try {
            loadEngine(stream, headers, hls, surface);
        } catch (Exception failure) {
            reportError(unwrap(failure));
        }
    }

    private void loadEngine(String stream, Map<String, String> requestHeaders, boolean hls,
                            Surface output) throws Exception {
        if (exo == null) createEngine();
        TvlokuraChannels.configureVideoForChannel(this);
        Object http = type("upstream.DefaultHttpDataSource$Factory")
                .getConstructor().newInstance();
        invoke(http, "setDefaultRequestProperties", new Class<?>[]{Map.class}, requestHeaders);
        invoke(http, "setAllowCrossProtocolRedirects", new Class<?>[]{boolean.class}, true);
        if (rqTv != null) rqTv.observeTransfers(http);
        Class<?> dataSource = type("upstream.DataSource$Factory");
        Object factory = type(hls ? "source.hls.HlsMediaSource$Factory"
                : "source.ProgressiveMediaSource$Factory")
                .getConstructor(dataSource).newInstance(http);
        Class<?> itemType = type("MediaItem");
        Object item = itemType.getMethod("fromUri", String.class).invoke(null, stream);
        Object source = invoke(factory, "createMediaSource", new Class<?>[]{itemType}, item);
        Class<?> player = type("ExoPlayer");
        player.getMethod("setMediaSource", type("source.MediaSource"))
                .invoke(exo, source);
        if (output != null) player.getMethod("setVideoSurface", Surface.class).invoke(exo, output);
        player.getMethod("setPlayWhenReady", boolean.class).invoke(exo, true);
        player.getMethod("prepare").invoke(exo);
    }

    private void createEngine() throws Exception {
        engine = RbPlaybackEngine.media3EngineLoader(context);
        primeTrackSelector = type("trackselection.DefaultTrackSelector")
                .getConstructor(Context.class).newInstance(context);
        Object builder = type("ExoPlayer$Builder")
                .getConstructor(Context.class).newInstance(context);
        invoke(builder, "setLooper", new Class<?>[]{Looper.class}, Looper.getMainLooper());
        invoke(builder, "setTrackSelector", new Class<?>[]{
                type("trackselection.TrackSelector")}, primeTrackSelector);
        exo = invoke(builder, "build", new Class<?>[0]);
        Class<?> listenerType = type("Player$Listener");
        Object listener = Proxy.newProxyInstance(engine, new Class<?>[]{listenerType},
                (proxy, method, arguments) -> {
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == arguments[0];
                        case "toString": return "WiwyXuper extra TV listener";
                        case "onPlaybackStateChanged":
                            int state = (Integer) arguments[0];
                            buffering = state == 2;
                            prepared = state == 3;
                            return null;
                        case "onRenderedFirstFrame":
                            if (rqTv != null) rqTv.onFirstFrame();
                            return null;
                        case "onPlayerError":
                            error((Throwable) arguments[0]);
                            return null;
                        default: return null;
                    }
                });
        type("Player").getMethod("addListener", listenerType)
                .invoke(exo, listener);
    }

    private void releaseEngine() {
        if (exo != null) call("release", new Class<?>[0], new Object[0]);
        exo = null;
        primeTrackSelector = null;
    }

    /** A Media3 class of the engine, named as in ExoPlayer 2 below its root package. */
    private Class<?> type(String name) throws ClassNotFoundException {
        return engine.loadClass(RqTvPlusCatalog.media3TypeName(name));
    }

    /** Calls a method of the engine's player; failures are logged and give null. */
    private Object call(String name, Class<?>[] types, Object[] arguments) {
        if (exo == null) return null;
        try {
            return type("ExoPlayer").getMethod(name, types)
                    .invoke(exo, arguments);
        } catch (Exception failure) {
            Log.w(TAG, "Player " + name + " failed: " + unwrap(failure));
            return null;
        }
    }

    private static Object invoke(Object target, String name, Class<?>[] types, Object... values)
            throws Exception {
        Method method = target.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, values);
    }

    /** Removes the hidden embed page a resolver left behind. */
    private void clearEmbed() {
        WebView page = embedResolver;
        embedResolver = null;
        if (page == null) return;
        if (page.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) page.getParent()).removeView(page);
        }
        page.destroy();
    }

    /** A playback or resolution failure: the recoveries get their chance before the host. */
    private void error(Throwable failure) {
        if (released) return;
        if (rqTv != null && rqTv.onFailure(failure)) return;
        if (JrFlixPlayback.recover(this, failure)) return;
        if (AstraTvChannels.recoverAstraOnError(this)) return;
        reportError(failure);
    }

    /** A final failure of the current request, told to the host. */
    private void reportError(Throwable failure) {
        resolving = false;
        buffering = false;
        prepared = false;
        Log.w(TAG, "Extra TV playback failed: " + url, failure);
        events.failed(failure);
    }

    boolean rqTvIsCurrent(RqTvPlusStartup startup, String source) {
        return !released && rqTv == startup && source.equals(url);
    }

    Surface rqTvSurface() {
        return surface;
    }

    /** Reopens the same RQTVPLUS stream on a fresh engine, keeping the supervisor. */
    void rqTvRetry(String source, Map<String, String> requestHeaders, Surface output)
            throws Exception {
        releaseEngine();
        prepared = false;
        buffering = true;
        loadEngine(source, requestHeaders, true, output);
    }

    void rqTvFinish(Throwable failure) {
        rqTv = null;
        if (failure != null) reportError(failure);
    }

    private static Throwable unwrap(Throwable failure) {
        if (failure instanceof InvocationTargetException && failure.getCause() != null) {
            return failure.getCause();
        }
        return failure;
    }
}
