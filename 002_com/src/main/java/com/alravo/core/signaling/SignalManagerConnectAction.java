/*
 * Deferred action that connects the main WebSocket signaling of a SignalManager when invoke runs,
 * returning Unit.
 */
package com.alravo.core.signaling;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class SignalManagerConnectAction extends Lambda implements Function0 {
    final SignalManager owner;

    @Override
    public Object invoke() {
        this.invokeBody();
        return Unit.INSTANCE;
    }

    public final void invokeBody() {
        // Nothing happens once the manager is destroyed or while startingBackupServer is set
        // (SignalManagerListener.onOpen clears that flag), or when mainSignal is null.
        if (!this.owner.destroyed && !this.owner.startingBackupServer) {
            WebSocketSignaling mainSignal = this.owner.mainSignal;
            if (mainSignal != null) {
                mainSignal.connect();
            }
        }
    }

    public SignalManagerConnectAction(SignalManager signalManager) {
        super(0);
        this.owner = signalManager;
    }
}
