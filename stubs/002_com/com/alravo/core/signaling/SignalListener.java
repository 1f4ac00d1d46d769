/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public interface SignalListener {
    void onClose();

    void onMessage(JsonObject message, String signalName);

    void onOpen();
}
