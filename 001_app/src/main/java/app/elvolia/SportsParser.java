package app.elvolia;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class SportsParser {

    public static final int MAX_ITEMS = 2_000;
    public static final int MAX_TEXT_BYTES = 8 * 1024 * 1024;

    private static final Pattern ATTRIBUTE =
            Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private static final Set<String> SPORTS = new HashSet<>(Arrays.asList(
            "football", "basketball", "tennis", "american_football",
            "baseball", "hockey", "cricket", "volleyball", "rugby",
            "cycling", "fighting", "motor_sport", "badminton",
            "handball", "other"));

    private SportsParser() {}

    public static List<SportsEvent> parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw invalid("El catálogo está vacío");
        }
        if (text.length() > MAX_TEXT_BYTES
                || text.getBytes(StandardCharsets.UTF_8).length > MAX_TEXT_BYTES) {
            throw invalid("El catálogo supera el límite de 8 MB");
        }
        String normalized = text.replaceFirst("^\\uFEFF", "").trim();
        if (normalized.startsWith("#EXTM3U")) {
            return parseM3u(normalized);
        }
        try {
            JSONTokener tokener = new JSONTokener(normalized);
            Object root = tokener.nextValue();
            if (tokener.nextClean() != '\0') {
                throw invalid("Hay texto después del JSON");
            }
            JSONArray json;
            if (root instanceof JSONArray) {
                json = (JSONArray) root;
            } else if (root instanceof JSONObject) {
                json = ((JSONObject) root).getJSONArray("events");
            } else {
                throw invalid("Se esperaba un array o un objeto con events");
            }
            checkCount(json.length());
            List<SportsEvent> result = new ArrayList<>();
            Set<String> ids = new HashSet<>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                SportsEvent event = new SportsEvent();
                event.id = required(item, "id");
                if (!ids.add(event.id)) throw invalid("ID duplicado: " + event.id);
                event.home = required(item, "home");
                event.away = string(item, "away", "");
                event.sport = string(item, "sport", "other").toLowerCase(Locale.ROOT);
                if (!SPORTS.contains(event.sport)) {
                    throw invalid("Deporte no válido: " + event.sport);
                }
                event.status = string(item, "status", "scheduled").toLowerCase(Locale.ROOT);
                if (!event.status.equals("scheduled")
                        && !event.status.equals("live")
                        && !event.status.equals("finished")) {
                    throw invalid("Estado no válido: " + event.status);
                }
                event.league = string(item, "league", "");
                event.homeLogo = image(item, "homeLogo");
                event.awayLogo = image(item, "awayLogo");
                event.startTime = string(item, "startTime", "");
                if (!event.startTime.isEmpty()) validateTime(event.startTime);
                event.homeScore = string(item, "homeScore", "");
                event.awayScore = string(item, "awayScore", "");
                event.overview = string(item, "overview", "");
                event.homeLineup = strings(item, "homeLineup");
                event.awayLineup = strings(item, "awayLineup");
                event.h2h = strings(item, "h2h");

                JSONArray stats = array(item, "stats");
                checkCount(stats.length());
                for (int n = 0; n < stats.length(); n++) {
                    JSONObject stat = stats.getJSONObject(n);
                    event.stats.add(new SportsEvent.Stat(
                            required(stat, "label"),
                            string(stat, "home", ""),
                            string(stat, "away", "")));
                }

                JSONArray sources = array(item, "sources");
                checkCount(sources.length());
                for (int n = 0; n < sources.length(); n++) {
                    JSONObject sourceJson = sources.getJSONObject(n);
                    SportsEvent.Source source = new SportsEvent.Source(
                            string(sourceJson, "name", "Principal"),
                            validUrl(required(sourceJson, "url"), true));
                    if (sourceJson.has("headers")
                            && !sourceJson.isNull("headers")) {
                        JSONObject headers = sourceJson.getJSONObject("headers");
                        Iterator<String> names = headers.keys();
                        while (names.hasNext()) {
                            String name = names.next();
                            Object value = headers.get(name);
                            if (!(value instanceof String)) {
                                throw invalid("La cabecera debe ser texto");
                            }
                            String header = (String) value;
                            validateHeader(name, header);
                            source.headers.put(name, header);
                        }
                    }
                    event.sources.add(source);
                }
                result.add(event);
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalArgumentException("Catálogo JSON no válido: "
                    + e.getMessage(), e);
        }
    }

    private static List<SportsEvent> parseM3u(String text) {
        List<SportsEvent> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        SportsEvent pending = null;
        Map<String, String> pendingHeaders = new LinkedHashMap<>();
        for (String rawLine : text.split("\\r?\\n")) {
            String line = rawLine.trim();
            if (line.isEmpty()) continue;
            if (line.startsWith("#EXTINF:")) {
                if (pending != null) {
                    throw invalid("Falta la URL de una entrada M3U");
                }
                int comma = metadataComma(line);
                if (comma < 0) throw invalid("Entrada EXTINF sin nombre");
                pending = new SportsEvent();
                pendingHeaders = new LinkedHashMap<>();
                pending.home = line.substring(comma + 1).trim();
                if (pending.home.isEmpty()) {
                    throw invalid("Entrada M3U sin nombre");
                }
                pending.id = "m3u-" + (result.size() + 1);
                pending.status = "live";
                pending.overview = "Canal importado desde M3U. "
                        + "La lista no proporciona marcador ni datos de un partido.";
                Matcher matcher = ATTRIBUTE.matcher(line.substring(0, comma));
                while (matcher.find()) {
                    String name = matcher.group(1);
                    String value = matcher.group(2).trim();
                    if (name.equals("tvg-id") && !value.isEmpty()) {
                        pending.id = value;
                    }
                    if (name.equals("tvg-logo") && !value.isEmpty()) {
                        pending.homeLogo = validUrl(value, false);
                    }
                    if (name.equals("group-title")) {
                        pending.league = value;
                    }
                }
                continue;
            }
            if (line.startsWith("#EXTVLCOPT:") && pending != null) {
                String option = line.substring("#EXTVLCOPT:".length());
                int equals = option.indexOf('=');
                if (equals <= 0) continue;
                String name = option.substring(0, equals).trim()
                        .toLowerCase(Locale.ROOT);
                String header = name.equals("http-referrer") ? "Referer"
                        : name.equals("http-user-agent") ? "User-Agent" : null;
                if (header != null && !pendingHeaders.containsKey(header)) {
                    String value = option.substring(equals + 1).trim();
                    validateHeader(header, value);
                    pendingHeaders.put(header, value);
                }
                continue;
            }
            if (line.startsWith("#")) continue;
            if (pending == null) throw invalid("URL M3U sin entrada EXTINF");
            SportsEvent.Source source =
                    new SportsEvent.Source("Principal", validUrl(line, true));
            source.headers.putAll(pendingHeaders);
            pending.sources.add(source);
            if (!ids.add(pending.id)) throw invalid("ID duplicado: " + pending.id);
            result.add(pending);
            checkCount(result.size());
            pending = null;
            pendingHeaders = new LinkedHashMap<>();
        }
        if (pending != null) throw invalid("Falta la URL de la última entrada M3U");
        if (result.isEmpty()) throw invalid("La lista M3U no tiene entradas");
        return result;
    }

    private static int metadataComma(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '"') quoted = !quoted;
            if (line.charAt(i) == ',' && !quoted) return i;
        }
        return -1;
    }

    private static void validateTime(String value) {
        Matcher matcher = Pattern.compile(
                "^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})"
                        + "(?:\\.(\\d{1,9}))?(Z|[+-]\\d{2}:\\d{2})$")
                .matcher(value);
        if (!matcher.matches()) {
            throw invalid("startTime debe usar ISO 8601 con zona horaria");
        }
        GregorianCalendar calendar =
                new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        calendar.setGregorianChange(new Date(Long.MIN_VALUE));
        calendar.clear();
        calendar.setLenient(false);
        calendar.set(
                Integer.parseInt(matcher.group(1)),
                Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)),
                Integer.parseInt(matcher.group(4)),
                Integer.parseInt(matcher.group(5)),
                Integer.parseInt(matcher.group(6)));
        try {
            calendar.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            throw invalid("startTime contiene una fecha u hora no válida");
        }
        String zone = matcher.group(8);
        if (!zone.equals("Z")) {
            int hours = Integer.parseInt(zone.substring(1, 3));
            int minutes = Integer.parseInt(zone.substring(4, 6));
            if (hours > 18 || minutes > 59 || hours == 18 && minutes != 0) {
                throw invalid("startTime contiene una zona horaria no válida");
            }
        }
    }

    private static void validateHeader(String name, String value) {
        if (!name.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+")
                || value.indexOf('\r') >= 0
                || value.indexOf('\n') >= 0
                || value.indexOf('\u0000') >= 0) {
            throw invalid("Cabecera HTTP no válida");
        }
    }

    private static List<String> strings(JSONObject json, String name)
            throws JSONException {
        JSONArray array = array(json, name);
        checkCount(array.length());
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (!(value instanceof String)) {
                throw invalid("La lista " + name + " requiere textos");
            }
            result.add(((String) value).trim());
        }
        return result;
    }

    private static JSONArray array(JSONObject json, String name)
            throws JSONException {
        if (!json.has(name) || json.isNull(name)) return new JSONArray();
        return json.getJSONArray(name);
    }

    private static String image(JSONObject json, String name)
            throws JSONException {
        String value = string(json, name, "");
        return value.isEmpty() ? "" : validUrl(value, false);
    }

    private static String required(JSONObject json, String name)
            throws JSONException {
        String value = string(json, name, "");
        if (value.isEmpty()) throw invalid("Falta el campo " + name);
        return value;
    }

    private static String string(
            JSONObject json, String name, String fallback) throws JSONException {
        if (!json.has(name) || json.isNull(name)) return fallback;
        Object value = json.get(name);
        if (!(value instanceof String) && !(value instanceof Number)) {
            throw invalid("Campo no válido: " + name);
        }
        return value.toString().trim();
    }

    private static String validUrl(String value, boolean stream) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme)
                    || stream && "rtsp".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getUserInfo() == null) {
                return value;
            }
        } catch (Exception ignored) {
        }
        throw invalid(stream ? "La fuente debe usar http, https o rtsp"
                : "La imagen debe usar http o https");
    }

    private static void checkCount(int count) {
        if (count > MAX_ITEMS) {
            throw invalid("El máximo es " + MAX_ITEMS + " entradas");
        }
    }

    private static IllegalArgumentException invalid(String message) {
        return new IllegalArgumentException(message);
    }
}
