/*
 * Mutable holder for one sports event whose data may come from up to three servers. It carries
 * per-server ids, teams, scores, status, stream sources, lineups, stats and head-to-head lines.
 * Every field starts as an empty string, an empty list, "other", "scheduled" or zero rather than
 * null. snapshot produces a copy whose lists can be changed without touching the original.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SportsEvent {
    /**
     * The prefix of id ("rb:", "ws:" or "lt:") is read by SportsEventSources to decide which
     * server labels the event gets.
     */
    public String id = "", sport = "other", league = "", home = "", away = "";
    public String serverLabel = "", server1EventId = "", server2EventId = "";
    public String server3EventId = "";
    public String leagueLogo = "", homeLogo = "", awayLogo = "";
    /**
     * status is filtered on by SportsCardOrder, where "finished" is what the "active" filter
     * excludes. startTime is sorted there as a plain string.
     */
    public String status = "scheduled", startTime = "", homeScore = "", awayScore = "";
    public String overview = "", scoreSource = "";
    public List<String> homeAliases = new ArrayList<>(), awayAliases = new ArrayList<>();
    public boolean hot, streamAvailable;
    public int statusCode;
    public long leagueId, footballFirstStart, footballSecondStart;
    public long wiwyEndMillis;
    public String countryName = "", countryLogo = "";
    public String liveClock = "";
    public List<Source> sources = new ArrayList<>();
    public List<String> homeLineup = new ArrayList<>(), awayLineup = new ArrayList<>();
    public List<Stat> stats = new ArrayList<>();
    public List<String> h2h = new ArrayList<>();
    public String wiwyLinksPath = "";
    public List<String> wiwyLinksPaths = new ArrayList<>();

    /**
     * Every list field gets a new list. Sources are copied one by one through Source.snapshot,
     * while Stat objects are shared, so changing a Stat's fields shows in both events.
     */
    public SportsEvent snapshot() {
        SportsEvent c = new SportsEvent();
        c.id = id; c.sport = sport; c.league = league; c.serverLabel = serverLabel;
        c.server1EventId = server1EventId; c.server2EventId = server2EventId;
        c.server3EventId = server3EventId;
        c.home = home; c.away = away; c.leagueLogo = leagueLogo;
        c.homeLogo = homeLogo; c.awayLogo = awayLogo;
        c.status = status; c.startTime = startTime; c.hot = hot;
        c.streamAvailable = streamAvailable;
        c.statusCode = statusCode;
        c.leagueId = leagueId; c.countryName = countryName; c.countryLogo = countryLogo;
        c.homeScore = homeScore; c.awayScore = awayScore; c.scoreSource = scoreSource;
        c.overview = overview; c.liveClock = liveClock;
        c.homeAliases = new ArrayList<>(homeAliases);
        c.awayAliases = new ArrayList<>(awayAliases);
        c.footballFirstStart = footballFirstStart;
        c.footballSecondStart = footballSecondStart;
        c.sources = new ArrayList<>();
        // Null sources are skipped, so the copy can hold fewer sources than the original.
        for (Source source : sources) if (source != null) c.sources.add(source.snapshot());
        c.homeLineup = new ArrayList<>(homeLineup);
        c.awayLineup = new ArrayList<>(awayLineup);
        c.stats = new ArrayList<>(stats); c.h2h = new ArrayList<>(h2h);
        c.wiwyLinksPath = wiwyLinksPath;
        c.wiwyLinksPaths = new ArrayList<>(wiwyLinksPaths);
        c.wiwyEndMillis = wiwyEndMillis;
        return c;
    }

    public static final class Source {
        public String name = "", url = "";
        /**
         * Filled by SportsEventSources when empty: Servidor 1 if any rb field is set, otherwise
         * Servidor 2.
         */
        public List<String> serverLabels = new ArrayList<>();
        public Map<String, String> headers = new LinkedHashMap<>();
        public long rbStreamId, rbMatchId;
        public int rbSportType, rbSiteType;
        public boolean rbNeedsResolution;
        public String wiwyTokenApi = "";
        public String drmApi = "";
        public int drmScheme;
        public Source(String name, String url) { this.name = name; this.url = url; }
        public Source() {}
        public Source snapshot() {
            Source c = new Source(name, url);
            // Labels and headers go into fresh collections, so editing them in the copy leaves the
            // original unchanged.
            c.serverLabels = new ArrayList<>(serverLabels); c.headers.putAll(headers);
            c.rbStreamId = rbStreamId; c.rbMatchId = rbMatchId;
            c.rbSportType = rbSportType; c.rbSiteType = rbSiteType;
            c.rbNeedsResolution = rbNeedsResolution; c.wiwyTokenApi = wiwyTokenApi;
            c.drmApi = drmApi; c.drmScheme = drmScheme; return c;
        }
    }

    /**
     * One statistic row: a label with the home and away values as text.
     */
    public static final class Stat {
        public String label = "", home = "", away = "";
        public Stat(String label, String home, String away) {
            this.label = label; this.home = home; this.away = away;
        }
        public Stat() {}
    }
}
