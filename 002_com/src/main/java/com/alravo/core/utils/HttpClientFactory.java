/*
 * A ClientFactory whose creator is the shared DnsHolder.clientCreator function.
 */
package com.alravo.core.utils;

public final class HttpClientFactory extends ClientFactory {

    @Override
    public final kotlin.jvm.functions.Function0 creator() {
        return DnsHolder.clientCreator;
    }
}
