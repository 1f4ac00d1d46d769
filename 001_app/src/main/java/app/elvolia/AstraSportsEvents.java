/*
 * Fetches a JSON event feed, turns its football rows into SportsEvent records grouped by fixture,
 * and keeps them for two minutes. schedulePreload and cachedEvents start a background fetch on a
 * single daemon thread, and REFRESHING ensures only one such task is queued. loadEvents is
 * synchronized and checks the cache age again before it fetches. Each title must match FIXTURE and
 * CLOCK, its UTC start comes from the date text in the Information block plus the clock and zone
 * code, and rows sharing a key become one event with several sources. After a fetch succeeds, a
 * second thread fills missing team logos into those same event objects from a per-date scoreboard
 * cache.
 */
package app.elvolia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Eventos del Servidor 3. */
final class AstraSportsEvents {
    private static final String FEED = "https://hinchagram.xyz/api/init.json";
    private static final String USER_AGENT = "Astroman";
    /**
     * Feed results are reused for 120 000 ms, two minutes, and both schedulePreload and loadEvents
     * measure this against fetchedAt.
     */
    private static final long CACHE_MS = 120_000L;
    /**
     * Group 1 is the home side up to "vs" or "vs.", and group 2 is the away side up to " - " or
     * the end, so "River vs. Boca - Liga 20:00 Arg" gives "River" and "Boca".
     */
    private static final Pattern FIXTURE =
            Pattern.compile("(?i)^(.+?)\\s+vs\\.?\\s+(.+?)(?:\\s+-\\s+|$)");
    /**
     * Finds the first H:MM or HH:MM followed by one of these zone codes, and group 2 is later
     * passed to timeZone.
     */
    private static final Pattern CLOCK =
            Pattern.compile("(\\d{1,2}:\\d{2})\\s*(Col|Par|Bra|Ec|Arg|España)", Pattern.CASE_INSENSITIVE);
    /**
     * The list is replaced whole and never edited in place, and volatile lets any thread see the
     * newest list.
     */
    private static volatile List<SportsEvent> cached = Collections.emptyList();
    /**
     * Zero means stale, and it is reset to zero on failure so the next call fetches again at once.
     */
    private static volatile long fetchedAt;
    /**
     * Stays true while a preload task is queued or running.
     */
    private static final AtomicBoolean REFRESHING = new AtomicBoolean();
    private static final ExecutorService FEED_WORK = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WiwyAstraEvents");
        thread.setDaemon(true);
        return thread;
    });
    private static final ExecutorService LOGO_WORK = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WiwyAstraLogos");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Keyed by date as yyyyMMdd, and these plain maps are only touched from enrichTeamLogos, which
     * only runs on the single LOGO_WORK thread.
     */
    private static final Map<String, List<SportsEvent>> SCOREBOARD_CACHE = new HashMap<>();
    private static final Map<String, Long> SCOREBOARD_CACHE_TIMES = new HashMap<>();
    private static final long SCOREBOARD_CACHE_MS = 10L * 60L * 1_000L;

    private AstraSportsEvents() {}

    /** Inicia la descarga en segundo plano. */
    static void schedulePreload() {
        // Returns without work while the cache is younger than CACHE_MS.
        if (System.currentTimeMillis() - fetchedAt < CACHE_MS) return;
        // Only the caller that flips false to true queues a task, and every other caller returns
        // at once.
        if (!REFRESHING.compareAndSet(false, true)) return;
        FEED_WORK.execute(() -> {
            try {
                loadEvents();
            } catch (Exception exception) {
                Log.w("WiwyAstra", "Servidor 3 no pudo precargar eventos", exception);
            } finally {
                // Reset in finally so a failed load does not block later preloads.
                REFRESHING.set(false);
            }
        });
    }

    /** Devuelve la última caché sin realizar red. */
    static List<SportsEvent> cachedEvents() {
        // Returns the current cache at once, which is empty before the first successful fetch, and
        // may start a refresh in the background.
        schedulePreload();
        return snapshots(cached);
    }

    /**
     * Being synchronized serialises fetches, so a caller that waited here finds a fresh fetchedAt
     * on this check and reuses the result instead of fetching again.
     */
    static synchronized List<SportsEvent> loadEvents() throws Exception {
        if (System.currentTimeMillis() - fetchedAt < CACHE_MS) return snapshots(cached);
        HttpURLConnection connection =
                (HttpURLConnection) new URL(FEED).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(4_000);
        connection.setReadTimeout(6_000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Astra HTTP " + status);
            }
            StringBuilder body = new StringBuilder();
            try (InputStream stream = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(
                         new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    // Stops with an error once the body would pass 8 MiB of characters.
                    if (body.length() + read > 8 * 1024 * 1024) {
                        throw new IOException("Astra feed is too large");
                    }
                    body.append(buffer, 0, read);
                }
            }
            JSONObject root = new JSONObject(body.toString());
            JSONObject level = root.optJSONObject("level1");
            if (level == null) throw new IOException("Astra feed has no level1 catalog");
            JSONObject information = level.optJSONObject("Information");
            // The first Spanish date found in this text is used as the date for every row in the
            // feed.
            String infoHtml = information == null ? "" : information.optString("fut", "");
            JSONArray rows = level.optJSONArray("fut");
            if (rows == null) throw new IOException("Astra feed has no event list");
            // The current time is taken once, so every row's status is judged against the same
            // instant.
            List<SportsEvent> parsed = parse(rows, infoHtml, System.currentTimeMillis());
            // cached is written before fetchedAt, so a reader that sees the new timestamp also
            // sees the new list.
            cached = parsed;
            fetchedAt = System.currentTimeMillis();
            Log.i("WiwyAstra", "Servidor 3 eventos: filas=" + rows.length()
                    + " partidos=" + parsed.size());
            if (!parsed.isEmpty()) {
                // Runs on the logo thread and writes into the same objects held by cached, so
                // later snapshots can include logos.
                LOGO_WORK.execute(() -> enrichTeamLogos(parsed));
            }
            return snapshots(parsed);
        } catch (Exception exception) {
            // Any failure, even after a parse, marks the cache stale so the next call fetches
            // again.
            fetchedAt = 0L;
            throw exception;
        } finally {
            connection.disconnect();
        }
    }

    private static List<SportsEvent> parse(
            JSONArray rows, String infoHtml, long now) {
        // A LinkedHashMap keeps events in the order their first row appears.
        Map<String, SportsEvent> grouped = new LinkedHashMap<>();
        for (int index = 0; index < rows.length(); index++) {
            JSONObject row = rows.optJSONObject(index);
            if (row == null) continue;
            String title = row.optString("Titulo", "").trim();
            String url = row.optString("url", "").trim();
            if (title.isEmpty() || !http(url)) continue;
            Matcher matcher = FIXTURE.matcher(title);
            if (!matcher.find()) continue;
            // The clock is searched in the title with any trailing "opción N" removed.
            String variant = title.replaceFirst("(?i)\\s+opci[oó]n\\s+\\d+\\s*$", "");
            Matcher clock = CLOCK.matcher(variant);
            if (!clock.find()) continue;
            String home = cleanTeam(matcher.group(1));
            String away = cleanTeam(matcher.group(2));
            if (home.isEmpty() || away.isEmpty()) continue;
            // A missing date, an unknown month or a bad clock gives 0, and such rows are dropped.
            long utc = eventStart(infoHtml, clock.group(1), clock.group(2));
            if (utc <= 0L) continue;
            // Rows with the same league key, normalized teams and start instant collapse into one
            // event, and each later row only adds a source.
            String key = "football|" + leagueKey(tournament(row)) + "|" +
                    normalize(home) + "|" + normalize(away) + "|" + utc;
            SportsEvent event = grouped.get(key);
            if (event == null) {
                event = new SportsEvent();
                // The id is the hex hash of the key, so it stays the same for the same fixture
                // across fetches.
                event.id = "as:" + Integer.toHexString(key.hashCode());
                event.sport = "football";
                event.league = tournament(row);
                event.home = home;
                event.away = away;
                event.startTime = isoUtc(utc);
                // With a start at 18:00, the event is scheduled before then, live up to 22:00,
                // which is four hours later, and finished after that.
                event.status = now < utc ? "scheduled"
                        : now <= utc + 4L * 60L * 60L * 1_000L ? "live" : "finished";
                event.streamAvailable = true;
                grouped.put(key, event);
            }
            // The ordinal is the source count plus one, so the second row gets "Servidor 3 ·
            // Opción 2". A null source adds nothing, so the next row reuses that ordinal.
            SportsEvent.Source source = source(row, url, event.sources.size() + 1);
            if (source != null) event.sources.add(source);
        }
        List<SportsEvent> events = new ArrayList<>(grouped.values());
        for (SportsEvent event : events) {
            // Reordering happens only after grouping, when each event holds all its sources.
            SportsEventSources.prioritize(event.sources);
        }
        return events;
    }

    /** Reutiliza la clave de TournamentIdentity para agrupar por torneo. */
    private static String leagueKey(String league) {
        // A temporary event lets TournamentIdentity.key be applied to a bare league name.
        SportsEvent event = new SportsEvent();
        event.sport = "football";
        event.league = league;
        return TournamentIdentity.key(event);
    }

    private static void enrichTeamLogos(List<SportsEvent> events) {
        if (events == null || events.isEmpty()) return;

        LinkedHashSet<String> dates = new LinkedHashSet<>();
        for (SportsEvent event : events) {
            // Only events still missing a logo contribute dates to look up.
            if (event == null || (!event.homeLogo.isEmpty() && !event.awayLogo.isEmpty())) continue;
            if (event.startTime != null && event.startTime.length() >= 10) {
                // The first ten characters of the start time, yyyy-MM-dd, become the key yyyyMMdd.
                dates.add(event.startTime.substring(0, 10).replace("-", ""));
            }
        }

        int dateIndex = 0;
        for (String date : dates) {
            // Only the first two distinct dates, in event order, are looked up.
            if (dateIndex++ >= 2) break; // como máximo dos fechas
            long cachedAt = SCOREBOARD_CACHE_TIMES.containsKey(date)
                    ? SCOREBOARD_CACHE_TIMES.get(date) : 0L;
            List<SportsEvent> scoreboard = SCOREBOARD_CACHE.get(date);
            // The scoreboard is fetched again when the date has no entry or the entry is at least
            // ten minutes old, and otherwise the cached list is used.
            if (scoreboard == null || System.currentTimeMillis() - cachedAt >= SCOREBOARD_CACHE_MS) {
                HttpURLConnection connection = null;
                try {
                    String url = ScoreboardFeed.scoreboardUrl(
                            ScoreboardFeed.endpoint("football"), date);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Short timeouts keep one slow scoreboard from holding the logo thread long.
                    connection.setConnectTimeout(1_500);
                    connection.setReadTimeout(1_500);
                    connection.setUseCaches(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("User-Agent", "ElvoLia/1.0");
                    int status = connection.getResponseCode();
                    // A non-2xx status skips this date, and finally still disconnects.
                    if (status < 200 || status >= 300) continue;
                    StringBuilder body = new StringBuilder();
                    try (InputStream stream = connection.getInputStream();
                         BufferedReader reader = new BufferedReader(
                                 new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                        char[] buffer = new char[4096];
                        int read;
                        // Stops adding once 2 MiB of characters have been read and cuts the last
                        // chunk to fit, so an oversized body is truncated rather than rejected.
                        while ((read = reader.read(buffer)) != -1
                                && body.length() < 2 * 1024 * 1024) {
                            body.append(buffer, 0, Math.min(read, 2 * 1024 * 1024 - body.length()));
                        }
                    }
                    scoreboard = ScoreboardFeed.parse(body.toString(), "football");
                    // The cache stores snapshots, while this run copies logos from the freshly
                    // parsed list.
                    SCOREBOARD_CACHE.put(date, snapshots(scoreboard));
                    SCOREBOARD_CACHE_TIMES.put(date, System.currentTimeMillis());
                    copyTeamLogos(events, scoreboard, date);
                } catch (Exception exception) {
                    // On failure the cache is left unchanged, and the next run tries this date
                    // again.
                    Log.i("WiwyAstra", "Escudos públicos no disponibles para " + date);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            } else {
                copyTeamLogos(events, scoreboard, date);
            }
        }
    }

    private static void copyTeamLogos(List<SportsEvent> events, List<SportsEvent> scoreboard,
                                      String date) {
        for (SportsEvent event : events) {
            // Rebuilds yyyy-MM-dd from the date key and only considers events whose start time
            // begins with it.
            if (event == null || event.startTime == null
                    || !event.startTime.startsWith(date.substring(0, 4) + "-"
                    + date.substring(4, 6) + "-" + date.substring(6, 8))) continue;
            for (SportsEvent match : scoreboard) {
                // The first scoreboard match that counts as the same fixture supplies logos, and
                // only blank sides are filled.
                if (!SportsEventMerger.sameFixture(event, match)) continue;
                if (event.homeLogo == null || event.homeLogo.isEmpty()) {
                    event.homeLogo = match.homeLogo;
                }
                if (event.awayLogo == null || event.awayLogo.isEmpty()) {
                    event.awayLogo = match.awayLogo;
                }
                break;
            }
        }
    }

    private static SportsEvent.Source source(JSONObject row, String url, int ordinal) {
        SportsEvent.Source source = new SportsEvent.Source();
        source.name = ordinal == 1 ? "Servidor 3" : "Servidor 3 · Opción " + ordinal;
        source.url = url;
        String ua = row.optString("user_agent", "").trim();
        String referer = row.optString("referer", "").trim();
        String origin = row.optString("origin", "").trim();
        // Only non-empty per-row values become request headers.
        if (!ua.isEmpty()) source.headers.put("User-Agent", ua);
        if (!referer.isEmpty()) source.headers.put("Referer", referer);
        if (!origin.isEmpty()) source.headers.put("Origin", origin);
        String web = row.optString("Web", "").trim();
        String lower = url.toLowerCase(Locale.ROOT);
        // When Web is "si" in any case, or the URL ends in .php, the headers are joined as
        // key=value with "&" and appended after "|". For example, URL X with only a Referer R
        // gives the api value "X|Referer=R".
        if ("si".equalsIgnoreCase(web) || lower.endsWith(".php")) {
            StringBuilder headers = new StringBuilder();
            for (Map.Entry<String, String> header : source.headers.entrySet()) {
                if (headers.length() > 0) headers.append('&');
                headers.append(header.getKey()).append('=').append(header.getValue());
            }
            String api = url + (headers.length() == 0 ? "" : "|" + headers);
            try {
                source.wiwyTokenApi = new JSONObject()
                        .put("type", "embed").put("api", api).put("url", "")
                        .toString();
            } catch (Exception exception) {
                // A null return means the row adds no source, though its event is still kept.
                return null; // descarta la fuente si no se puede generar el JSON
            }
        }
        return source;
    }

    private static long eventStart(String html, String clock, String zone) {
        // Takes the first "D de mes de YYYY" in the text, matching case-insensitively and allowing
        // accented letters in the month.
        Matcher matcher = Pattern.compile(
                "(?i)(\\d{1,2})\\s+de\\s+([a-záéíóúñ]+)\\s+de\\s+(\\d{4})")
                .matcher(html);
        if (!matcher.find()) return 0L;
        String month = month(matcher.group(2));
        if (month == null) return 0L;
        // Builds text such as "05 marzo YYYY 20:00" for the Spanish-locale pattern below.
        String text = String.format(Locale.ROOT, "%02d %s %s %s",
                Integer.parseInt(matcher.group(1)), month, matcher.group(3), clock);
        SimpleDateFormat format =
                new SimpleDateFormat("dd MMMM yyyy HH:mm", new Locale("es", "ES"));
        // Strict parsing plus the end-index check below reject a value such as "25:00" and any
        // trailing text.
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone(timeZone(zone)));
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        // Returns epoch milliseconds, or 0 when parsing fails or stops early.
        return date == null || position.getIndex() != text.length() ? 0L : date.getTime();
    }

    private static String month(String value) {
        // Matching works on accent-stripped lowercase forms, so "Septiembre" finds "septiembre",
        // and the canonical spelling is returned.
        String normalized = normalize(value);
        String[] months = {"enero", "febrero", "marzo", "abril", "mayo", "junio",
                "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre"};
        for (String month : months) if (normalize(month).equals(normalized)) return month;
        return null;
    }

    /**
     * "Col" and any code not listed map to Bogotá time.
     */
    private static String timeZone(String code) {
        String value = code.toLowerCase(Locale.ROOT);
        if (value.equals("par")) return "America/Asuncion";
        if (value.equals("bra")) return "America/Sao_Paulo";
        if (value.equals("ec")) return "America/Guayaquil";
        if (value.equals("arg")) return "America/Argentina/Buenos_Aires";
        if (value.equals("españa")) return "Europe/Madrid";
        return "America/Bogota";
    }

    /**
     * Formats epoch milliseconds as an ISO-8601 UTC timestamp with second precision.
     */
    private static String isoUtc(long time) {
        SimpleDateFormat format =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static String cleanTeam(String value) {
        // Removes a trailing "opción N", "campeones" or "l campeones", and "espn" or "espn + us",
        // then leading non-letter and non-digit marks, and collapses spaces, so "⚽ Boca  ESPN"
        // becomes "Boca".
        return value.replaceAll("(?i)\\s+opci[oó]n\\s+\\d+\\s*$", "")
                .replaceAll("(?i)\\s+(?:l\\s+)?campeones\\s*$", "")
                .replaceAll("(?i)\\s+espn(?:\\s*\\+\\s*us)?\\s*$", "")
                .replaceAll("^[^\\p{L}\\p{N}]+\\s*", "")
                .replaceAll("\\s+", " ").trim();
    }

    private static String tournament(JSONObject row) {
        // The first non-empty value among these keys wins, and "Servidor 3" is the fallback.
        String[] keys = {"torneo", "Torneo", "liga", "Liga", "competition", "Competition"};
        for (String key : keys) {
            String value = row.optString(key, "").trim();
            if (!value.isEmpty()) return value;
        }
        return "Servidor 3";
    }

    private static String normalize(String value) {
        // Strips accents, lowercases, and turns each run of non-alphanumerics into one space, so
        // "São Paulo F.C." becomes "sao paulo f c".
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static boolean http(String url) {
        return url.startsWith("https://") || url.startsWith("http://");
    }

    /**
     * Builds a new list holding each event's snapshot(), in the same order.
     */
    private static List<SportsEvent> snapshots(List<SportsEvent> source) {
        List<SportsEvent> copy = new ArrayList<>();
        for (SportsEvent event : source) copy.add(event.snapshot());
        return copy;
    }
}
