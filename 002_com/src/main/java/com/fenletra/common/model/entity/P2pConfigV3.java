/*
 * RBOP "common:p2p:v3": the P2P and stream-request settings; basicConfig.rbHeaders go on every API
 * and stream request.
 */
package com.fenletra.common.model.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class P2pConfigV3 {
    private long version;
    private BasicConfig basicConfig = new BasicConfig();
    private List<Rule> rules = new ArrayList<>();
    private Map<String, PpProviderConfig> providers = new HashMap<>();

    /** Which provider serves which app types; the first matching rule wins. */
    public List<Rule> getRules() {
        return rules == null ? new ArrayList<>() : rules;
    }

    public Map<String, PpProviderConfig> getProviders() {
        return providers == null ? new HashMap<>() : providers;
    }

    public long getVersion() {
        return version;
    }

    public BasicConfig getBasicConfig() {
        return basicConfig == null ? new BasicConfig() : basicConfig;
    }

    public static final class BasicConfig {
        private Map<String, String> rbHeaders = new HashMap<>();
        private AppPPSettings appPPSettings = new AppPPSettings();
        /** Segment URLs containing one of these never go through P2P. */
        private List<String> blackDomains = new ArrayList<>();
        private List<String> playlistFiles = new ArrayList<>();
        private List<String> dashMediaFiles = new ArrayList<>();
        private List<String> segmentFiles = new ArrayList<>();

        public List<String> getBlackDomains() {
            return blackDomains == null ? new ArrayList<>() : blackDomains;
        }

        public List<String> getPlaylistFiles() {
            return playlistFiles;
        }

        public List<String> getDashMediaFiles() {
            return dashMediaFiles;
        }

        public List<String> getSegmentFiles() {
            return segmentFiles;
        }

        public AppPPSettings getAppPPSettings() {
            return appPPSettings == null ? new AppPPSettings() : appPPSettings;
        }

        public Map<String, String> getRbHeaders() {
            return rbHeaders == null ? new HashMap<>() : rbHeaders;
        }
    }

    public static final class Rule {
        private List<Condition> conditions = new ArrayList<>();
        private String provider;

        public List<Condition> getConditions() {
            return conditions == null ? new ArrayList<>() : conditions;
        }

        public String getProvider() {
            return provider;
        }
    }

    public static final class Condition {
        private List<String> appTypes = new ArrayList<>();

        public List<String> getAppTypes() {
            return appTypes == null ? new ArrayList<>() : appTypes;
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
