/*
 * Callback for the polling hello request. A failure marks the polling closed and reports the
 * error. A response marks it running, starts the loop through onOpened and reads the protocol
 * version from the JSON body.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;
import com.alravo.core.utils.GsonExtensionsKt;
import com.alravo.core.utils.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.jvm.functions.Function0;

public final class PollingOpenCallback implements Callback {
    public final HttpPolling polling;
    public final Function0 onOpened;

    public PollingOpenCallback(HttpPolling httpPolling, Function0 onOpened) {
        this.polling = httpPolling;
        this.onOpened = onOpened;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // closed is set before anything else so poll() sends no loop request after a failed hello,
        // even when the error report is then skipped.
        this.polling.closed = true;
        if (call.isCanceled()) {
            return;
        }
        PollingSignalAdapter listener = this.polling.listener;
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // running is set before onOpened starts the loop, so the loop's retry path and close()
        // treat the polling as active.
        this.polling.running = true;
        this.onOpened.invoke();
        ResponseBody body = response.body();
        JsonObject json = (JsonObject) GsonUtils.fromJson(body.string(), JsonObject.class);
        // A body that does not parse to a JSON object is reported as onError(null), which
        // PollingSignalAdapter turns into a close without logging a stack trace.
        if (json == null) {
            PollingSignalAdapter listener = this.polling.listener;
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        PollingSignalAdapter listener = this.polling.listener;
        if (listener != null) {
            // The "ver" field becomes protocolVersion through PollingSignalAdapter.onOpen.
            listener.onOpen(GsonExtensionsKt.getInt(json, "ver"));
        }
    }
}
