/*
 * Deferred action that starts the HTTP polling loop of its owner: invoke calls HttpPolling.poll on
 * the stored owner and returns Unit as its result.
 */
package com.alravo.core.signaling;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class HttpPollingStart extends Lambda implements Function0 {
    final HttpPolling owner;

    @Override
    public Object invoke() {
        this.invokeBody();
        return Unit.INSTANCE;
    }

    public final void invokeBody() {
        HttpPolling.poll(this.owner);
    }

    public HttpPollingStart(HttpPolling httpPolling) {
        super(0);
        this.owner = httpPolling;
    }
}
