/*
 * Gathers string keys, header names, link addresses and file-suffix lists as static constants,
 * with the nested RBOP and HEADERS classes as further groups. Every class has a private
 * constructor and a single INSTANCE, and the list getters return shared static lists.
 */
package com.fenletra.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Constants {
    /**
     * Key names come in two styles: upper-case ones mirror AppEnv getter names such as DATA_API
     * and WV_HOST, and lower-case ones carry a key_ prefix; each must match exactly wherever it is
     * read or written.
     */
    public static final String KEY_DATA_API = "DATA_API";
    public static final String KEY_DATA_API_EU = "DATA_API_EU";
    public static final String KEY_DEVICE_ID = "key_device_id";
    public static final String KEY_DL_SHOW_COUNT = "DL_SHOW_COUNT";
    public static final String KEY_DL_START_TIME = "DL_START_TIME";
    public static final String KEY_FIRST_FLAG = "key_first_flag";
    public static final String KEY_LIVE_API = "LIVE_API";
    public static final String KEY_LIVE_API_EU = "LIVE_API_EU";
    public static final String KEY_LOGO_HOST = "LOGO_HOST";
    public static final String KEY_MONETAG_CONF = "MONETAG_CONF";
    public static final String KEY_PAYMENT_BUY_LINK = "PAYMENT_BUY_LINK";
    public static final String KEY_PAYMENT_HELP_LINK = "PAYMENT_HELP_LINK";
    public static final String KEY_PRELOAD_LINK = "PRELOAD_LINK";
    public static final String KEY_STI = "STI";
    public static final String KEY_STINJ = "STINJ";
    public static final String KEY_STINJ_ENABLE = "STINJ_ENABLE";
    public static final String KEY_STK = "STK";
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_VERSION_INFO = "versionInfo";
    public static final String KEY_WV_HOST = "WV_HOST";
    public static final String NORDVPN_LINK = "https://go.nordvpn.net/aff_c?offer_id=15&aff_id=AFFILIATE_ID";
    public static final String WARP_LINK = "https://1.1.1.1/";

    public static final Constants INSTANCE = new Constants();

    /**
     * Query parameter names kept in a fixed-size list, so elements can be replaced but the size
     * cannot change.
     */
    private static final List<String> CSL_QUERY_LIST = Arrays.asList("_ctump", "_ctutt", "_ctuph");
    /**
     * Collections.singletonList is fully immutable, so set, add or remove on it throw
     * UnsupportedOperationException.
     */
    private static final List<String> DEF_PLAYLIST_FILES = Collections.singletonList(".m3u8");
    /**
     * Suffixes include the leading dot, and .m3u8 lives only in the playlist list, so the two
     * lists do not overlap.
     */
    private static final List<String> DEF_SEGMENT_FILES = Arrays.asList(".fmp4", ".mp4", ".webm", ".m4s", ".m4v",
            ".xml", ".mpd", ".json", ".ts");

    private Constants() {

    }

    public final List<String> getCSL_QUERY_LIST() {
        return CSL_QUERY_LIST;
    }

    public final List<String> getDEF_PLAYLIST_FILES() {
        return DEF_PLAYLIST_FILES;
    }

    public final List<String> getDEF_SEGMENT_FILES() {
        return DEF_SEGMENT_FILES;
    }

    /**
     * Colon-separated key strings; the first segment is common for every key except the vip one.
     */
    public static final class RBOP {
        public static final String KEY_COMMON_AD_APP = "common:ad:app";
        public static final String KEY_COMMON_CDNSMARTLINK_APP = "common:cdnSmartLink:app";
        public static final String KEY_COMMON_CDNSMARTLINK_CONFIG = "common:cdnSmartLink:config";
        public static final String KEY_COMMON_P2P_V3 = "common:p2p:v3";
        public static final String KEY_COMMON_SENSITIVE_LEAGUES = "common:sensitive:leagues:app";
        public static final String KEY_COMMON_WEB_CLIENT = "common:web:client";
        public static final String KEY_COMMON_WEB_SW2 = "common:web:sw2";
        public static final String KEY_VIP_PRICING = "vip:pricing";

        public static final RBOP INSTANCE = new RBOP();

        private RBOP() {

        }
    }

    /**
     * Header names are lower case. HTTP compares header names case-insensitively, but a map lookup
     * keyed by these strings does not.
     */
    public static final class HEADERS {
        public static final String KEY_ORIGIN = "origin";
        public static final String KEY_RB_SESSION = "rb-session";
        public static final String KEY_REFERER = "referer";
        public static final String KEY_UA = "user-agent";

        public static final HEADERS INSTANCE = new HEADERS();

        private HEADERS() {

        }
    }
}
