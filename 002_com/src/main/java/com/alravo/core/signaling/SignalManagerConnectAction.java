/*
 * Deferred action that connects the main WebSocket signaling of a SignalManager when invoke runs,
 * returning m_2.a.
 */
package com.alravo.core.signaling;

import gb.m_2;

import sb.a_2;

import tb.i_2;

final class SignalManagerConnectAction extends i_2 implements a_2 {
    final SignalManager owner;

    @Override
    public Object invoke() {
        this.invokeBody();
        return m_2.a;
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
