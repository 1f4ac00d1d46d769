/*
 * Passes events from the signaling channels to a SignalManager's own listener. The manager's
 * peerAlive flag makes open and close reach that listener once per change of state.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public final class SignalManagerListener implements SignalListener {
    public final SignalManager manager;

    public SignalManagerListener(SignalManager signalManager) {
        this.manager = signalManager;
    }

    @Override
    public final void onClose() {
        // A close is passed on only if the manager was alive and isOpen() reports no channel still
        // open.
        if (!this.manager.peerAlive || this.manager.isOpen()) {
            return;
        }
        this.manager.peerAlive = false;
        SignalListener listener = this.manager.listener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public final void onMessage(JsonObject msg, String signalName) {
        SignalListener listener = this.manager.listener;
        if (listener != null) {
            listener.onMessage(msg, signalName);
        }
    }

    @Override
    public final void onOpen() {
        // Any open ends the backup-start phase, which lets SignalManagerConnectAction connect the
        // main signal again.
        this.manager.startingBackupServer = false;
        if (!this.manager.peerAlive) {
            this.manager.peerAlive = true;
            SignalListener listener = this.manager.listener;
            if (listener != null) {
                listener.onOpen();
            }
        }
    }
}
