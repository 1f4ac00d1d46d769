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

import oc.k_2;
import oc.l;
import oc.o0_2;
import oc.q0_2;

import sb.a_2;

public final class PollingOpenCallback implements l {
    public final HttpPolling polling;
    public final a_2 onOpened;

    public PollingOpenCallback(HttpPolling httpPolling, a_2 onOpened) {
        this.polling = httpPolling;
        this.onOpened = onOpened;
    }

    @Override
    public final void onFailure(k_2 call, IOException e) {
        // closed is set before anything else so poll() sends no loop request after a failed hello,
        // even when the error report is then skipped.
        this.polling.closed = true;
        if (((tc.h_2) call).o) {
            return;
        }
        PollingSignalAdapter listener = this.polling.listener;
        if (listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public final void onResponse(k_2 call, o0_2 response) {
        // running is set before onOpened starts the loop, so the loop's retry path and close()
        // treat the polling as active.
        this.polling.running = true;
        this.onOpened.invoke();
        q0_2 body = response.g;
        tb.h_2.b(body);
        JsonObject json = (JsonObject) GsonUtils.fromJson(body.f(), JsonObject.class);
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
