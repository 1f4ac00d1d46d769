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
        private AppPPSettings appPPSettings = new AppPPSettings();

        public AppPPSettings getAppPPSettings() {
            return appPPSettings == null ? new AppPPSettings() : appPPSettings;
        }

        public Map<String, String> getRbHeaders() {
            return rbHeaders == null ? new HashMap<>() : rbHeaders;
        }
    }

    /** Whether P2P stays out of segments that the CDN smart link or HLS inject fetch. */
    public static final class AppPPSettings {
        private boolean bypassWhenCSLInject;
        private boolean bypassWhenHLSInject;

        public boolean getBypassWhenCSLInject() {
            return bypassWhenCSLInject;
        }

        public boolean getBypassWhenHLSInject() {
            return bypassWhenHLSInject;
        }
    }
}
