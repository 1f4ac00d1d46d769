/*
 * Fetches one scoreboard from the ESPN public site API and turns it into SportsEvent items. load
 * checks the sport and date, builds the request URL and downloads the body through fetch under an
 * 8 MB cap. It then hands the text to parse, which walks each event's competitions, plus any
 * competitions nested in groupings, through addCompetitions. details follows the same fetch path
 * for a single football match, and parseDetails adds lineups and paired statistics to the event it
 * was given. The only shared state is constants, and every helper reads missing JSON keys as empty
 * strings through text, so absent fields skip an item or leave a field blank rather than throwing.
 */
package app.elvolia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fuente puntual y sin credenciales para marcadores. El endpoint solicitado
 * determina el deporte; una respuesta con contenido de otro evento se rechaza.
 */
public final class ScoreboardFeed {
    private static final String BASE =
            "https://site.api.espn.com/apis/site/v2/sports/";
    /**
     * Byte ceiling applied both to the declared Content-Length and to the running total while
     * reading; parse reuses the same number as a character limit on the text it accepts.
     */
    private static final int MAX_BYTES = 8 * 1024 * 1024;

    private ScoreboardFeed() {}

    public static List<SportsEvent> load(String sport, String dateYYYYMMDD)
            throws IOException {
        String endpoint = endpoint(sport);
        // A null date becomes empty, which leaves the dates parameter out; any non-empty value
        // must be exactly eight digits, so a value with dashes or only seven digits is rejected.
        // Only the shape is checked, not whether the day exists.
        String date = dateYYYYMMDD == null ? "" : dateYYYYMMDD;
        if (!date.isEmpty() && !date.matches("[0-9]{8}")) {
            throw new IOException("La fecha debe tener formato YYYYMMDD");
        }
        // The sport is passed on so parse can validate it again and put it into each event id.
        return parse(fetch(scoreboardUrl(endpoint, date)), sport);
    }

