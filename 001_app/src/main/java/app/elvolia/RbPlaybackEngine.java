/*
 * Hosts an ExoPlayer whose classes are loaded at runtime from a dex bundled in the assets, so
 * every player call goes through reflection and every callback through a dynamic proxy.
 * engineLoader copies the asset into private storage once and caches one loader for the process,
 * and prewarm can trigger that early. The constructor builds the player, attaches a listener proxy
 * that forwards state, playing, error and video-size events to a Listener, and then checks the
 * library version. load builds an HTTP data source, picks an HLS or default media source,
 * optionally attaches a DRM session manager from drmProvider, and prepares playback. pause, play,
 * release and the getters swallow reflection failures.
 */
package app.elvolia;

import android.content.Context;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.util.Map;

public final class RbPlaybackEngine {
    /**
     * Shared by every instance and by prewarm; once set, the dex is neither copied nor loaded
     * again in this process.
     */
    private static volatile ClassLoader loader;
    /**
     * The same loader as the static one; every player type is resolved through it because the
     * app's own class loader cannot see them.
     */
    private final ClassLoader classes;
    /**
     * The built ExoPlayer, typed Object because its class exists only in the runtime loader.
     */
    private final Object player;
    /**
     * The Player interface class, used to look up the common player methods such as play, prepare
     * and seekTo.
     */
    private final Class<?> playerApi;
    /**
     * Context given to the data-source factory on each load; it starts as the constructor's
     * context and setContext can replace it.
     */
    private Context context;
    /**
     * Elapsed-realtime stamp taken at the start of each load, used to time the first rendered
     * frame.
     */
    private long loadStarted;

    public static void prewarm(Context context) {
        long started = android.os.SystemClock.elapsedRealtime();
        try {
            // Directories are resolved through the application context, and the loader created
            // here is cached for later constructors.
            ClassLoader classes = engineLoader(context.getApplicationContext());
            String[] classNames = {
                    "com.google.android.exoplayer2.ExoPlayer$Builder",
                    "com.google.android.exoplayer2.DefaultRenderersFactory",
                    "com.google.android.exoplayer2.trackselection.DefaultTrackSelector",
                    "com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory"
            };
            // With initialize false the classes are loaded from the dex without running their
            // static initializers, moving the loading cost ahead of the first player.
            for (String name : classNames) Class.forName(name, false, classes);
            Log.d("WiwyEvents", "Playback engine prewarmed ms=" + (
                    android.os.SystemClock.elapsedRealtime() - started));
        } catch (Exception unavailable) {
            Log.w("WiwyEvents", "Playback prewarm unavailable: " +
                    unavailable.getClass().getSimpleName());
        }
    }

