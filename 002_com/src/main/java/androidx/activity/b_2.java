/*
 * Executes one of many short jobs posted to a handler, executor or scheduler, so that each job
 * needs no class of its own. The integer kind picks the branch, and that branch casts the stored
 * target to the type it needs. A kind paired with an object of the wrong type fails with a
 * ClassCastException only when the job runs. The branches cover menu and focus updates, locale and
 * emoji font loading, and user changes, index backfill, garbage collection and migration in a
 * local document store. They also cover stream timers and side sheet settling. Kinds 17 and 18
 * re-post a fresh b_2 of the same kind and target each time they run, which forms a repeating
 * loop.
 */
package androidx.activity;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.os.MessageQueue;
import android.view.View;

import androidx.appcompat.app.j0_2;
import androidx.appcompat.app.r_2;
import androidx.emoji2.text.u_2;

import auth.Account;

import calls.IndexedCall;

import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.gms.internal.measurement.a4_2;
import com.google.android.gms.internal.measurement.j4;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.alravo.core.p2p.s_2;
import com.alravo.core.p2p.t_2;
import com.alravo.sdk.AbsProxy;
import com.fenletra.common.base.BaseActivity;
import com.fenletra.common.manager.ADManager;
import com.fenletra.common.utils.Tasks;
import com.fenletra.tv.ui.home.HomeActivity;
import com.fenletra.tv.ui.player.PlayerActivity;
import com.fenletra.tv.ui.web.WebActivity;

import databinding.HomeActivityBinding;
import databinding.PlayerBinding;
import databinding.WebActivityBinding;

import dispatch.IndexedTask;

import drag.DragHelper;

import emojidata.MetadataStore;

import errors.ErrorCode;
import errors.StoreException;

import events.StreamOpenHandler;

import execution.SerialExecutor;

import fontload.FontLoader;

import fontrequest.FontResult;

import immutable.KeySet;

import loading.LoadCallback;

import local.BatchQueue;
import local.CollectionResult;
import local.GarbageCollection;
import local.IndexBackfill;
import local.IndexCatalog;
import local.LocalCache;
import local.MigrationCheck;
import local.SqlDatabase;
import local.StartupTask;

import mapping.FileMapper;

import metadata.ComponentsAvailability;

import migration.MigrationTask;

import model.Keys;

import mutation.OpBatch;
import mutation.WriteOp;

import nullness.NullChecks;

import oscompat.LocaleSet;
import oscompat.PlatformLocaleList;
import oscompat.SdkCheck;
import oscompat.TraceSection;
import oscompat.TraceState;

import scheduling.DelayKind;

import sheet.SettleTracker;

import stream.ManagedStream;
import stream.OnlineTracker;
import stream.StreamState;
import stream.StreamTask;

import sync.StoreClient;
import sync.SyncCoordinator;

import tasks.TaskSource;

import tracker.TrackerClient;

import typefaces.TypefaceFactory;

import verify.Checks;

import work.WorkRunner;

import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

/** Runs one of several posted actions, selected by {@link #a} and applied to {@link #b}. */
public final class b_2 implements Runnable {
    /**
     * Kinds 0 to 28 have their own branches. Any other value falls through to the default branch,
     * which treats b as a SettleTracker.
     */
    public final int a;
    /**
     * Holds no type of its own; the branch chosen by a decides what b must be.
     */
    public final Object b;

