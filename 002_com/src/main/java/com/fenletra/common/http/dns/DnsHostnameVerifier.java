/*
 * TLS hostname verifier that delegates every check to FallbackDns.verifyHostname and returns its
 * result unchanged.
 */
package com.fenletra.common.http.dns;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class DnsHostnameVerifier implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return FallbackDns.verifyHostname(hostname, session);
    }
}