    /** Construye la URL exacta del marcador, con límite 1000 y fecha opcional. */
    static String scoreboardUrl(String endpoint, String date) {
        // Example: endpoint basketball/nba with an empty date gives the base followed by
        // basketball/nba/scoreboard?limit=1000; a non-empty date is appended as &dates= followed
        // by its eight digits.
        return BASE + endpoint + "/scoreboard?limit=1000"
                + (date.isEmpty() ? "" : "&dates=" + date);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(15_000);
        // Redirects are not followed, so a 3xx reply reaches the status check below and fails as a
        // non-200 code.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "ElvoLia/1.0");
        try {
            // getResponseCode sends the request; any status other than 200, including 204 or a
            // redirect, throws before the body is read.
            int code = connection.getResponseCode();
            if (code != 200) throw new IOException("ESPN respondió HTTP " + code);
            // A declared length above the cap fails early; an unknown length reports -1 and
            // passes, which leaves the loop check as the real limit.
            if (connection.getContentLength() > MAX_BYTES) {
                throw new IOException("La respuesta supera 8 MB");
            }
            try (InputStream input = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checked before writing, so the buffer never grows past MAX_BYTES; a body of
                    // exactly 8 MB is accepted, and one byte more is not.
                    if (output.size() + read > MAX_BYTES) {
                        throw new IOException("La respuesta supera 8 MB");
                    }
                    output.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the response headers declare.
                return output.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on every thrown error, so the connection is always released.
            connection.disconnect();
        }
    }

    /** Amplía un partido con alineaciones y estadísticas usando su id de ESPN. */
    public static SportsEvent details(SportsEvent event) throws IOException {
        // Only football events whose id has the form espn:football:digits qualify, which is the
        // shape addCompetitions builds for that sport.
        if (event == null || !"football".equals(event.sport)
                || !event.id.matches("espn:football:[0-9]+")) {
            throw new IOException("Detalles ESPN disponibles para partidos de fútbol");
        }
        // Keeps the digits after the last colon, e.g. espn:football:401 gives 401.
        String eventId = event.id.substring(event.id.lastIndexOf(':') + 1);
        String url = "https://site.api.espn.com/apis/site/v2/sports/soccer/all/summary"
                + "?event=" + eventId;
        return parseDetails(fetch(url), event);
    }

    /** Incorpora titulares y suplentes; las estadísticas no se inventan si faltan. */
    static SportsEvent parseDetails(String response, SportsEvent event) throws IOException {
        try {
            JSONObject root = new JSONObject(response);
            if (!root.has("header")) {
                throw new IOException("ESPN no incluyó detalles del partido");
            }
            // The summary must echo the requested id in header.id; a mismatch is treated as a
            // reply for another match and rejected instead of being merged into this event.
            String expectedId = event.id.substring(event.id.lastIndexOf(':') + 1);
            String header = text(root.optJSONObject("header"), "id");
            if (!expectedId.equals(header)) {
                throw new IOException("ESPN devolvió detalles de otro partido");
            }
            List<String> home = new ArrayList<>();
            List<String> away = new ArrayList<>();
            JSONArray rosters = root.optJSONArray("rosters");
            if (rosters != null) {
                for (int i = 0; i < rosters.length(); i++) {
                    JSONObject roster = rosters.optJSONObject(i);
                    // Rosters whose homeAway is neither home nor away are skipped; a null roster
                    // entry yields an empty side and is skipped the same way.
                    String side = text(roster, "homeAway");
                    if (!"home".equals(side) && !"away".equals(side)) continue;
                    List<String> target = "home".equals(side) ? home : away;
                    JSONArray players = roster.optJSONArray("roster");
                    if (players == null) continue;
                    for (int j = 0; j < players.length(); j++) {
                        JSONObject player = players.optJSONObject(j);
                        if (player == null) continue;
                        String name = text(player.optJSONObject("athlete"), "displayName");
                        if (name.isEmpty()) continue;
                        String shirt = text(player, "jersey");
                        String position = text(player.optJSONObject("position"), "displayName");
                        // Each line joins jersey, name, position and starter flag with middots and
                        // drops empty parts, e.g. jersey 9 and position Forward with starter true
                        // give 9 · name · Forward · Titular. A missing starter flag counts as
                        // Suplente.
                        target.add((shirt.isEmpty() ? "" : shirt + " · ") + name
                                + (position.isEmpty() ? "" : " · " + position)
                                + (player.optBoolean("starter") ? " · Titular" : " · Suplente"));
                    }
                }
            }
            // If several boxscore teams claim the same side, the last one wins.
            JSONObject homeBox = null, awayBox = null;
            JSONObject boxscore = root.optJSONObject("boxscore");
            JSONArray boxTeams = boxscore == null ? null : boxscore.optJSONArray("teams");
            if (boxTeams != null) {
                for (int i = 0; i < boxTeams.length(); i++) {
                    JSONObject team = boxTeams.optJSONObject(i);
                    String side = text(team, "homeAway");
                    if ("home".equals(side)) homeBox = team;
                    if ("away".equals(side)) awayBox = team;
                }
            }
            List<SportsEvent.Stat> stats = new ArrayList<>();
            // Stats are built only when both sides are present, because addStats pairs each home
            // value with the away value of the same name.
            if (homeBox != null && awayBox != null) addStats(homeBox, awayBox, stats);
            // Lineups are always replaced, even by empty lists, while existing stats are kept when
            // the summary yields none.
            event.homeLineup = home;
            event.awayLineup = away;
            if (!stats.isEmpty()) event.stats = stats;
            return event;
        } catch (JSONException invalid) {
            throw new IOException("Detalles ESPN inválidos", invalid);
        }
    }

    /**
     * Maps the app's sport keys to ESPN path segments: the key football maps to the soccer path
     * and american_football to the football/nfl path. A null or unknown key throws, which also
     * guards parse.
     */
    static String endpoint(String sport) throws IOException {
        if (sport == null) throw new IOException("Deporte sin fuente pública configurada");
        switch (sport) {
            case "football": return "soccer/all";
            case "basketball": return "basketball/nba";
            case "tennis": return "tennis/atp";
            case "american_football": return "football/nfl";
            case "baseball": return "baseball/mlb";
            case "hockey": return "hockey/nhl";
            default: throw new IOException("Deporte sin fuente pública configurada: " + sport);
        }
    }

    static List<SportsEvent> parse(String jsonText, String sport) throws IOException {
        endpoint(sport); // Valida antes de interpretar datos remotos.
        // Null text, or text longer than MAX_BYTES characters, is rejected before JSON parsing.
        if (jsonText == null || jsonText.length() > MAX_BYTES) {
            throw new IOException("Respuesta inválida");
        }
        try {
            JSONObject root = new JSONObject(jsonText);
            JSONArray events = root.optJSONArray("events");
            // A missing events array is an error, while an empty one returns an empty list.
            if (events == null) throw new IOException("ESPN no incluyó la lista de eventos");
            List<SportsEvent> result = new ArrayList<>();
            // Shared across all events and groupings, so a competition seen twice is emitted once,
            // at its first position.
            Set<String> ids = new HashSet<>();
            // Name from the first leagues entry, used when a competition and its event carry no
            // league of their own.
            String fallbackLeague = text(first(root.optJSONArray("leagues")), "name");
            for (int i = 0; i < events.length(); i++) {
                JSONObject raw = events.optJSONObject(i);
                if (raw == null) continue;
                addCompetitions(raw, raw.optJSONArray("competitions"), sport, fallbackLeague, result, ids);
                // También recorre las competiciones anidadas bajo groupings.
                JSONArray groupings = raw.optJSONArray("groupings");
                if (groupings != null) {
                    for (int j = 0; j < groupings.length(); j++) {
                        JSONObject group = groupings.optJSONObject(j);
                        if (group != null) {
                            // For grouped competitions, the event's own name replaces the root
                            // league name as the fallback.
                            addCompetitions(raw, group.optJSONArray("competitions"), sport,
                                    text(raw, "name"), result, ids);
                        }
                    }
                }
            }
            return result;
        } catch (JSONException invalid) {
            throw new IOException("ESPN devolvió JSON inválido", invalid);
        }
    }

    /** Convierte competiciones con exactamente dos participantes, local y visitante. */
    private static void addCompetitions(JSONObject raw, JSONArray competitions, String sport,
            String fallbackLeague, List<SportsEvent> result, Set<String> ids) {
        // Competitions without a competitors array, with other than two competitors, or lacking
        // one home and one away entry are skipped without error.
        if (competitions == null) return;
        for (int k = 0; k < competitions.length(); k++) {
            JSONObject competition = competitions.optJSONObject(k);
            if (competition == null) continue;
            JSONArray competitors = competition.optJSONArray("competitors");
            if (competitors == null || competitors.length() != 2) continue;
            JSONObject home = null, away = null;
            for (int j = 0; j < competitors.length(); j++) {
                JSONObject competitor = competitors.optJSONObject(j);
                if ("home".equals(text(competitor, "homeAway"))) home = competitor;
                if ("away".equals(text(competitor, "homeAway"))) away = competitor;
            }
            if (home == null || away == null) continue;
            SportsEvent item = new SportsEvent();
            String id = text(competition, "id");
            // The competition id is preferred, and the enclosing event id is used only when the
            // competition has none; items with neither are dropped.
            if (id.isEmpty()) id = text(raw, "id");
            if (id.isEmpty()) continue;
            item.id = "espn:" + sport + ":" + id;
            // HashSet.add returns false for an id already seen, so duplicates are skipped before
            // any other field is filled.
            if (!ids.add(item.id)) continue;
            item.sport = sport;
            item.home = competitorName(home);
            item.away = competitorName(away);
            if (item.home.isEmpty() || item.away.isEmpty()) continue;
            item.homeLogo = logo(home);
            item.awayLogo = logo(away);
            item.homeScore = score(home);
            item.awayScore = score(away);
            // scoreSource is set only when both scores are non-empty.
            if (!item.homeScore.isEmpty() && !item.awayScore.isEmpty()) {
                item.scoreSource = "espn";
            }
            item.startTime = text(competition, "date");
            if (item.startTime.isEmpty()) item.startTime = text(raw, "date");
            // Completa los segundos cuando la hora llega sin ellos.
            item.startTime = item.startTime.replaceFirst("T(\\d{2}:\\d{2})Z$", "T$1:00Z");
            JSONObject status = competition.optJSONObject("status");
            if (status == null) status = raw.optJSONObject("status");
            JSONObject statusType = status == null ? null : status.optJSONObject("type");
            String state = text(statusType, "state");
            // State in maps to live, and state post or a completed flag maps to finished; anything
            // else, including a missing status, is scheduled.
            item.status = "in".equals(state) ? "live"
                    : "post".equals(state) || (statusType != null
                    && statusType.optBoolean("completed")) ? "finished" : "scheduled";
            item.league = league(raw, competition, fallbackLeague);
            String detail = text(statusType, "detail");
            if (detail.isEmpty()) detail = text(statusType, "description");
            String venue = text(competition.optJSONObject("venue"), "fullName");
            // Example: detail FT, a start time and a venue produce Fuente: ESPN · FT · time ·
            // venue, with empty parts left out.
            item.overview = "Fuente: ESPN"
                    + (detail.isEmpty() ? "" : " · " + detail)
                    + (item.startTime.isEmpty() ? "" : " · " + item.startTime)
                    + (venue.isEmpty() ? "" : " · " + venue);
            // Scoreboard competitors may carry statistics arrays; only names present on both sides
            // become stats.
            addStats(home, away, item.stats);
            result.add(item);
        }
    }

    /**
     * Tries the competition league, the event league, groups as an object, the first groups entry
     * and then altGameNote, returning the caller's fallback only when all are empty.
     */
    private static String league(JSONObject raw, JSONObject competition, String fallback) {
        String name = text(competition.optJSONObject("league"), "name");
        if (name.isEmpty()) name = text(raw.optJSONObject("league"), "name");
        if (name.isEmpty()) name = text(competition.optJSONObject("groups"), "name");
        if (name.isEmpty()) name = text(first(competition.optJSONArray("groups")), "name");
        if (name.isEmpty()) name = text(competition, "altGameNote");
        return name.isEmpty() ? fallback : name;
    }

    /**
     * Competitors are described under team or, failing that, under athlete; team wins when both
     * exist, and the result may be null.
     */
    private static JSONObject identity(JSONObject competitor) {
        JSONObject team = competitor.optJSONObject("team");
        return team == null ? competitor.optJSONObject("athlete") : team;
    }

    private static String competitorName(JSONObject competitor) {
        JSONObject who = identity(competitor);
        String name = text(who, "displayName");
        // fullName is the fallback; a null identity gives an empty name, which makes
        // addCompetitions drop the item.
        return name.isEmpty() ? text(who, "fullName") : name;
    }

    private static String logo(JSONObject competitor) {
        JSONObject who = identity(competitor);
        String logo = text(who, "logo");
        if (logo.isEmpty() && who != null) {
            logo = text(who.optJSONObject("flag"), "href");
        }
        return logo.startsWith("https://") ? logo : "";
    }

    private static String score(JSONObject competitor) {
        Object raw = competitor.opt("score");
        // A score may be an object with displayValue, a plain value printed via toString, or
        // absent or JSON null; only then are per-set linescores joined, e.g. values 6, 4 and 7
        // give 6 4 7.
        if (raw instanceof JSONObject) return text((JSONObject) raw, "displayValue");
        if (raw != null && raw != JSONObject.NULL) return raw.toString();
        JSONArray sets = competitor.optJSONArray("linescores");
        StringBuilder detail = new StringBuilder();
        if (sets != null) {
            for (int i = 0; i < sets.length(); i++) {
                JSONObject set = sets.optJSONObject(i);
                // Entries without value are skipped rather than shown as zero, and optInt
                // truncates fractional values.
                if (set != null && set.has("value")) {
                    if (detail.length() > 0) detail.append(" ");
                    detail.append(set.optInt("value"));
                }
            }
        }
        return detail.toString();
    }

    private static void addStats(JSONObject home, JSONObject away, List<SportsEvent.Stat> target) {
        // Away values are indexed by stat name first; a repeated name keeps its last value.
        Map<String, String> awayStats = new LinkedHashMap<>();
        JSONArray values = away.optJSONArray("statistics");
        if (values != null) {
            for (int i = 0; i < values.length(); i++) {
                JSONObject stat = values.optJSONObject(i);
                String name = text(stat, "name");
                if (!name.isEmpty()) awayStats.put(name, text(stat, "displayValue"));
            }
        }
        values = home.optJSONArray("statistics");
        if (values == null) return;
        for (int i = 0; i < values.length(); i++) {
            JSONObject stat = values.optJSONObject(i);
            String name = text(stat, "name");
            // Home order sets the output order, and a home stat with no matching away name is left
            // out; an empty home name never matches because empty away names are never stored.
            if (!awayStats.containsKey(name)) continue;
            String label = text(stat, "displayName");
            // The label falls back from displayName to label and then to the raw name.
            if (label.isEmpty()) label = text(stat, "label");
            if (label.isEmpty()) label = name;
            target.add(new SportsEvent.Stat(label, text(stat, "displayValue"),
                    awayStats.get(name)));
        }
    }

    private static JSONObject first(JSONArray array) {
        // Null when the array is null or empty, or when its first element is not an object.
        return array == null ? null : array.optJSONObject(0);
    }

    private static String text(JSONObject object, String key) {
        // Null-tolerant accessor used throughout: a null object, a missing key or JSON null all
        // give an empty string, values are trimmed, and non-string values come back in string
        // form.
        return object == null || object.isNull(key) ? "" : object.optString(key, "").trim();
    }
}