    public RbPlaybackEngine(Context context, TextureView texture, Listener listener) throws Exception {
        this.context = context;
        // Framework classes such as Context, TextureView and Looper come from the boot loader, the
        // parent of the engine loader, so they match the player's own parameter types.
        classes = engineLoader(context);
        playerApi = type("Player");
        Object factory = type("DefaultRenderersFactory").getConstructor(Context.class)
                .newInstance(context);
        invoke(factory, "setExtensionRendererMode", new Class<?>[]{int.class}, 2);
        Object trackSelector = classes.loadClass(
                "com.google.android.exoplayer2.trackselection.DefaultTrackSelector")
                .getConstructor(Context.class).newInstance(context);
        Object loadBuilder = type("DefaultLoadControl$Builder").getConstructor().newInstance();
        // Buffer targets in ms: at least 30 s and at most 60 s buffered, 1.5 s needed to start and
        // 3 s after a rebuffer, with the time thresholds taking priority over the size limit.
        invoke(loadBuilder, "setPrioritizeTimeOverSizeThresholds",
                new Class<?>[]{boolean.class}, true);
        invoke(loadBuilder, "setBufferDurationsMs",
                new Class<?>[]{int.class, int.class, int.class, int.class},
                30000, 60000, 1500, 3000);
        Object loadControl = invoke(loadBuilder, "build", new Class<?>[0]);
        Class<?> builder = type("ExoPlayer$Builder");
        Class<?> rendererType = type("RenderersFactory");
        Object playerBuilder =
                builder.getConstructor(Context.class, rendererType)
                        .newInstance(context, factory);
        // Player callbacks, including the listener proxy below, run on the main thread, and calls
        // on the player are expected from that thread too.
        invoke(playerBuilder, "setLooper", new Class<?>[]{android.os.Looper.class},
                android.os.Looper.getMainLooper());
        invoke(playerBuilder, "setTrackSelector", new Class<?>[]{
                classes.loadClass("com.google.android.exoplayer2.trackselection.TrackSelector")},
                trackSelector);
        invoke(playerBuilder, "setLoadControl", new Class<?>[]{type("LoadControl")}, loadControl);
        player = invoke(playerBuilder, "build", new Class<?>[0]);
        type("ExoPlayer").getMethod("setVideoTextureView", TextureView.class).invoke(player, texture);
        Class<?> listenerType = type("Player$Listener");
        // Player$Listener exists only in the engine loader, so a dynamic proxy created in that
        // loader implements it.
        Object proxy = java.lang.reflect.Proxy.newProxyInstance(classes,
                new Class<?>[]{listenerType}, (instance, method, arguments) -> {
            // hashCode and equals are answered here because the player keeps and compares
            // listeners; returning null for an int or boolean result would throw.
            if (method.getName().equals("hashCode")) return System.identityHashCode(instance);
            if (method.getName().equals("equals")) return instance == arguments[0];
            if (method.getName().equals("toString")) return "WiwyXuper RBTV player listener";
            if (method.getName().equals("onPlaybackStateChanged")) {
                Log.i("WiwyEvents", "RBTV ExoPlayer state=" + arguments[0]);
                listener.state((Integer) arguments[0]);
            } else if (method.getName().equals("onIsPlayingChanged")) {
                listener.playing((Boolean) arguments[0]);
            } else if (method.getName().equals("onRenderedFirstFrame")) {
                Log.i("WiwyEvents", "First video frame ms=" +
                        (android.os.SystemClock.elapsedRealtime() - loadStarted));
            } else if (method.getName().equals("onPlayerError")) {
                Object error = arguments[0];
                RbPlaybackDiagnostics.log(error);
                // getErrorCodeName gives the symbolic name of the PlaybackException code, and that
                // name is what Listener.error receives.
                String type = (String) error.getClass().getMethod("getErrorCodeName").invoke(error);
                Log.w("WiwyEvents", "ExoPlayer 2.18.4: " + type);
                listener.error(type);
            } else if (method.getName().equals("onVideoSizeChanged")) {
                Object size = arguments[0];
                Class<?> sizeType = size.getClass();
                // VideoSize exposes public fields, so they are read by name through reflection.
                listener.videoSize(sizeType.getField("width").getInt(size),
                        sizeType.getField("height").getInt(size),
                        sizeType.getField("pixelWidthHeightRatio").getFloat(size));
            }
            // Every other callback is ignored; null is a valid result because the remaining
            // listener methods return void.
            return null;
        });
        playerApi.getMethod("addListener", listenerType).invoke(player, proxy);
        String version = (String) type("ExoPlayerLibraryInfo").getField("VERSION").get(null);
        // The constructor fails unless the loaded library reports exactly version 2.18.4.
        if (!"2.18.4".equals(version)) throw new IllegalStateException("Unexpected RBTV player version");
        Log.i("WiwyEvents", "Original RBTV playback engine loaded: ExoPlayer " + version);
    }

    /**
     * Receives the forwarded events on the main thread; state is the raw ExoPlayer playback-state
     * integer and code the error-code name.
     */
    public interface Listener {
        void state(int state);
        void playing(boolean playing);
        void error(String code);
        void videoSize(int width, int height, float pixelRatio);
    }

    private Class<?> type(String name) throws ClassNotFoundException {
        // Names are relative to the core package, e.g. "ExoPlayer$Builder" resolves to
        // com.google.android.exoplayer2.ExoPlayer$Builder; nested classes need the $ form.
        return classes.loadClass("com.google.android.exoplayer2." + name);
    }