    public b_2(int kind, Object target) {
        a = kind;
        b = target;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                ((ComponentActivity) b).invalidateMenu();
                return;
            case 1:
                k_2.a((k_2) b);
                return;
            case 2:
                ((p_2) b).b();
                return;
            case 3:
                // One-time sync of the app-specific locales to the framework locale service.
                if (Build.VERSION.SDK_INT >= 33) {
                    Context context = (Context) b;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // Runs only while the holder component is not yet in enabled state 1. Enabling
                    // it at the end makes later runs skip all of this work.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        LocaleSet locales;
                        if (SdkCheck.isAtLeast33()) {
                            Object localeManager = null;
                            // Delegates are held weakly and may be cleared, or may have no context
                            // yet. The first one with a usable context supplies the system locale
                            // service.
                            Iterator delegates = r_2.g.iterator();
                            while (delegates.hasNext()) {
                                r_2 delegate = (r_2) ((WeakReference) delegates.next()).get();
                                if (delegate == null) {
                                    continue;
                                }
                                Context delegateContext = ((j0_2) delegate).k;
                                if (delegateContext == null) {
                                    continue;
                                }
                                localeManager = delegateContext.getSystemService("locale");
                                break;
                            }
                            if (localeManager != null) {
                                // App locales come from the live locale manager when one was
                                // found; with no usable delegate the set stays empty.
                                LocaleList localeList = androidx.appcompat.app.q_2.a(localeManager);
                                locales = new LocaleSet(new PlatformLocaleList(localeList));
                            } else {
                                locales = LocaleSet.EMPTY;
                            }
                        } else {
                            locales = r_2.c;
                            if (locales == null) {
                                locales = LocaleSet.EMPTY;
                            }
                        }
                        // Stored tags are written to the framework only when it holds no app
                        // locales, so a value already set there is never overwritten.
                        if (locales.list.isEmpty()) {
                            String storedTags = androidx.leanback.transition.d.s(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                androidx.appcompat.app.q_2.b(systemService, androidx.appcompat.app.p_2.a(storedTags));
                            }
                        }
                        // The arguments are the enabled state and PackageManager.DONT_KILL_APP, so
                        // enabling the component does not restart the app.
                        context.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including devices below API 33 and runs where the component
                // was already enabled.
                r_2.f = true;
                return;
            case 4:
                androidx.emoji2.text.r_2 loader = (androidx.emoji2.text.r_2) b;
                // A null callback means nobody waits for the result any more, so the font is not
                // fetched at all.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                try {
                    FontResult fontResult = loader.d();
                    int status = fontResult.status;
                    if (status == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any status other than 0 becomes an exception, which the outer catch turns
                    // into onFailed.
                    if (status != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                    }
                    u_2 emojiMetadata;
                    try {
                        int traceState = TraceState.initialValue;
                        // Two trace sections are nested. If metadata creation fails, the inner
                        // catch ends the inner section and the outer catch ends the outer one, so
                        // every begin is matched on each path.
                        TraceSection.begin("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontLoader fontLoader = loader.c;
                        Context loaderContext = loader.a;
                        fontLoader.getClass();
                        Typeface typeface = TypefaceFactory.instance.createFromResults(loaderContext, new FontResult[]{fontResult}, 0);
                        MappedByteBuffer buffer = FileMapper.map(loader.a, fontResult.uri);
                        // Both a typeface and a mapped file buffer are needed; missing either is
                        // reported like any other load failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            TraceSection.begin("EmojiCompat.MetadataRepo.create");
                            MetadataStore metadataStore = ComponentsAvailability.create(buffer);
                            emojiMetadata = new u_2(typeface, metadataStore);
                        } catch (Throwable createError) {
                            int createTraceState = TraceState.initialValue;
                            TraceSection.end();
                            throw createError;
                        }
                        TraceSection.end();
                    } catch (Throwable buildError) {
                        int buildTraceState = TraceState.initialValue;
                        TraceSection.end();
                        throw buildError;
                    }
                    TraceSection.end();
                    // The callback is read under the same lock as the earlier null check, so a
                    // callback cleared at the same moment is not called.
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onLoaded(emojiMetadata);
                        }
                    }
                    // Both outcomes end with b(), called outside the lock after the callback has
                    // been told.
                    loader.b();
                } catch (Throwable loadError) {
                    synchronized (loader.d) {
                        LoadCallback callback = loader.h;
                        if (callback != null) {
                            callback.onFailed(loadError);
                        }
                    }
                    loader.b();
                }
                return;
            case 5:
                StoreClient client = (StoreClient) b;
                // Fails fast if the sync coordinator was never created, before any state is
                // touched.
                Checks.check((SyncCoordinator) client.syncCoordinator != null, "SyncEngine not yet initialized");
                Account account = Account.UNAUTHENTICATED;
                androidx.leanback.transition.d.h(1, "FirestoreClient", "Credential changed. Current user: %s", new Object[]{null});
                SyncCoordinator coordinator = (SyncCoordinator) client.syncCoordinator;
                // Compares before overwriting, so the cleanup below runs only when the user really
                // changes.
                boolean equals = ((Account) coordinator.currentUser).equals(account);
                coordinator.currentUser = account;
                if (!equals) {
                    HashMap hashMap = (HashMap) coordinator.pendingWriteTasks;
                    Iterator entries = hashMap.entrySet().iterator();
                    while (entries.hasNext()) {
                        // Every waiter on pending writes belongs to the old user, so each one
                        // fails with CANCELLED before the map is cleared.
                        for (TaskSource task : (List<TaskSource>) ((Map.Entry) entries.next()).getValue()) {
                            task.setFailure(new StoreException("'waitForPendingWrites' task is cancelled due to User change.", ErrorCode.CANCELLED));
                        }
                    }
                    hashMap.clear();
                    LocalCache localCache = (LocalCache) coordinator.localCache;
                    // The old user's batches must be read before changeUser, because afterwards
                    // the queue holds the new user's batches.
                    List oldBatches = localCache.mutationQueue.allBatches();
                    localCache.changeUser(account);
                    SqlDatabase database = localCache.database;
                    // The index manager and mutation queue restart as separate database tasks, in
                    // this order, so they pick up the new user.
                    database.runTask("Start IndexManager", new StartupTask(localCache, 0));
                    database.runTask("Start MutationQueue", new StartupTask(localCache, 1));
                    List newBatches = localCache.mutationQueue.allBatches();
                    // Keys from both users' batches are joined. For example, old batches touching
                    // A and B plus a new batch touching C give {A, B, C}, and the views re-render
                    // all three so one user's unsent writes vanish and the other's appear.
                    KeySet changedKeys = Keys.EMPTY_SET;
                    Iterator batchLists = Arrays.asList(oldBatches, newBatches).iterator();
                    while (batchLists.hasNext()) {
                        for (Object batch : (List) batchLists.next()) {
                            for (WriteOp op : (ArrayList<WriteOp>) ((OpBatch) batch).ops) {
                                changedKeys = changedKeys.insert(op.key);
                            }
                        }
                    }
                    coordinator.dispatchChanges(localCache.documentsView.documentsFor(changedKeys), null);
                }
                // Streams restart whenever remoteStore.b is true, even when the user did not
                // change.
                a4_2 remoteStore = (a4_2) coordinator.remoteStore;
                if (remoteStore.b) {
                    androidx.leanback.transition.d.h(1, "RemoteStore", "Restarting streams for new credential.");
                    remoteStore.d();
                    return;
                }
                return;
            case 6:
                DefaultAnalyticsCollector.h0((DefaultAnalyticsCollector) b);
                return;
            case 7:
                // Kinds 6 to 16 hand the target to a static or instance method of its own class.
                SsMediaSource.a((SsMediaSource) b);
                return;
            case 8:
                ((com.google.android.material.textfield.c_2) b).t(true);
                return;
            case 9:
                com.google.android.material.textfield.g_2 dropdown = (com.google.android.material.textfield.g_2) b;
                boolean isPopupShowing = dropdown.h.isPopupShowing();
                // The popup's current showing state is passed to t and kept in m, so m matches
                // what the popup shows when this ran.
                dropdown.t(isPopupShowing);
                dropdown.m = isPopupShowing;
                return;
            case 10:
                com.alravo.core.p2p.b_2.a((com.alravo.core.p2p.b_2) b);
                return;
            case 11:
                com.alravo.core.p2p.n_2.b((sb.a_2) b);
                return;
            case 12:
                s_2.a((t_2) b);
                return;
            case 13:
                com.alravo.core.tracking.j_2.a((TrackerClient) b);
                return;
            case 14:
                AbsProxy.b((AbsProxy) b);
                return;
            case 15:
                BaseActivity.launchAliveReport((BaseActivity) b);
                return;
            case 16:
                Tasks.addIdleHandler((MessageQueue.IdleHandler) b);
                return;
            case 17:
                j4 backfillTask = (j4) b;
                IndexBackfill backfill = (IndexBackfill) backfillTask.c;
                backfill.getClass();
                IndexedTask backfillCall = new IndexedTask(11, backfill);
                // The backfill runs as one named database call that returns the number of
                // documents written. The getClass() call throws if that number is null.
                Integer written = (Integer) backfill.database.runForResult("Backfill Indexes", backfillCall);
                written.getClass();
                androidx.leanback.transition.d.h(1, "IndexBackfiller", "Documents written: %s", written);
                ((j8.f_2) backfillTask.b).t(DelayKind.INDEX_BACKFILL, IndexBackfill.INTERVAL_MS, new b_2(17, backfillTask));
                return;
            case 18:
                a6.k_2 collector = (a6.k_2) b;
                LocalCache gcCache = (LocalCache) collector.d;
                GarbageCollection collection = (GarbageCollection) collector.e;
                IndexedCall gcCall = new IndexedCall(gcCache, 14, collection);
                // The collection result is not read. The flag b is set only once the call has
                // returned, and then the next run is scheduled the same way as the backfill.
                CollectionResult collectionResult = (CollectionResult) gcCache.database.runForResult("Collect garbage", gcCall);
                collector.b = true;
                ((j8.f_2) collector.c).t(DelayKind.GARBAGE_COLLECTION, GarbageCollection.INTERVAL_MS, new b_2(18, collector));
                return;
            case 19:
                Boolean[] found = {Boolean.FALSE};
                SqlDatabase migrationDatabase = (SqlDatabase) ((MigrationTask) b).database;
                // found[0] starts false and is changed only by the MigrationCheck visitor over the
                // rows of data_migrations. When it stays false, nothing else happens.
                migrationDatabase.query("SELECT migration_name FROM data_migrations").forEach(new MigrationCheck(1, found));
                if (found[0]) {
                    HashSet uids = new HashSet<>();
                    // Reads every user id that has a mutation queue. On a read error the cursor is
                    // closed and any close error is added as suppressed, as try-with-resources
                    // would do.
                    Cursor cursor = migrationDatabase.query("SELECT DISTINCT uid FROM mutation_queues").cursor();
                    try {
                        while (cursor.moveToNext()) {
                            uids.add(cursor.getString(0));
                        }
                    } catch (Throwable readError) {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Throwable closeError) {
                                readError.addSuppressed(closeError);
                            }
                        }
                        throw readError;
                    }
                    cursor.close();
                    for (String uid : (HashSet<String>) uids) {
                        Account user = new Account(uid);
                        // For each user, the keys of all pending batches are gathered and passed
                        // to d0 of a new j8.f_2 built from that user's queue, overlays and index
                        // catalog.
                        BatchQueue batchQueue = migrationDatabase.batchQueueFor(user, migrationDatabase.indexCatalogFor(user));
                        Set keys = new HashSet<>();
                        for (OpBatch batch : (ArrayList<OpBatch>) batchQueue.allBatches()) {
                            keys.addAll(batch.keys());
                        }
                        j8.f_2 overlays = migrationDatabase.overlayCacheFor(user);
                        IndexCatalog indexCatalog = migrationDatabase.indexCatalogFor(user);
                        j8.f_2 documentCache = migrationDatabase.documentCache;
                        new j8.f_2(documentCache, batchQueue, overlays, indexCatalog, 15).d0(documentCache.A(keys));
                    }
                    // The migration row is deleted only after every user was processed, so a
                    // failure part way leaves it to run again.
                    migrationDatabase.execute("DELETE FROM data_migrations WHERE migration_name = ?", "BUILD_OVERLAYS");
                    return;
                }
                return;
            case 20:
                int homeInit = HomeActivity.initialValue;
                HomeActivity homeActivity = (HomeActivity) b;
                NullChecks.checkParameter(homeActivity, "this$0");
                // With no children yet, needFocus stays as it was and nothing gets focus.
                if (((HomeActivityBinding) homeActivity.getBinding()).itemContainer.getChildCount() > 0) {
                    homeActivity.needFocus = false;
                    ((HomeActivityBinding) homeActivity.getBinding()).itemContainer.getChildAt(0).requestFocus();
                    return;
                }
                return;
            case 21:
                int playerInit = PlayerActivity.initialValue;
                PlayerActivity playerActivity = (PlayerActivity) b;
                NullChecks.checkParameter(playerActivity, "this$0");
                // Focus goes to the first match in this order: a visible primaryView (0 is
                // View.VISIBLE), the selected child of optionGroup, a visible secondaryView, and
                // otherwise fallbackView. For example, a hidden primaryView with child 2 of 4
                // selected focuses child 2.
                if (((PlayerBinding) playerActivity.getBinding()).primaryView.getVisibility() == 0) {
                    ((PlayerBinding) playerActivity.getBinding()).primaryView.requestFocus();
                    return;
                }
                if (((PlayerBinding) playerActivity.getBinding()).optionGroup.getChildCount() > 0) {
                    int childCount = ((PlayerBinding) playerActivity.getBinding()).optionGroup.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        View childAt = ((PlayerBinding) playerActivity.getBinding()).optionGroup.getChildAt(index);
                        if (childAt.isSelected()) {
                            childAt.requestFocus();
                            return;
                        }
                    }
                }
                if (((PlayerBinding) playerActivity.getBinding()).secondaryView.getVisibility() == 0) {
                    ((PlayerBinding) playerActivity.getBinding()).secondaryView.requestFocus();
                    return;
                } else {
                    ((PlayerBinding) playerActivity.getBinding()).fallbackView.requestFocus();
                    return;
                }
            case 22:
                ManagedStream managedStream = (ManagedStream) ((StreamOpenHandler) b).stream;
                androidx.leanback.transition.d.h(1, managedStream.getClass().getSimpleName(), "(%x) Stream is open", Integer.valueOf(System.identityHashCode(managedStream)));
                managedStream.state = StreamState.Open;
                managedStream.listener.onOpen();
                // The health check timer is scheduled only once. An existing one is kept and not
                // replaced.
                if (managedStream.healthCheck == null) {
                    managedStream.healthCheck = managedStream.queue.t(DelayKind.HEALTH_CHECK_TIMEOUT, ManagedStream.HEALTH_CHECK_TIMEOUT_MS, new StreamTask(managedStream, 1));
                    return;
                }
                return;
            case 23:
                OnlineTracker onlineTracker = (OnlineTracker) b;
                // The handle is cleared first, since this timer has now fired and must not be
                // cancelled later.
                onlineTracker.timeout = null;
                // The check fails if the tracker's state is not 1, because a state change should
                // have cancelled this timer. After it passes, the tracker reports and moves to
                // state 3.
                Checks.check(onlineTracker.state == 1, "Timer should be canceled if we transitioned to a different state.");
                Locale locale = Locale.ENGLISH;
                onlineTracker.report("Backend didn't respond within 10 seconds\n");
                onlineTracker.moveTo(3);
                return;
            case 24:
                WebActivity webActivity = (WebActivity) b;
                View countdown = ((WebActivityBinding) webActivity.getBinding()).tvCountdown;
                NullChecks.checkExpression(countdown, "binding.tvCountdown");
                // Hides the countdown (8 is View.GONE) and shows the back button (0 is
                // View.VISIBLE) before giving it focus.
                countdown.setVisibility(8);
                View backButton = ((WebActivityBinding) webActivity.getBinding()).ivBack;
                NullChecks.checkExpression(backButton, "binding.ivBack");
                backButton.setVisibility(0);
                ((WebActivityBinding) webActivity.getBinding()).ivBack.requestFocus();
                // Records the current wall clock time in milliseconds as the time of the last ad.
                ADManager.Companion.get().updateADTime(System.currentTimeMillis());
                return;
            case 25:
                WorkRunner workRunner = (WorkRunner) b;
                workRunner.getClass();
                IndexedTask runnerTask = new IndexedTask(20, workRunner);
                ((SerialExecutor) workRunner.executor).submit(runnerTask);
                return;
            case 26:
                Throwable failure = (Throwable) b;
                // An out-of-memory failure stays an Error, with a clearer message and the original
                // as its cause. Every other failure is wrapped in a RuntimeException, so the
                // thread running this job always fails.
                if (failure instanceof OutOfMemoryError) {
                    OutOfMemoryError outOfMemoryError = new OutOfMemoryError("Firestore (25.0.0) ran out of memory. Check your queries to make sure they are not loading an excessive amount of data.");
                    outOfMemoryError.initCause(failure);
                    throw outOfMemoryError;
                }
                throw new RuntimeException("Internal error in Cloud Firestore (25.0.0).", failure);
            case 27:
                j8.f_2 delayedTask = (j8.f_2) b;
                ((j8.f_2) delayedTask.d_2).m0();
                if (((ScheduledFuture) delayedTask.c) != null) {
                    delayedTask.T();
                    ((Runnable) delayedTask.b).run();
                    return;
                }
                return;
            case 28:
                com.alravo.core.segment.i_2.a((com.alravo.core.segment.i_2) b);
                return;
            default:
                SettleTracker settleTracker = (SettleTracker) b;
                // Cleared first so that a new settle step can be posted while this one is handled.
                settleTracker.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleTracker.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                // Each step advances the drag helper's settle; while it is still settling, the
                // tracker posts another step toward the same target. Otherwise, state
                // s(targetState) is applied only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    settleTracker.continueSettling(settleTracker.targetState);
                    return;
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.s(settleTracker.targetState);
                    return;
                } else {
                    return;
                }
        }
    }
}
