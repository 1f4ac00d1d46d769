/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;

public interface PollingListener {
    void onClose();

    void onError(Exception exception);

    void onMessage(JsonArray messages);

    void onOpen(int version);
}
