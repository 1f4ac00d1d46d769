/*
 * Shares one HttpClientFactory and the creator function that builds the default client.
 */
package com.alravo.core.utils;

public abstract class DnsHolder {
    public static final HttpClientFactory clientFactory = new HttpClientFactory();
    public static final kotlin.jvm.functions.Function0 clientCreator = HttpClientBase$Companion$creator$1.INSTANCE;
}
