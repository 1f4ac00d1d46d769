/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The SDK clients' resolver: a cached answer while its TTL runs, else the primary (system) resolver, else each DoH
 * provider in order (RFC 8484, through OkHttp's DnsOverHttps), else a stale cached answer. A primary answer made only
 * of blocked addresses (config.blacklistedIps: loopback, unspecified, broadcast) counts as hijacked and goes to DoH;
 * DoH answers come over TLS and are taken as they are.
 */
package com.alravo.core.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

public final class CachingFallbackDns implements Dns {
    public static final MediaType MEDIA_TYPE = MediaType.get("application/dns-message");

    public final DnsConfig config;
    private final Lazy<OkHttpClient> dohClient = LazyKt.lazy(new CachingFallbackDns$dohClient$2(this));
    private final Lazy<ExecutorService> executor = LazyKt.lazy(CachingFallbackDns$executor$2.INSTANCE);
    private final Map<DnsCacheKey, DnsCacheEntry> cache = new ConcurrentHashMap<>();

    public CachingFallbackDns(DnsConfig config) {
        this.config = config;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        DnsCacheKey key = new DnsCacheKey(hostname);
        DnsCacheEntry cached = cache.get(key);
        if (cached != null && System.currentTimeMillis() < cached.expireTime) return cached.addresses;
        List<InetAddress> found = new ArrayList<>();
        try {
            for (InetAddress address : config.primaryDns.lookup(hostname)) {
                if (!config.blacklistedIps.contains(address.getHostAddress())) found.add(address);
            }
        } catch (UnknownHostException ignored) {
        }
        for (Object provider : config.dohProviders) {
            if (!found.isEmpty()) break;
            DnsOverHttps doh = new DnsOverHttps.Builder().client(dohClient.getValue())
                    .url(HttpUrl.get(((CachingFallbackDns$DoHProvider) provider).url)).build();
            try {
                found = executor.getValue().submit(() -> doh.lookup(hostname)).get(config.timeoutSeconds, TimeUnit.SECONDS);
            } catch (Exception failed) {
                found = new ArrayList<>();
            }
        }
        if (!found.isEmpty()) {
            cache.put(key, new DnsCacheEntry(found, System.currentTimeMillis() + config.cacheTtlSeconds * 1000));
            return found;
        }
        if (cached != null) return cached.addresses;
        throw new UnknownHostException(hostname);
    }
}
