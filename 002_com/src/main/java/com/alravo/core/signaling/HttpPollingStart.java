/*
 * Deferred action that starts the HTTP polling loop of its owner: invoke calls HttpPolling.poll on
 * the stored owner and returns m_2.a as its result.
 */
package com.alravo.core.signaling;

import gb.m_2;

import sb.a_2;

import tb.i_2;

final class HttpPollingStart extends i_2 implements a_2 {
    final HttpPolling owner;

    @Override
    public Object invoke() {
        this.invokeBody();
        return m_2.a;
    }

    public final void invokeBody() {
        HttpPolling.poll(this.owner);
    }

    public HttpPollingStart(HttpPolling httpPolling) {
        super(0);
        this.owner = httpPolling;
    }
}
