/*
 * Stand-in for ESPN's public site API (site.api.espn.com), the scoreboard and match summary that ScoreboardFeed
 * reads. It answers from its own data file (stubs/data/espn-events.json, or events a test hands it): each entry is
 * one match with its ESPN path (e.g. soccer/all), league, date, state, venue and the two teams with name, logo,
 * score, statistics and roster. A date of the form "+N" or "-N" followed by "T..." is N days from today (UTC),
 * so the start command always has matches for today.
 *   GET /apis/site/v2/sports/{sport}/{league}/scoreboard[?dates=YYYYMMDD]  the matches of that path and day
 *                                                                         (today without dates)
 *   GET /apis/site/v2/sports/soccer/all/summary?event=ID                   rosters and box score of one match
 * Anything else, and a summary of an unknown match, is 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EspnStandIn implements HttpHandler {
    public static final String[] HOSTS = {"site.api.espn.com"};
    private static final Pattern SCOREBOARD =
            Pattern.compile("/apis/site/v2/sports/([a-z-]+/[a-z0-9.-]+)/scoreboard");
    private static final Pattern SUMMARY = Pattern.compile("/apis/site/v2/sports/soccer/([a-z0-9.-]+)/summary");
    private final JSONArray events;

    public EspnStandIn(JSONArray events) {
        this.events = events;
    }

    public EspnStandIn(File data) throws IOException, JSONException {
        this(new JSONObject(StandIns.read(data)).getJSONArray("events"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = StandIns.query(exchange);
            Matcher scoreboard = SCOREBOARD.matcher(path);
            if (scoreboard.matches()) {
                String day = query.getOrDefault("dates", "");
                if (day.isEmpty()) day = LocalDate.now(ZoneOffset.UTC).toString().replace("-", "");
                StandIns.send(exchange, 200, "application/json", scoreboard(scoreboard.group(1), day).toString());
                return;
            }
            if (SUMMARY.matcher(path).matches()) {
                JSONObject match = find(query.getOrDefault("event", ""));
                if (match != null) {
                    StandIns.send(exchange, 200, "application/json", summary(match).toString());
                    return;
                }
            }
            StandIns.send(exchange, 404, "application/json", "{\"code\":404,\"message\":\"Not Found\"}");
        } catch (JSONException e) {
            StandIns.send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject scoreboard(String espnPath, String day) throws JSONException {
        JSONArray list = new JSONArray();
        String leagueName = "";
        for (int i = 0; i < events.length(); i++) {
            JSONObject match = events.getJSONObject(i);
            String date = date(match.getString("date"));
            if (!espnPath.equals(match.getString("path")) || !date.replace("-", "").startsWith(day)) continue;
            leagueName = match.optString("league");
            JSONObject competition = new JSONObject()
                    .put("id", match.getString("id"))
                    .put("date", date)
                    .put("league", new JSONObject().put("name", match.optString("league")))
                    .put("venue", new JSONObject().put("fullName", match.optString("venue")))
                    .put("status", new JSONObject().put("type", new JSONObject()
                            .put("state", match.optString("state", "pre"))
                            .put("completed", "post".equals(match.optString("state")))
                            .put("detail", match.optString("detail"))))
                    .put("competitors", new JSONArray()
                            .put(competitor(match.getJSONObject("home"), "home"))
                            .put(competitor(match.getJSONObject("away"), "away")));
            list.put(new JSONObject().put("id", match.getString("id")).put("date", date)
                    .put("name", match.getJSONObject("home").getString("name") + " vs "
                            + match.getJSONObject("away").getString("name"))
                    .put("competitions", new JSONArray().put(competition)));
        }
        return new JSONObject().put("leagues", new JSONArray().put(new JSONObject().put("name", leagueName)))
                .put("events", list);
    }

    private static JSONObject competitor(JSONObject team, String side) throws JSONException {
        JSONObject competitor = new JSONObject().put("homeAway", side)
                .put("team", new JSONObject().put("displayName", team.getString("name"))
                        .put("logo", team.optString("logo")))
                .put("statistics", statistics(team));
        if (team.has("score")) competitor.put("score", team.getString("score"));
        return competitor;
    }

    /** Each entry of the team's "stats" object (name: [label, value]) as an ESPN statistic. */
    private static JSONArray statistics(JSONObject team) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject stats = team.optJSONObject("stats");
        if (stats == null) return result;
        for (Iterator<String> names = stats.keys(); names.hasNext(); ) {
            String name = names.next();
            JSONArray stat = stats.getJSONArray(name);
            result.put(new JSONObject().put("name", name).put("displayName", stat.getString(0))
                    .put("displayValue", stat.getString(1)));
        }
        return result;
    }

    private JSONObject summary(JSONObject match) throws JSONException {
        JSONArray rosters = new JSONArray(), teams = new JSONArray();
        for (String side : new String[] {"home", "away"}) {
            JSONObject team = match.getJSONObject(side);
            JSONArray players = new JSONArray();
            JSONArray roster = team.optJSONArray("roster");
            for (int i = 0; roster != null && i < roster.length(); i++) {
                JSONArray player = roster.getJSONArray(i); // [jersey, name, position, starter]
                players.put(new JSONObject().put("jersey", player.getString(0))
                        .put("athlete", new JSONObject().put("displayName", player.getString(1)))
                        .put("position", new JSONObject().put("displayName", player.getString(2)))
                        .put("starter", player.getBoolean(3)));
            }
            rosters.put(new JSONObject().put("homeAway", side).put("roster", players));
            teams.put(new JSONObject().put("homeAway", side).put("statistics", statistics(team)));
        }
        return new JSONObject().put("header", new JSONObject().put("id", match.getString("id")))
                .put("rosters", rosters).put("boxscore", new JSONObject().put("teams", teams));
    }

    private JSONObject find(String id) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            JSONObject match = events.getJSONObject(i);
            if (match.getString("id").equals(id) && match.getString("path").startsWith("soccer/")) return match;
        }
        return null;
    }

    /** An absolute ISO date as it is, or "+N"/"-N" days from today (UTC) joined to the time after "T". */
    private static String date(String value) {
        if (!value.startsWith("+") && !value.startsWith("-")) return value;
        int t = value.indexOf('T');
        return LocalDate.now(ZoneOffset.UTC).plusDays(Long.parseLong(value.substring(0, t))) + value.substring(t);
    }
}
