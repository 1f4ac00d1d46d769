/*
 * Builds logo image URLs on the logo host from ParamsManager. An absolute http(s) input keeps its
 * path but gets the logo host's authority. Any other non-empty value is treated as a file name and
 * appended to the logo host plus a folder chosen by sport type, or a fixed country folder. Null or
 * empty input gives an empty string.
 */
package com.fenletra.common.constants;

import android.net.Uri;

import com.fenletra.common.manager.ParamsManager;
import com.fenletra.common.proto.common.PBSportType;

public final class LogoConstant {
    public static final String AELOGO_V2_PATH = "/aelogo/v2/team/";
    public static final String BASEBALL_TEAM_PATH = "/aelogo/baseball/team/";
    public static final String BASKETBALL_TEAM_PATH = "/aelogo/basketball/team/";
    public static final String COUNTRY_LOGO_PATH = "/aelogo/country/";
    public static final String FOOTBALL_TEAM_LOGO_PATH = "/aelogo/football/team/";
    public static final String LIN_LOGO_PATH = "/linlogo/res/image/data/";
    public static final String VOLLEYBALL_TEAM_PATH = "/aelogo/volleyball/team/";

    public static final LogoConstant INSTANCE = new LogoConstant();

    private LogoConstant() {

    }

    /**
     * 完整的 http 地址, 将 host 替换为 logo host
     */
    private final String getCompletedServerUrl(String url) {
        // Returns null for null, empty or non-http input, and for an http URL with no authority;
        // either way the caller falls to the relative-name branch. The http prefix test also
        // accepts https.
        if (url != null && url.length() != 0) {
            if (!url.startsWith("http")) {
                return null;
            }
            Uri uri = Uri.parse(url);
            String authority = uri.getAuthority();
            if (authority != null && authority.length() != 0) {
                Uri.Builder builder = uri.buildUpon();
                // Only the authority is swapped. An input on some host with path /x/1.png keeps
                // its own scheme, path and query and moves to the logo host's authority; the logo
                // host's own scheme and path are ignored.
                builder.authority(Uri.parse(ParamsManager.INSTANCE.getLogoHost()).getAuthority());
                return builder.build().toString();
            }
        }
        return null;
    }

    /**
     * Treats null and empty as complete, so it returns false only for a non-empty string that does
     * not start with http.
     */
    private final boolean isCompletedUrl(String url) {
        if (url != null && url.length() != 0) {
            if (url.startsWith("http")) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final String getCountryLogo(String logo) {
        if (logo != null && logo.length() != 0) {
            String completedServerUrl = getCompletedServerUrl(logo);
            if (completedServerUrl != null && completedServerUrl.length() != 0) {
                return completedServerUrl;
            }
            // Relative names are joined without adding a slash, so logo 12.png gives the logo host
            // followed by /aelogo/country/12.png.
            return ParamsManager.INSTANCE.getLogoHost() + COUNTRY_LOGO_PATH + logo;
        }
        return "";
    }

    public final String getTeamLogo(PBSportType sportType, String logo) {
        if (logo != null && logo.length() != 0) {
            String completedServerUrl = getCompletedServerUrl(logo);
            if (completedServerUrl != null && completedServerUrl.length() != 0) {
                return completedServerUrl;
            }
            String path;
            // Sports that share a folder fall through to one case: tennis, badminton, cricket,
            // hockey and handball use the v2 folder, while rugby, American football and Australian
            // rules use the lin folder.
            switch (sportType) {
                case ST_FOOTBALL:
                    path = FOOTBALL_TEAM_LOGO_PATH + logo;
                    break;
                case ST_BASKETBALL:
                    path = BASKETBALL_TEAM_PATH + logo;
                    break;
                case ST_TENNIS:
                case ST_BADMINTON:
                case ST_CRICKET:
                case ST_HOCKEY:
                case ST_HANDBALL:
                    path = AELOGO_V2_PATH + logo;
                    break;
                case ST_RUGBY:
                case ST_AM_FOOTBALL:
                case ST_AUSSIE_RULES:
                    path = LIN_LOGO_PATH + logo;
                    break;
                case ST_BASEBALL:
                    path = BASEBALL_TEAM_PATH + logo;
                    break;
                case ST_VOLLEYBALL:
                    path = VOLLEYBALL_TEAM_PATH + logo;
                    break;
                default:
                    path = null;
                    break;
            }
            return path == null ? "" : ParamsManager.INSTANCE.getLogoHost() + path;
        }
        return "";
    }
}
