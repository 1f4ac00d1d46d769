/*
 * RBOP "common:web:sw2": the fallback proxies of Sw2NetManager and the regions where they are used.
 */
package com.fenletra.common.model.entity;

import java.util.ArrayList;
import java.util.List;

public final class CommonWebSw2Config {
    private List<String> fallbackProxies = new ArrayList<>();
    private Sw2NetEnable sw2NetEnable = new Sw2NetEnable();

    public List<String> getFallbackProxies() {
        return fallbackProxies == null ? new ArrayList<>() : fallbackProxies;
    }

    public Sw2NetEnable isSw2NetEnable() {
        return sw2NetEnable == null ? new Sw2NetEnable() : sw2NetEnable;
    }

    public static final class Sw2NetEnable {
        /** Comma-separated country codes. */
        private String appRegions = "";

        public String getAppRegions() {
            return appRegions == null ? "" : appRegions;
        }
    }
}
