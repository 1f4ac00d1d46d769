/*
 * RBOP "common:p2p:v3": the P2P and stream-request settings; basicConfig.rbHeaders go on every API
 * and stream request.
 */
package com.fenletra.common.model.entity;

import java.util.HashMap;
import java.util.Map;

public final class P2pConfigV3 {
    private long version;
    private BasicConfig basicConfig = new BasicConfig();

    public long getVersion() {
        return version;
    }

    public BasicConfig getBasicConfig() {
        return basicConfig == null ? new BasicConfig() : basicConfig;
    }

    public static final class BasicConfig {
        private Map<String, String> rbHeaders = new HashMap<>();

        public Map<String, String> getRbHeaders() {
            return rbHeaders == null ? new HashMap<>() : rbHeaders;
        }
    }
}
