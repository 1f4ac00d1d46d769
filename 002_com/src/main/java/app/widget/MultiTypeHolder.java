/*
 * A single holder whose integer kind, fixed at construction, decides what value contains and which
 * of its many interface methods apply. Constructors either build value from the kind (a latch,
 * counter, deque, node provider or consent map) or run the kind constructor and then replace value
 * with a given object. Methods cast value to the type they expect without checking kind, so
 * calling one meant for another kind fails with ClassCastException. Related methods share that
 * state: parseFlags and toString round-trip the consent map, and getExecutor pairs with accept.
 */
package app.widget;

import accessibility.NodeInfo;
import accessibility.NodeProviderApi26;
import accessibility.NodeProviderLegacy;
import accessibility.ViewCommand;

import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import callbacks.Callback;

import checks.TaskChecks;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.internal.k0_2;
import com.google.android.material.internal.l0_2;
import com.google.android.material.navigationrail.NavigationRailView;

import compat.ObjectUtils;

import dialogs.DialogHolder;

import encoding.ByteEncoding;

import enumutil.EnumOrdinals;

import eventcodec.PayloadTransformer;

import eventruntime.TransportFactoryImpl;

import events.Event;
import events.EventEncoding;
import events.EventPriority;
import events.EventTransportFactory;

import files.FileStore;

import gif.HeaderParser;

import inject.LazyProvider;

import ioutil.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import logging.LogHandler;
import logging.LogSink;

import measurement.ConsentSource;
import measurement.ConsentType;
import measurement.GetRequest;
import measurement.LevelSwitchMap;
import measurement.LogWriter;
import measurement.MeasurementComponent;
import measurement.MeasurementLogger;
import measurement.MeasurementRuntime;

import org.json.JSONException;
import org.json.JSONObject;

import ossupport.CancelSignalListener;

import parsing.FavoriteMatchPresenter;

import rpc.RequestMetadata;

import sessions.SessionEvent;

import settingsapi.ChannelHandlerSlot;

import settingscontrol.SettingsController;

import settingsmodel.Settings;
import settingsmodel.SettingsRequest;

import streams.ClientStream;
import streams.StreamState;

import tasks.CancelListener;
import tasks.ContinuationStep;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.SuccessListener;
import tasks.TaskSource;

import textinput.BannerHolder;

import threads.WorkerThreadFactory;

import tracing.Tracer;

import transport.Counter;
import transport.PooledResource;
import transport.ResourceCache;

import util.Util;

import viewsupport.ContentInfoSource;
import viewsupport.InsetsHolder;
import viewsupport.InsetsImpl;
import viewsupport.InsetsListener;
import viewsupport.ViewDirectionSupport;
import viewsupport.ViewSupport;
import viewsupport.ViewWindowSupport;

public class MultiTypeHolder implements k0_2, LogSink, ContentInfoSource, ContinuationStep, SuccessListener, FailureListener, CancelListener, CancelSignalListener, InsetsListener, ViewCommand, Counter, Callback {

    /**
     * Selects behaviour in the methods that switch on it (dismissView, getExecutor, accept,
     * toString); other methods ignore it and rely on value already holding the matching type.
     */
    public final int kind;

    /**
     * Public and mutable: takeStream clears it, and several constructors overwrite the object the
     * kind constructor chose.
     */
    public Object value;

