/*
 * A ClientFactory whose creator is the shared DnsHolder.clientCreator function.
 */
package com.alravo.core.utils;

public final class HttpClientFactory extends ClientFactory {

    @Override
    public final sb.a_2 creator() {
        return DnsHolder.clientCreator;
    }
}
