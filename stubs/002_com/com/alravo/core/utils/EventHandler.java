/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine's handler that carries errors to the exception listeners; errorWhat marks an error message.
 */
package com.alravo.core.utils;

import android.os.Handler;
import android.os.Looper;

public class EventHandler extends Handler {
    public final int errorWhat = 1;

    public EventHandler(Looper looper) {
        super(looper);
    }
}
