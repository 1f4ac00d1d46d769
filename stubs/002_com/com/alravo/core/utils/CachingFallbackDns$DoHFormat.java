/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * How a DoH query is sent: WIRE is RFC 8484's DNS message (GET with ?dns=, type application/dns-message).
 */
package com.alravo.core.utils;

public enum CachingFallbackDns$DoHFormat {
    WIRE
}
