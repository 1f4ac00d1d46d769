/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine's signal manager: the app's signal channel (WebSocketSignaling: WebSocket, HTTP polling when the socket
 * fails) on the main signal addresses of the settings, whose events SignalManagerListener hands to the engine's
 * listener. The stand-in starts no backup server (the backup addresses stay unused), so startingBackupServer stays off.
 */
package com.alravo.core.signaling;

public final class SignalManager {
    public volatile boolean destroyed;
    public volatile boolean startingBackupServer;
    public volatile boolean peerAlive;
    public final WebSocketSignaling mainSignal;
    public volatile SignalListener listener;

    public SignalManager(SignalAddresses addresses, String query, SignalListener listener) {
        this.listener = listener;
        mainSignal = new WebSocketSignaling(addresses.mainAddrs, query, "main");
        mainSignal.setListener(new SignalManagerListener(this));
    }

    /** Connects the main signal through SignalManagerConnectAction (nothing once destroyed). */
    public void connect() {
        new SignalManagerConnectAction(this).invoke();
    }

    public boolean isOpen() {
        return mainSignal.isOpen();
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainSignal.destroy();
    }
}