    public MultiTypeHolder(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Leaves value null, so only methods that never read value are usable until a caller assigns
     * it; the boolean is not stored.
     */
    public MultiTypeHolder(int i, boolean b) {
        kind = i;
    }

    /**
     * Kinds 8, 7, 11 and 19 get their own object; every other kind, including 2, 3, 9, 14, 20 and
     * 29 used by the delegating constructors, starts with an empty consent map.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 8:  {
                // Touches Util so its static state is initialised first.
                char[] charTable = Util.charTable;
                value = new ArrayDeque<>(0);
                break;
            }
            // Picks the node provider by platform level and passes this holder to it.
            case 7: {
                if (Build.VERSION.SDK_INT >= 26)
                    value = new NodeProviderApi26(this);
                else
                    value = new NodeProviderLegacy(this);
                break;
            }
            // A count of one means the first call to release, signal or onError opens the latch;
            // later calls leave it at zero.
            case 11:
                value = new CountDownLatch(1);
                break;
            // Counter state for increment, starting at zero.
            case 19:
                value = new AtomicLong();
                break;
            default:
                value = new EnumMap<>(ConsentType.class);
                break;
        }
    }

    /**
     * Copies the entries, so later changes to the given map do not reach this holder.
     */
    public MultiTypeHolder(EnumMap map) {
        this(3);
        ((EnumMap) value).putAll(map);
    }

    /**
     * Runs the kind-2 constructor, then replaces the consent map it built with the content info
     * that getClip2, getFlags, getSource and toString read.
     */
    public MultiTypeHolder(ContentInfo contentInfo) {
        this(2);
        Objects.requireNonNull(contentInfo);
        value = (ContentInfo) contentInfo;
    }

    public MultiTypeHolder(WorkerThreadFactory threadFactory) {
        this(14);
        // With no core threads and a SynchronousQueue, each task goes straight to an idle thread
        // or a new one, with no limit on thread count; idle threads end after 60 seconds.
        value = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue(), threadFactory);
    }

    public MultiTypeHolder(Executor executor) {
        this(20);
        // Rejects a null executor at construction rather than when getExecutor hands it out.
        TaskChecks.checkNotNull(executor, "object");
        value = executor;
    }

    public MultiTypeHolder(FileStore fileStore) {
        this(9);
       // The settings cache file under the store's directory, which readCachedSettings reads as
       // JSON.
       value = new File(((File) fileStore.directory), "com.crashlytics.settings.json");
    }

    public MultiTypeHolder(EditText editText) {
        this(29);
        value = new BannerHolder(editText);
    }