    private static Object invoke(Object target, String name,
                                 Class<?>[] types, Object... values) throws Exception {
        // Only public methods of the target's runtime class are searched, so the types must match
        // the declaration exactly, e.g. int.class rather than Integer.class for an int parameter.
        java.lang.reflect.Method method = target.getClass().getMethod(name, types);
        // Needed when the runtime class is not public, where invoking even a public method through
        // it would otherwise be refused.
        method.setAccessible(true);
        return method.invoke(target, values);
    }

    // Copies the bundled player dex out of the assets once, then loads it in isolation from the app's classes.
    private static synchronized ClassLoader engineLoader(Context context) throws Exception {
        // Once set, the loader is returned for any context, so later callers share the files of
        // the first caller.
        if (loader != null) return loader;
        File directory = new File(context.getFilesDir(), "rbtv-player-2184");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new java.io.IOException("Player directory unavailable");
        int api = android.os.Build.VERSION.SDK_INT;
        // The cache file name and the asset below both come from PlaybackEnginePolicy, keyed by
        // the SDK level.
        File engine = new File(directory, PlaybackEnginePolicy.cache(api));
        // An existing file is taken as complete, because only a fully written copy is ever renamed
        // to this name; a copy interrupted mid-write stays under the .tmp name.
        if (!engine.isFile()) {
            File partial = new File(directory, PlaybackEnginePolicy.cache(api) + ".tmp");
            try (java.io.InputStream input = context.getAssets().open(PlaybackEnginePolicy.asset(api));
                 java.io.OutputStream output = new java.io.FileOutputStream(partial)) {
                byte[] buffer = new byte[32768];
                int read;
                while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
            }
            // The copy is made read-only before the rename because newer Android releases reject
            // writable dex files for dynamic loading.
            if (!partial.setReadOnly() || !partial.renameTo(engine))
                throw new java.io.IOException("Cannot prepare playback engine");
        }
        // Optimized code goes to the code cache directory and there is no native library path. The
        // parent is the boot loader, so only framework and core classes are shared, and the app's
        // own classes stay invisible to the engine.
        loader = new dalvik.system.DexClassLoader(engine.getAbsolutePath(),
                context.getCodeCacheDir().getAbsolutePath(), null,
                ClassLoader.getSystemClassLoader().getParent());
        return loader;
    }

    public void load(android.net.Uri uri, Map<String, String> headers, boolean start, long resume)
            throws Exception {
        // An empty license URL means load attaches no DRM.
        load(uri, headers, start, resume, "", 0);
    }

    private static volatile ClassLoader media3Loader;

    /**
     * Same copy-then-load scheme as engineLoader, but for a Media3 archive with fixed names,
     * cached in its own field.
     */
    public static synchronized ClassLoader media3EngineLoader(Context context) throws Exception {
        if (media3Loader != null) return media3Loader;
        File directory = new File(context.getFilesDir(), "rqtv-media3-141");
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new java.io.IOException("Media3 player directory unavailable");
        File engine = new File(directory, "media3-1.4.1.zip");
        if (!engine.isFile()) {
            File partial = new File(directory, "media3-1.4.1.zip.tmp");
            try (java.io.InputStream input = context.getAssets().open("rqtv-media3-1.4.1.zip");
                 java.io.OutputStream output = new java.io.FileOutputStream(partial)) {
                byte[] buffer = new byte[32768];
                for (int read; (read = input.read(buffer)) != -1; ) output.write(buffer, 0, read);
            }
            if (!partial.setReadOnly() || !partial.renameTo(engine))
                throw new java.io.IOException("Cannot prepare Media3 player");
        }
        media3Loader = new dalvik.system.DexClassLoader(engine.getAbsolutePath(),
                context.getCodeCacheDir().getAbsolutePath(), null,
                ClassLoader.getSystemClassLoader().getParent());
        String[] classes = {
                "androidx.media3.exoplayer.ExoPlayer$Builder",
                "androidx.media3.exoplayer.hls.HlsMediaSource$Factory",
                "androidx.media3.datasource.DefaultHttpDataSource$Factory"
        };
        // Loading these classes now makes a bad archive fail here rather than at first use; the
        // loader stays cached even if one of them throws.
        for (String name : classes) Class.forName(name, false, media3Loader);
        return media3Loader;
    }

