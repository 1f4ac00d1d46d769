/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The signal channel interface that the SDK's SignalManager drives; the app's WebSocketSignaling implements it.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface Signaling {
    void close();

    boolean connect();

    void destroy();

    boolean getConnecting();

    boolean getNormalClosed();

    String getSignalName();

    boolean isBackupConnected();

    boolean isClosed();

    boolean isOpen();

    boolean reconnect(String reason);

    void sendReject(String remotePeerId, String reason, boolean fatal, String preferredSignal);

    String sendSignal(String remotePeerId, JsonObject data, String preferredSignal);

    String sendSignalBatch(String remotePeerId, JsonArray data, String preferredSignal);

    void setListener(SignalListener listener);
}