    /**
     * Kind 6 wrapping a platform collection info; the false passed to obtain is its hierarchical
     * flag.
     */
    public static MultiTypeHolder obtainCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new MultiTypeHolder(6, AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    private final void discard(Object object) {

    }

    /**
     * Decodes a string made of '1' followed by one source code per ConsentType, in enum order,
     * which is the form toString writes for kind 3.
     */
    public static MultiTypeHolder parseFlags(String flags) {
        EnumMap map = new EnumMap<>(ConsentType.class);
        int length = flags.length();
        // Input that is too short or does not start with '1' gives an empty map rather than an
        // error.
        if (length <= ConsentType.values().length || flags.charAt(0) != '1') {
            return new MultiTypeHolder(3);
        }

        int index = 1;
        ConsentType[] values = ConsentType.values();
        for (ConsentType value : values) {
            ConsentSource source = null;

            // Example: with three consent types, "1abc" maps the first type to the source whose
            // code is 'a', the second to 'b' and the third to 'c', if those are source codes.
            char charAt = flags.charAt(index++);

            ConsentSource[] sources = ConsentSource.values();
            for (ConsentSource flag : sources) {
                if (flag.code == charAt) {
                    source = flag;
                    break;
                }
            }
            // A character that matches no source code is stored as UNSET, so every type always
            // gets an entry.
            source = ((source == null)? ConsentSource.UNSET : source);
            map.put(value, source);
        }
        return new MultiTypeHolder(map);
    }

    /**
     * Needs value to be the consent map built for kind 3 or the default kinds.
     */
    public void putFlag(ConsentType key, ConsentSource value) {
        ((EnumMap) this.value).put(key, value);
    }

    /**
     * value must be a Service; checkInitialized runs on the runtime's logger before it is
     * returned.
     */
    public MeasurementLogger initHandle() {
        MeasurementRuntime runtime = MeasurementRuntime.getInstance((Service) value, null, null);
        MeasurementLogger logger = runtime.logger;
        MeasurementRuntime.checkInitialized(logger);
        return logger;
    }

    /**
     * Kind 2 only: reads the clip from the wrapped content info.
     */
    @Override
    public ClipData getClip2() {
        return ((ContentInfo) value).getClip();
    }

    @Override
    public void cancel2() {
        ((DialogHolder) value).cancel();
    }

    /**
     * release, signal and onError all count down the same kind-11 latch, so any one of them
     * releases threads waiting on it.
     */
    @Override
    public void release(Object o) {
        ((CountDownLatch) value).countDown();
    }

    /**
     * Kind 16 uses the swipe-dismiss behaviour; every other kind treats value as the drawer
     * layout.
     */
    @Override
    public boolean dismissView(View view) {
        switch (kind) {
            case 16:
                SwipeDismissBehavior sdb = (SwipeDismissBehavior) this.value;

                // Only when s(view) holds is the view moved one full width sideways and made fully
                // transparent.
                if (sdb.s(view)) {
                    WeakHashMap viewMap = ViewSupport.viewMap;
                    boolean rtl = ViewDirectionSupport.getLayoutDirection(view) == 1;
                    int viewDragState = sdb.d;
                    // Direction comes from d and layout direction: d 0 in right-to-left or d 1 in
                    // left-to-right moves left by the width, for example -300 for a 300-pixel
                    // view; any other combination moves right by the width.
                    ViewSupport.offsetLeftAndRight((viewDragState == 0 && rtl) || (viewDragState == 1 && !rtl) ? -view.getWidth() : view.getWidth(), view);
                    view.setAlpha(0.0f);
                    return true;
                }
                return false;

            default:
                DrawerLayout drawerLayout = (DrawerLayout) value;
                // b(view) is called only when k(view) is true and g(view) is not 2; otherwise
                // nothing changes and false is returned.
                if (DrawerLayout.k(view) && drawerLayout.g(view) != 2) {
                    drawerLayout.b(view);
                    return true;
                }
                return false;
        }
    }

    /**
     * Kind 19: adds one to the counter atomically.
     */
    @Override
    public void increment() {
        ((AtomicLong) value).getAndAdd(1);
    }

    @Override
    public void signal() {
        ((CountDownLatch) value).countDown();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) value;
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) value).getFlags();
    }

    @Override
    public int getSource() {
        return ((ContentInfo) value).getSource();
    }

    @Override
    public void onError(Exception e) {
        ((CountDownLatch) value).countDown();
    }

    public NodeInfo getPrimaryHandler(int virtualViewId) {
        return null;
    }

    public NodeInfo getSecondaryHandler(int virtualViewId) {
        return null;
    }

    /**
     * Kind 20 returns the wrapped executor; any other kind borrows a resource from the cache,
     * which accept hands back.
     */
    public Object getExecutor() {
        switch (kind) {
            case 20:
                return (Executor) value;

            default:
                return ResourceCache.acquire((PooledResource) value);
        }
    }

    /**
     * value must be the settings controller. Builds a GET request and executes it; on a parsed
     * response it caches the JSON, records the instance id and publishes the settings.
     */
    @Override
    public PendingTask requestSettings(Object o) throws JSONException {
        SettingsController controller = (SettingsController) value;

        SettingsRequest request = (SettingsRequest) controller.settingsRequest;

        ChannelHandlerSlot spiCall;

        JSONObject jSONObject;

        spiCall = (ChannelHandlerSlot) controller.spiCall;

        String str = spiCall.url;

        FileWriter writer = null;
        jSONObject = null;
        try {
            // Both the query parameters and the extra headers are derived from the controller's
            // settings request.
            HashMap queryParams = ChannelHandlerSlot.buildQueryParams(request);
            GetRequest getRequest = new GetRequest(str, queryParams);
            HashMap headers = (HashMap) getRequest.headers;
            headers.put("User-Agent", "Crashlytics Android SDK/" + "19.0.0");
            headers.put("X-CRASHLYTICS-DEVELOPER-TOKEN", "YOUR_CRASHLYTICS_DEVELOPER_TOKEN");
            ChannelHandlerSlot.applyHeaders(getRequest, request);

            String str2 = "Requesting settings from " + str;
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", str2, null);
            }

            String str3 = "Settings query params were: " + queryParams;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", str3, null);
            }

            // A response that parses to null skips all caching and publishing below, just as an
            // IOException does.
            jSONObject = spiCall.parseResponse(getRequest.execute());
        } catch (IOException e2) {
            Log.e("FirebaseCrashlytics", "Settings request failed.", e2);
            jSONObject = null;
        }
        // Everything below runs only with a parsed response; without one, the stored settings and
        // the settings task are left as they were.
        if (jSONObject != null) {
            Settings settings = ((FavoriteMatchPresenter) controller.parser).parseSettings(jSONObject);
            long j = settings.expiresAt;
            MultiTypeHolder cache = (MultiTypeHolder) controller.cachedSettings;
            Objects.requireNonNull(cache);

            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            try {
                // The expiry from the parsed settings is added to the cached JSON so that a later
                // read of the file carries it; a failure here or while writing is logged and the
                // remaining steps still run.
                jSONObject.put("expires_at", j);
                writer = new FileWriter(((File) cache.value));
                writer.write(jSONObject.toString());
                writer.flush();
            } catch (Exception e3) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e3);
            } finally {
                StreamUtils.closeOrLog(writer, "Failed to close settings writer.");
            }

            // After caching, the settings are logged and the instance id saved, then the shared
            // reference is set before the pending task receives its result.
            SettingsController.logSettings(jSONObject, "Loaded settings: ");
            String str4 = request.instanceId;
            Context context = (Context) controller.context;
            // Private-mode preferences keep the instance identifier of the request just made.
            SharedPreferences.Editor edit = context.getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            edit.putString("existing_instance_identifier", str4);
            edit.apply();
            ((AtomicReference) controller.settings).set(settings);
            ((TaskSource) ((AtomicReference) controller.settingsTask).get()).setResult(settings);
        }
        // The returned task is complete at once with a null result even when the request failed;
        // failures show only in the log.
        return TaskChecks.completedTask(null);
    }

    /**
     * Kind 20 does nothing, matching getExecutor, which lends no pooled resource for that kind;
     * other kinds return o to the pooled resource's cache.
     */
    public void accept(Object o) {
        switch (kind) {
            case 20:
                break;

            default:
                ResourceCache.returnResource((PooledResource) value, o);
                break;
        }
    }

    /**
     * Posts one message built from level and msg to the handler; tag is not used, and a null msg
     * throws before anything is posted.
     */
    @Override
    public void log(int level, String tag, String msg) {
        Objects.requireNonNull(msg);
        LogHandler handler = (LogHandler) value;
        handler.sendMessage(handler.obtainMessage(level, msg));
    }

    /**
     * Fetches the transport factory from the provider on each call, requests a JSON-encoded
     * transport by name, and schedules the session at default priority with a transformer that
     * holds this holder.
     */
    public void sendSession(SessionEvent sessionEvent) {

        EventTransportFactory factory = (EventTransportFactory) ((LazyProvider) value).get();

        EventEncoding encoding = new EventEncoding("json");

        PayloadTransformer transformer = new PayloadTransformer(24, this);

        TransportFactoryImpl provider = (TransportFactoryImpl) factory;

        provider.getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
                .schedule(new Event(sessionEvent, EventPriority.DEFAULT), new com.google.android.exoplayer2.text.a_2(13));

    }

    /**
     * Treats value as the navigation rail, adds system-bar insets to the padding held in insets,
     * then applies that as relative padding.
     */
    @Override
    public InsetsHolder n(View view, InsetsHolder windowInsets, l0_2 insets) {

        NavigationRailView navigationRailView = (NavigationRailView) value;

        Boolean override = navigationRailView.h;

        // An explicit Boolean in h decides top fitting, and when h is null the rail's
        // fitsSystemWindows flag is used; the bottom uses i the same way.
        boolean fitTop = (override != null ? override : ViewWindowSupport.getFitsSystemWindows(navigationRailView));
        InsetsImpl systemBars = windowInsets.impl;

        if (fitTop) {
            // Only the top and bottom edges of the system-bar insets are read; the start edge
            // comes from the system window insets below.
            insets.b += systemBars.getInsets(7).top;
        }

        override = navigationRailView.i;
        boolean fitBottom = (override != null ? override : ViewWindowSupport.getFitsSystemWindows(navigationRailView));
        if (fitBottom) {
            insets.d += systemBars.getInsets(7).bottom;
        }

        WeakHashMap viewMap = ViewSupport.viewMap;
        int useRight = 1;
        // useRight ends up equal to rtl, so the start edge takes the right inset in right-to-left
        // layouts and the left inset otherwise.
        int rtl = ViewDirectionSupport.getLayoutDirection(view) != 1 ? 0 : 1;

        if (rtl == 0) {
            useRight = 0;
        }

        int startInset = windowInsets.getSystemWindowInsetLeft();
        int rightInset = windowInsets.getSystemWindowInsetRight();
        int startPadding = insets.a;

        if (useRight != 0) {
            startInset = rightInset;
        }

        // Example: left-to-right with a left inset of 24 and existing start padding of 8 gives a
        // start padding of 32; right-to-left would add the right inset instead.
        insets.a = startPadding + startInset;

        // The four fields are passed as start, top, end and bottom padding, so c, the end padding,
        // is never changed here.
        ViewDirectionSupport.setPaddingRelative(view, insets.a, insets.b, insets.c, insets.d);

        // Returns the incoming insets unchanged, unlike onApplyWindowInsets, which consumes them.
        return windowInsets;
    }

    /**
     * value is the collapsing toolbar; it records the insets only while it fits system windows,
     * and null otherwise.
     */
    @Override
    public InsetsHolder onApplyWindowInsets(View view, InsetsHolder insetsHolder) {

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) value;

        Objects.requireNonNull(collapsingToolbarLayout);

        WeakHashMap viewMap = ViewSupport.viewMap;

        InsetsHolder insets = null;
        if (ViewWindowSupport.getFitsSystemWindows(collapsingToolbarLayout)) {
            insets = insetsHolder;
        }

        // Stores the insets and requests layout only on a change, so repeated identical insets
        // cause no extra layout pass.
        if (!ObjectUtils.areEqual(collapsingToolbarLayout.A, insets)) {
            collapsingToolbarLayout.A = insets;
            collapsingToolbarLayout.requestLayout();
        }
        // Returns the insets with system window insets consumed, whatever was stored.
        return insetsHolder.impl.consumeSystemWindowInsets();
    }

    /**
     * Hands the stream to the caller and drops this holder's reference to it; a second call
     * returns null, and closing the stream is left to the caller.
     */
    public InputStream takeStream() {
        InputStream is = (InputStream) this.value;
        this.value = null;
        return is;
    }

    public boolean onCommand(int virtualViewId, int action, Bundle bundle) {
        return false;
    }

    /**
     * value must be the cache File. Returns the parsed JSON, or null when the file is missing,
     * unreadable or not valid JSON; errors are logged rather than thrown.
     */
    public JSONObject readCachedSettings() {

        boolean isLog = Log.isLoggable("FirebaseCrashlytics", 3);

        JSONObject myJSON = null;
        FileInputStream mFile = null;

        if (isLog) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }

        try {
            File file = (File) value;
            // A missing file is not an error: it is only logged at verbose level, and null is
            // returned.
            if (file.exists()) {
                mFile = new FileInputStream(file);
                String content = StreamUtils.readFully(mFile);
                myJSON = new JSONObject(content);
            } else {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            StreamUtils.closeOrLog(mFile, "Error while closing settings cache file.");
        }
        return myJSON;
    }

    /**
     * Clears the parser's data and header before pooling it, so the pooled parser keeps no
     * reference to its previous input; synchronized so that offers to the shared kind-8 deque do
     * not race.
     */
    public synchronized void recycle(HeaderParser parser) {
        parser.data = null;
        parser.header = null;
        ((ArrayDeque) value).offer(parser);
    }

    /**
     * Kind 2 wraps the content info's own text, kind 3 writes the consent map in the form
     * parseFlags reads, and other kinds use Object's default.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 2:
                return "ContentInfoCompat{" + value + "}";

            case 3: {
                // Example: with three types where two map to sources coded 'a' and 'b' and one is
                // missing, this yields "1ab" followed by the UNSET code, since missing entries are
                // written as UNSET.
                StringBuilder sb = new StringBuilder("1");

                for (ConsentType flag_key : ConsentType.values()) {
                    ConsentSource v = (ConsentSource) ((EnumMap) value).get(flag_key);
                    v = (v == null) ? ConsentSource.UNSET : v;
                    sb.append(v.code);
                }
                return sb.toString();
            }

            default:
                return super.toString();
        }
    }

    /**
     * value must be the client stream. Builds the request path from the full method name and
     * starts the stream with it under the stream state's lock.
     */
    public void writeRequest( final RequestMetadata metadata, byte[] payload) {

        Tracer.startTask();
        try {

            String str;
            ClientStream stream = (ClientStream) value;
            StringBuilder sb = new StringBuilder();
            sb.append("/").append((String) stream.method.fullMethodName);
            str = sb.toString();
            // A payload switches the stream to GET and is carried in the query string; for
            // example, method "pkg.Svc/Call" with a payload gives "/pkg.Svc/Call?" followed by the
            // payload's base64 text.
            if (payload != null) {
                ((ClientStream) value).useGet = true;
                str = str + "?" + ByteEncoding.base64.encode(payload);
            }

            // Starting under the state's lock keeps the start from interleaving with other code
            // that holds the same lock.
            synchronized (((ClientStream) value).state.lock) {
                StreamState.startStream(((ClientStream) value).state, metadata, str);
            }

        } catch (Throwable e) {
            // Closes the trace task, keeping the original failure.
            try {
                Tracer.impl.getClass();
            } catch (Throwable e1) {
                e.addSuppressed(e1);
            }
            throw e;
        }
        Tracer.impl.getClass();

    }

    /**
     * value is the measurement component; the mapped level picks a writer from c(), and the
     * argument count picks the logging call.
     */
    public void logEvent(int level, String message, List args, boolean monitored, boolean reportable) {

        com.google.crypto.tink.internal.g_2 host = (MeasurementComponent) value;

        LogWriter writer;

        switch (LevelSwitchMap.levels[EnumOrdinals.ordinal(level)]) {

            case 1:
                writer = host.c().debug;
                break;

            // Error and warning levels each have three writers: monitored takes precedence over
            // reportable, and only a call that is neither monitored nor reportable gets the
            // not-monitored writer.
            case 2:

                if (monitored) {

                    writer = host.c().errorMonitored;

                } else {
                    if (!reportable)
                        writer = host.c().errorNotMonitored;
                    else
                        writer = host.c().error;
                }
                break;

            case 3:

                if (monitored) {

                    writer = host.c().warnMonitored;

                } else {
                    if (!reportable) {
                        writer = host.c().warnNotMonitored;
                    } else {
                        writer = host.c().warn;
                    }
                }
                break;

            case 4:
                writer = host.c().verbose;
                break;

            default:
                writer = host.c().info;
        }

        // One to three arguments are passed through; zero, or four or more, call log with the
        // message alone.
        switch (args.size()) {

            case 1:
                writer.logWithArg(args.get(0), message);
                break;

            case 2:
                writer.logWithArgs(args.get(0), args.get(1), message);
                break;

            case 3:
                writer.logWithThreeArgs(message, args.get(0), args.get(1), args.get(2));
                break;

            default:
                writer.log(message);
                break;
        }
    }

    /**
     * Maps a numeric code to a consent source and stores it under key; any code not listed, such
     * as 10, stores UNSET. Example: -10 stores MANIFEST, while both -20 and 0 store API.
     */
    public void setFlag(ConsentType key, int value) {
        ConsentSource source = ConsentSource.UNSET;

        switch (value) {
            case -30:
                source = ConsentSource.TCF;
                break;

            case -20:
                source = ConsentSource.API;
                break;

            case -10:
                source = ConsentSource.MANIFEST;
                break;

            case 0:
                source = ConsentSource.API;
                break;

            case 30:
                source = ConsentSource.INITIALIZATION;
                break;
        }

        ((EnumMap) this.value).put(key, source);
    }

}
