/*
 * Turns catalog text into a list of XuperItem, accepting either an M3U playlist (text starting
 * with #EXTM3U) or JSON that is an array of items or an object holding an items array. Both paths
 * share the same helpers. string and required read scalar fields, validUrl admits only http or
 * https URLs with a host, validateHeader rejects header names or values that could break a
 * request, and checkCount caps every list. Every problem, including JSONException, surfaces as
 * IllegalArgumentException with a user-facing message, so callers handle one exception type and
 * never receive a partial result.
 */
package app.elvolia;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class XuperParser {
    /**
     * The cap is applied separately to each list: top-level items, one item's episodes, one source
     * list and one subtitle list. So 2,000 entries pass and 2,001 are rejected.
     */
    public static final int MAX_ITEMS = 2_000;
    /**
     * 8 × 1024 × 1024 bytes; XuperStore also uses it when reading and importing.
     */
    public static final int MAX_TEXT_BYTES = 8_388_608;
    /**
     * Matches key="value" pairs in the EXTINF metadata; a value cannot contain a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private XuperParser() {
    }

    public static List<XuperItem> parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw invalid("El catálogo está vacío");
        }
        // The char count runs first, so oversized text is rejected without encoding it. The UTF-8
        // byte count then catches text under the limit in chars but over it in bytes, e.g.
        // 5,000,000 two-byte characters giving 10,000,000 bytes.
        if (text.length() > MAX_TEXT_BYTES || text.getBytes(StandardCharsets.UTF_8).length > MAX_TEXT_BYTES) {
            throw invalid("El catálogo supera el límite de 8 MB");
        }
        // Drops a leading byte order mark, which would otherwise hide the #EXTM3U prefix and break
        // JSON parsing.
        String value = text.replaceFirst("^\\uFEFF", "").trim();
        if (value.startsWith("#EXTM3U")) {
            return parseM3u(value);
        }
        try {
            JSONTokener tokener = new JSONTokener(value);
            Object root = tokener.nextValue();
            // nextClean skips whitespace and returns '\0' only at end of input, so anything after
            // the first JSON value, such as a second value, is rejected rather than ignored.
            if (tokener.nextClean() != '\0') {
                throw invalid("Hay texto después del JSON");
            }
            JSONArray items;
            if (root instanceof JSONArray) {
                items = (JSONArray) root;
            } else if (root instanceof JSONObject) {
                // getJSONArray throws JSONException when items is missing or not an array, and the
                // catch below reports it.
                items = ((JSONObject) root).getJSONArray("items");
            } else {
                throw invalid("Se esperaba un array o un objeto con items");
            }
            checkCount(items.length());
            List<XuperItem> result = new ArrayList<>();
            // IDs must be unique across the whole catalog, while episode IDs only need to be
            // unique within their own item.
            Set<String> itemIds = new HashSet<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                XuperItem item = new XuperItem();
                item.id = required(object, "id");
                if (!itemIds.add(item.id)) {
                    throw invalid("ID duplicado: " + item.id);
                }
                item.title = required(object, "title");
                // Lowercased before the check, so "Series" is accepted and stored as "series"; a
                // missing type means movie.
                item.type = string(object, "type", "movie").toLowerCase(Locale.ROOT);
                if (!item.type.equals("movie") && !item.type.equals("series") && !item.type.equals("channel")) {
                    throw invalid("Tipo no válido: " + item.type);
                }
                item.synopsis = string(object, "synopsis", "");
                item.poster = image(object, "poster");
                item.cover = image(object, "cover");
                item.genre = string(object, "genre", "");
                item.year = string(object, "year", "");
                item.category = string(object, "category", "");
                item.duration = string(object, "duration", "");
                item.country = string(object, "country", "");
                item.language = string(object, "language", "");
                item.director = string(object, "director", "");
                item.cast = string(object, "cast", "");
                item.rating = string(object, "rating", "");
                item.sources = sources(object);
                // A missing or null episodes key yields an empty list, so movies and channels need
                // not declare it; nothing here ties episodes to the series type.
                JSONArray episodes = array(object, "episodes");
                checkCount(episodes.length());
                Set<String> episodeIds = new HashSet<>();
                for (int episodeIndex = 0; episodeIndex < episodes.length(); episodeIndex++) {
                    JSONObject episodeObject = episodes.getJSONObject(episodeIndex);
                    XuperItem.Episode episode = new XuperItem.Episode();
                    episode.id = required(episodeObject, "id");
                    if (!episodeIds.add(episode.id)) {
                        throw invalid("ID de episodio duplicado: " + episode.id);
                    }
                    episode.title = required(episodeObject, "title");
                    episode.season = string(episodeObject, "season", "1");
                    episode.number = string(episodeObject, "number", "");
                    episode.synopsis = string(episodeObject, "synopsis", "");
                    episode.poster = image(episodeObject, "poster");
                    episode.sources = sources(episodeObject);
                    item.episodes.add(episode);
                }
                result.add(item);
            }
            return result;
        } catch (JSONException error) {
            throw new IllegalArgumentException("Catálogo JSON no válido: " + error.getMessage(), error);
        }
    }

    /**
     * Reads the playlist as a small state machine. An #EXTINF line opens a pending channel,
     * #EXTVLCOPT lines attach headers to it, and the next non-comment line is its URL, which
     * completes the entry. Two EXTINF lines in a row, a URL with no EXTINF, or an EXTINF still
     * open at the end are all rejected.
     */
    private static List<XuperItem> parseM3u(String content) {
        List<XuperItem> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        XuperItem pending = null;
        Map<String, String> pendingHeaders = new LinkedHashMap<>();
        // Splits on LF or CRLF; a lone CR is not treated as a line break.
        for (String raw : content.split("\\r?\\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXTINF:")) {
                if (pending != null) {
                    throw invalid("Falta la URL de una entrada M3U");
                }
                // The name is everything after the first comma outside quotes, so
                // group-title="News, Live" does not cut the name short.
                int comma = metadataComma(line);
                if (comma < 0) {
                    throw invalid("Entrada EXTINF sin nombre");
                }
                pending = new XuperItem();
                pendingHeaders = new LinkedHashMap<>();
                pending.title = line.substring(comma + 1).trim();
                if (pending.title.isEmpty()) {
                    throw invalid("Entrada M3U sin nombre");
                }
                // Fallback ID from position, e.g. m3u-3 when two entries are already complete; a
                // non-empty tvg-id replaces it. Either way, duplicates are only detected once the
                // URL line arrives.
                pending.id = "m3u-" + (result.size() + 1);
                pending.type = "channel";
                java.util.regex.Matcher matcher = ATTRIBUTE.matcher(line.substring(0, comma));
                while (matcher.find()) {
                    String name = matcher.group(1);
                    String value = matcher.group(2).trim();
                    if (name.equals("tvg-id") && !value.isEmpty()) {
                        pending.id = value;
                    }
                    if (name.equals("tvg-logo") && !value.isEmpty()) {
                        pending.poster = validUrl(value);
                    }
                    // Unlike tvg-id and tvg-logo, an empty group-title is stored as is, and a
                    // later attribute of the same name overwrites an earlier one.
                    if (name.equals("group-title")) {
                        pending.category = value;
                    }
                }
                continue;
            }
            // Options seen before any EXTINF fall through to the generic # branch below and are
            // ignored.
            if (line.startsWith("#EXTVLCOPT:") && pending != null) {
                String option = line.substring("#EXTVLCOPT:".length());
                int separator = option.indexOf('=');
                if (separator > 0) {
                    String optionName = option.substring(0, separator).trim().toLowerCase(Locale.ROOT);
                    String headerName = null;
                    if (optionName.equals("http-referrer")) {
                        headerName = "Referer";
                    } else if (optionName.equals("http-user-agent")) {
                        headerName = "User-Agent";
                    }
                    // Only the referrer and user-agent options become headers, and the first
                    // occurrence of each wins; other options are ignored.
                    if (headerName != null && !pendingHeaders.containsKey(headerName)) {
                        String headerValue = option.substring(separator + 1).trim();
                        validateHeader(headerName, headerValue);
                        pendingHeaders.put(headerName, headerValue);
                    }
                }
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            if (pending == null) {
                throw invalid("URL M3U sin entrada EXTINF");
            }
            XuperItem.Source source = new XuperItem.Source("Principal", validUrl(line));
            // Headers are copied into the source, and a fresh map is assigned below, so they never
            // carry over into the next entry.
            source.headers.putAll(pendingHeaders);
            pending.sources.add(source);
            if (!ids.add(pending.id)) {
                throw invalid("ID duplicado: " + pending.id);
            }
            result.add(pending);
            // Checked after adding, so the 2,001st completed entry is what triggers the limit.
            checkCount(result.size());
            pending = null;
            pendingHeaders = new LinkedHashMap<>();
        }
        if (pending != null) {
            throw invalid("Falta la URL de la última entrada M3U");
        }
        if (result.isEmpty()) {
            throw invalid("La lista M3U no tiene entradas");
        }
        return result;
    }

    // Index of the first comma outside quoted attribute values, or -1.
    private static int metadataComma(String line) {
        // Each quote toggles the state, so an unmatched quote before the name leaves the rest of
        // the line quoted and yields -1.
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == '"') {
                quoted = !quoted;
            }
            if (line.charAt(i) == ',' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the source list for an item or an episode; a missing sources key gives an empty list.
     * Each source needs a url that passes validUrl and takes the name Principal by default. It
     * keeps only string header values that pass validateHeader, and collects subtitles that each
     * need their own url.
     */
    private static List<XuperItem.Source> sources(JSONObject object) throws JSONException {
        JSONArray rawSources = array(object, "sources");
        checkCount(rawSources.length());
        List<XuperItem.Source> result = new ArrayList<>();
        for (int i = 0; i < rawSources.length(); i++) {
            JSONObject rawSource = rawSources.getJSONObject(i);
            XuperItem.Source source = new XuperItem.Source(
                    string(rawSource, "name", "Principal"),
                    validUrl(required(rawSource, "url")));
            source.quality = string(rawSource, "quality", "");
            source.language = string(rawSource, "language", "");
            // A null headers value counts as absent; any other non-object value makes
            // getJSONObject throw.
            if (rawSource.has("headers") && !rawSource.isNull("headers")) {
                JSONObject headers = rawSource.getJSONObject("headers");
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = headers.get(key);
                    // Numbers and booleans are refused here, unlike ordinary fields, where string
                    // accepts numbers.
                    if (!(value instanceof String)) {
                        throw invalid("La cabecera debe ser texto");
                    }
                    validateHeader(key, (String) value);
                    source.headers.put(key, (String) value);
                }
            }
            JSONArray subtitles = array(rawSource, "subtitles");
            checkCount(subtitles.length());
            for (int j = 0; j < subtitles.length(); j++) {
                JSONObject subtitle = subtitles.getJSONObject(j);
                XuperItem.Subtitle captions = new XuperItem.Subtitle(
                        string(subtitle, "label", "Subtítulos"),
                        validUrl(required(subtitle, "url")));
                // Default IDs are 1-based per source, so a second subtitle without an id becomes
                // subtitle-2.
                captions.id = string(subtitle, "id", "subtitle-" + (j + 1));
                captions.language = string(subtitle, "language", "");
                captions.mimeType = string(subtitle, "mimeType", "text/vtt");
                source.subtitles.add(captions);
            }
            result.add(source);
        }
        return result;
    }

    private static JSONArray array(JSONObject object, String name) throws JSONException {
        // Missing and JSON null both become an empty array, so callers can loop without extra
        // checks.
        return object.has(name) && !object.isNull(name) ? object.getJSONArray(name) : new JSONArray();
    }

    private static String image(JSONObject object, String name) throws JSONException {
        String value = string(object, name, "");
        // Empty means no image; anything else must be a valid URL.
        return value.isEmpty() ? "" : validUrl(value);
    }

    private static String required(JSONObject object, String name) throws JSONException {
        // A field that is present but contains only whitespace trims to empty and is reported as
        // missing.
        String value = string(object, name, "");
        if (value.isEmpty()) {
            throw invalid("Falta el campo " + name);
        }
        return value;
    }

    private static String string(JSONObject object, String name, String fallback) throws JSONException {
        if (!object.has(name) || object.isNull(name)) {
            return fallback;
        }
        Object value = object.get(name);
        // Numbers are turned into text, so rating: 8.5 becomes "8.5"; booleans, objects and arrays
        // throw.
        if (value instanceof String || value instanceof Number) {
            return value.toString().trim();
        }
        throw invalid("Campo no válido: " + name);
    }

    private static String validUrl(String value) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null && uri.getUserInfo() == null) {
                return value;
            }
        } catch (Exception ignored) {
        }
        throw invalid("La URL debe usar http o https y tener un servidor válido");
    }

    private static void validateHeader(String name, String value) {
        // Names must be one or more token characters, so spaces, colons and separators are
        // refused. Values may hold anything except CR, LF and NUL, which would split or cut the
        // header line.
        if (!name.matches("[!#$%&'*+.^_`|~0-9A-Za-z-]+")
                || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0 || value.indexOf('\0') >= 0) {
            throw invalid("Cabecera HTTP no válida");
        }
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
