/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The public DoH services by host name; runs and tests resolve these names to this machine (stubs/hosts), where
 * stubs/servers/standin/DohStandIn answers.
 */
package com.alravo.core.utils;

public enum CachingFallbackDns$DoHProvider {
    CLOUDFLARE("https://cloudflare-dns.com/dns-query"),
    ALIBABA("https://dns.alidns.com/dns-query"),
    QUAD9("https://dns.quad9.net/dns-query"),
    OPENDNS("https://doh.opendns.com/dns-query"),
    NEXTDNS("https://dns.nextdns.io/dns-query");

    public final String url;

    CachingFallbackDns$DoHProvider(String url) {
        this.url = url;
    }
}
