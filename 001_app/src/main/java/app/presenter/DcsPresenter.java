/*
 * Requests DCS data using stored credentials and device details. On both success and failure it
 * refreshes the shared time state before reporting to the view. Only success also copies the
 * session real time into the clock store and recomputes the stored offset. A non-empty body is
 * decoded into a code for the success callback, while an empty body or an error goes to the
 * failure callback.
 */
package app.presenter;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import clock.ClockStore;

import config.PrefKeys;

import core.App;

import device.DeviceInfo;

import ext.ErrorMapper;
import ext.Extensions;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

import rx.BaseObserver;

import service.ApiService;

import session.SessionState;

import storage.Prefs;

import sync.TimeSync;

import tools.ClockInfo;
import tools.NetworkUtils;
import tools.SessionInfo;

import ui.DcsView;

import wiwy.CodeDecoder;

public final class DcsPresenter extends BasePresenter {
    private final String TAG;

    public DcsPresenter(DcsView view) {
        super(view);
        this.TAG = DcsPresenter.class.getSimpleName();
    }

    /**
     * Static entry point that runs the instance's offset calculation; the result observer calls it
     * after a successful response.
     */
    public static final void resyncClock(DcsPresenter presenter) {
        presenter.syncClockOffset();
    }

    // Stores how far the base time lies from the offset-adjusted system clock.
    private final void syncClockOffset() {
        int currentOffset = Extensions.parseInt(ClockInfo.INSTANCE.getOffset());
        // Example: an offset of "300" becomes -300, so with the clock at 1,000,000 the adjusted
        // time is 999,700. A base time of 1,000,500 then stores 800, and because of the absolute
        // value a base time of 998,900 would store 800 as well.
        int untrustedCurrentOffsetMillis = currentOffset * -1;
        long untrustedSystemTimeMillis = System.currentTimeMillis() + untrustedCurrentOffsetMillis;
        ClockStore clockStore = ClockStore.INSTANCE;
        long bootTimeMillis = Extensions.parseLong(clockStore.getBaseTime());
        clockStore.setClockOffset(Math.abs(bootTimeMillis - untrustedSystemTimeMillis));
    }

    public final void fetchDcsData(String authVersion, String authCode, int desinationCode) {
        Prefs prefs = Prefs.INSTANCE;
        App.Companion app = App.Companion;
        // Token and user id fall back to empty strings when nothing is stored, and are sent as
        // they are.
        String token = (String) prefs.get(app.getContext(), PrefKeys.INSTANCE.getTokenKey(), "");
        String userId = (String) prefs.get(app.getContext(), PrefKeys.INSTANCE.getUserIdKey(), "");
        String deviceId = DeviceInfo.Companion.get().getDeviceId(app.getContext());
        ApiService apiService = ApiService.Companion.get();
        String tSessionID = SessionInfo.INSTANCE.getSessionId();
        String deviceFw = Build.VERSION.RELEASE;
        String deviceMacAddr = NetworkUtils.getLocalMac();
        // The request is subscribed on the IO scheduler, and the lifecycle binding on the next
        // line lets the view end it.
        Observable observable = apiService.requestDcs(tSessionID, authCode, authVersion, deviceId, deviceFw, deviceMacAddr, token, userId).subscribeOn(Schedulers.io());
        Extensions.withLifecycle(observable, ((DcsView) getView()).bindToLifecycle()).subscribe(new BaseObserver() {
            public void onDcsResult(String t) {
                super.onNext(t);
                ClockStore clockStore = ClockStore.INSTANCE;
                SessionState realTime = SessionState.INSTANCE;
                // The session real time is copied into the clock store, the offset is recomputed,
                // and the same real time is handed to the time sync.
                clockStore.setRealTime(String.valueOf(realTime.getRealTime()));
                DcsPresenter.resyncClock(DcsPresenter.this);
                TimeSync.Companion.get().update(realTime.getRealTime());
                // Stores the time since boot at this reply under "dcs_realtime"; the error path
                // writes the same key, so it marks the last DCS reply of either kind.
                prefs.put(App.Companion.getContext(), "dcs_realtime", SystemClock.elapsedRealtime());
                // An empty body is reported as a failure with an empty code instead of being
                // decoded.
                boolean empty = t.length() == 0;
                if (!empty) {
                    String code = CodeDecoder.decode(t);
                    if (TextUtils.isEmpty(code)) {
                        code = "unknown";
                    }
                    ((DcsView) DcsPresenter.this.getView()).onDcsSuccess(authVersion, code, t, desinationCode);
                    return;
                }
                ((DcsView) DcsPresenter.this.getView()).onDcsFailed("");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                TimeSync.Companion.get().update(SessionState.INSTANCE.getRealTime());
                prefs.put(App.Companion.getContext(), "dcs_realtime", SystemClock.elapsedRealtime());
                String code = ErrorMapper.toErrorCode(e, "EA7", "EA9", "500");
                // An HTTP 401 replaces the mapped code with "DCS0001"; every other error keeps the
                // mapper's result.
                if (e instanceof HttpException && ((HttpException) e).code() == 401) {
                    code = "DCS0001";
                }
                ((DcsView) DcsPresenter.this.getView()).onDcsFailed(code);
            }

            // Routes the untyped callback to the typed handler.
            @Override
            public void onNext(Object o) {
                onDcsResult((String) o);
            }
        });
    }
}