    // HLS if the path mentions .m3u8 or a bare ".m3u8" query parameter is present.
    static boolean isHlsAddress(String path, String encodedQuery) {
        // Case is ignored, so a path like "/live/Index.M3U8" counts as HLS.
        if (path != null && path.toLowerCase(java.util.Locale.ROOT).contains(".m3u8")) return true;
        if (encodedQuery == null) return false;
        // Only a parameter that is exactly ".m3u8", in any case, counts: "a=1&.m3u8" is HLS, but
        // "format=.m3u8" is not.
        for (String parameter : encodedQuery.split("&"))
            if (".m3u8".equalsIgnoreCase(parameter)) return true;
        return false;
    }

    public void load(android.net.Uri uri, Map<String, String> headers, boolean start, long resume,
              String licenseUrl, int drmVariant) throws Exception {
        // Reset on every load, so the first-frame log measures from the latest load.
        loadStarted = android.os.SystemClock.elapsedRealtime();
        Class<?> source = classes.loadClass("com.google.android.exoplayer2.upstream.DataSource$Factory");
        Object httpFactory = classes.loadClass("com.google.android.exoplayer2.upstream.DefaultHttpDataSource$Factory").getConstructor().newInstance();
        // Headers go on every request, license requests included, because drmProvider receives
        // this same factory.
        invoke(httpFactory, "setDefaultRequestProperties", new Class<?>[]{Map.class}, headers);
        invoke(httpFactory, "setConnectTimeoutMs", new Class<?>[]{int.class}, 8000);
        invoke(httpFactory, "setReadTimeoutMs", new Class<?>[]{int.class}, 8000);
        // The redirect flag comes from the same map under the key allowCrossProtocolRedirects; any
        // value other than "true", or no entry, leaves redirects across protocols off.
        invoke(httpFactory, "setAllowCrossProtocolRedirects", new Class<?>[]{boolean.class},
                "true".equals(headers.get("allowCrossProtocolRedirects")));
        Class<?> defaultDataType = classes.loadClass("com.google.android.exoplayer2.upstream.DefaultDataSource$Factory");
        // DefaultDataSource wraps the HTTP factory so that non-HTTP URIs such as files can also be
        // read; it uses the context that setContext last set.
        Object dataFactory = defaultDataType.getConstructor(Context.class, source)
                .newInstance(textureContext(), httpFactory);
        Object item = type("MediaItem").getMethod("fromUri", android.net.Uri.class).invoke(null, uri);
        Object mediaFactory;
        // Receives uri.getQuery(), the decoded query.
        if (isHlsAddress(uri.getPath(), uri.getQuery())) {
            mediaFactory = classes.loadClass("com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory")
                    .getConstructor(source).newInstance(dataFactory);
            // Chunkless preparation lets HLS prepare from the playlist alone when the playlist
            // lists its codecs.
            invoke(mediaFactory, "setAllowChunklessPreparation", new Class<?>[]{boolean.class}, true);
        } else
            mediaFactory = classes.loadClass("com.google.android.exoplayer2.source.DefaultMediaSourceFactory")
                    .getConstructor(source).newInstance(dataFactory);
        if (licenseUrl != null && !licenseUrl.isEmpty()) {
            Object provider = drmProvider(classes, httpFactory, licenseUrl, drmVariant);
            invoke(mediaFactory, "setDrmSessionManagerProvider", new Class<?>[]{
                    classes.loadClass("com.google.android.exoplayer2.drm.DrmSessionManagerProvider")}, provider);
        }
        Object mediaSource = invoke(mediaFactory, "createMediaSource", new Class<?>[]{type("MediaItem")}, item);
        // Replaces any earlier source, so load can be called again on the same player.
        type("ExoPlayer").getMethod("setMediaSource",
                classes.loadClass("com.google.android.exoplayer2.source.MediaSource")).invoke(player, mediaSource);
        // play-when-ready is set before prepare so that start=true begins as soon as enough is
        // buffered; a resume of 0 or less keeps the default start position.
        playerApi.getMethod("setPlayWhenReady", boolean.class).invoke(player, start);
        playerApi.getMethod("prepare").invoke(player);
        if (resume > 0) playerApi.getMethod("seekTo", long.class).invoke(player, resume);
    }

    static Object drmProvider(ClassLoader classes, Object dataSourceFactory,
                              String licenseUrl, int drmVariant) throws Exception {
        // drmVariant 0 selects ClearKey, 1 Widevine and any other value PlayReady.
        java.util.UUID uuid = (java.util.UUID) classes.loadClass("com.google.android.exoplayer2.C")
                .getField(drmVariant == 0 ? "CLEARKEY_UUID"
                        : drmVariant == 1 ? "WIDEVINE_UUID"
                        : "PLAYREADY_UUID").get(null);
        Object callback;
        // When StreamDrm.remote accepts the string, licenses are posted to licenseUrl through the
        // shared HTTP factory.
        if (StreamDrm.remote(licenseUrl)) {
            Class<?> type = classes.loadClass("com.google.android.exoplayer2.drm."
                    + "HttpMediaDrmCallback");
            Class<?> dataSource = classes.loadClass(
                    "com.google.android.exoplayer2.upstream.DataSource$Factory");
            callback = type.getConstructor(String.class, dataSource)
                    .newInstance(licenseUrl, dataSourceFactory);
        } else if (drmVariant == 0) {
            // A non-remote license string is accepted only for ClearKey, served locally as the
            // bytes from StreamDrm.clearKeyResponse; Widevine or PlayReady without a server throws
            // below.
            Class<?> type = classes.loadClass("com.google.android.exoplayer2.drm."
                    + "LocalMediaDrmCallback");
            callback = type.getConstructor(byte[].class).newInstance(
                    new Object[]{StreamDrm.clearKeyResponse(licenseUrl)});
        } else {
            throw new IllegalArgumentException("This DRM scheme requires a license server");
        }
        Object builder = classes.loadClass("com.google.android.exoplayer2.drm."
                + "DefaultDrmSessionManager$Builder").getConstructor().newInstance();
        Class<?> providerType = classes.loadClass("com.google.android.exoplayer2.drm."
                + "ExoMediaDrm$Provider");
        Object frameworkProvider = classes.loadClass("com.google.android.exoplayer2.drm."
                + "FrameworkMediaDrm").getField("DEFAULT_PROVIDER").get(null);
        // FrameworkMediaDrm.DEFAULT_PROVIDER creates the platform MediaDrm for the chosen scheme
        // UUID.
        invoke(builder, "setUuidAndExoMediaDrmProvider",
                new Class<?>[]{java.util.UUID.class, providerType}, uuid, frameworkProvider);
        Object manager = invoke(builder, "build", new Class<?>[]{
                classes.loadClass("com.google.android.exoplayer2.drm.MediaDrmCallback")}, callback);
        // The provider proxy returns the same manager for every get call, whatever the media item;
        // any other method, toString included, returns the label string.
        return java.lang.reflect.Proxy.newProxyInstance(classes, new Class<?>[]{
                classes.loadClass("com.google.android.exoplayer2.drm.DrmSessionManagerProvider")
        }, (instance, method, arguments) -> method.getName().equals("get") ? manager
                : method.getName().equals("hashCode") ? System.identityHashCode(instance)
                : method.getName().equals("equals") ? instance == arguments[0]
                : "WiwyXuper DRM provider");
    }

    /**
     * Affects only later load calls; the player and its renderers keep the constructor's context.
     */
    public void setContext(Context value) { context = value; }
    private Context textureContext() { return context; }
    public void pause() { call("pause"); }
    public void play() { call("play"); }
    public void release() { call("release"); }
    /**
     * Looks up a no-argument Player method by name; any failure is logged and swallowed, so
     * callers never see a reflection exception.
     */
    private void call(String name) {
        try { playerApi.getMethod(name).invoke(player);
        } catch (Exception ignored) {
            Log.w("WiwyEvents", "Player " + name + " failed: " +
                    ignored.getClass().getSimpleName());
        }
    }
    public boolean isPlaying() {
        // Returns false instead of throwing when the call fails.
        try { return (Boolean) playerApi.getMethod("isPlaying").invoke(player);
        } catch (Exception ignored) { return false; }
    }
    public long position() {
        // Current position in ms, or 0 when the call fails.
        try { return (Long) playerApi.getMethod("getCurrentPosition").invoke(player);
        } catch (Exception ignored) { return 0; }
    }
}
