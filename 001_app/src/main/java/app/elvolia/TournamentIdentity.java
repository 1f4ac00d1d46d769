/*
 * Derives comparable tournament identities for sports events, so rows from different feeds can be
 * grouped and matched. key folds a league name and country into a canonical string and maps known
 * aliases of major competitions to fixed keys; same, displayGroupKey and displayTitle build on it.
 * usePrimaryMetadata and Aliases copy league and country metadata from a matching reference event
 * onto another event. Aliases must first learn per-sport league-name mappings through observe
 * before align can apply them.
 */
package app.elvolia;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TournamentIdentity {
    private TournamentIdentity() {
    }

    /**
     * Builds the header label from the trimmed league, or from "Europa UEFA" for either the Europa
     * or the Conference League key, joined to the server label by a middle dot. League names that
     * are only server placeholders are dropped. Without a server label, only the Europa UEFA label
     * survives. For example, league "LaLiga" with no server gives "", while "LaLiga" with server
     * "S1" gives "LaLiga · S1".
     */
    static String displayTitle(SportsEvent event) {
        String key = key(event);
        String league = key.equals("football|uefa-europa-league") || key.equals("football|uefa-conference-league")
                ? "Europa UEFA" : event.league == null ? "" : event.league.trim();
        if ("servidor 1".equalsIgnoreCase(league) || "servidor 2".equalsIgnoreCase(league)
                || "servidor 3".equalsIgnoreCase(league) || "server 1".equalsIgnoreCase(league)
                || "server 2".equalsIgnoreCase(league) || "server 3".equalsIgnoreCase(league)) league = "";
        String server = event.serverLabel == null ? "" : event.serverLabel.trim();
        if (!server.isEmpty()) return league.isEmpty() ? server : league + " \u00b7 " + server;
        return league.equals("Europa UEFA") ? league : "";
    }

    static boolean sameDisplayTournament(SportsEvent left, SportsEvent right) {
        return displayGroupKey(left).equals(displayGroupKey(right));
    }

    /**
     * Two null events share the empty key, so sameDisplayTournament treats them as equal.
     */
    static String displayGroupKey(SportsEvent event) {
        if (event == null) return "";
        // The name falls back from the display title to the canonical key, then to raw sport,
        // league id, country and league. The start time is cut to its first 16 characters and the
        // server label is appended, so equal titles with different start prefixes or servers form
        // separate groups.
        String name = displayTitle(event);
        if (name.isEmpty()) name = key(event);
        if (name.isEmpty()) name = event.sport + "|" + event.leagueId + "|" + event.countryName + "|" + event.league;
        String day = event.startTime == null ? "" : event.startTime.trim();
        if (day.length() >= 16) day = day.substring(0, 16);
        String server = event.serverLabel == null ? "" : event.serverLabel.trim();
        return normalize(name) + "|" + day + "|" + normalize(server);
    }

    /**
     * Different sports never match. If either side has a canonical key, both need the same
     * non-empty key. Otherwise a shared non-zero league id matches, differing non-empty countries
     * reject, and an equal non-empty league name decides. sport, countryName and league are
     * dereferenced, so they must not be null.
     */
    static boolean same(SportsEvent left, SportsEvent right) {
        if (!left.sport.equals(right.sport)) return false;
        String leftKey = key(left), rightKey = key(right);
        if (!leftKey.isEmpty() || !rightKey.isEmpty()) return !leftKey.isEmpty() && leftKey.equals(rightKey);
        if (left.leagueId != 0 && left.leagueId == right.leagueId) return true;
        if (!left.countryName.isEmpty() && !right.countryName.isEmpty() && !left.countryName.equals(right.countryName))
            return false;
        return !left.league.isEmpty() && left.league.equals(right.league);
    }

    private static void copyMetadata(SportsEvent source, SportsEvent target) {
        target.league = source.league;
        target.leagueId = source.leagueId;
        target.leagueLogo = source.leagueLogo;
        target.countryName = source.countryName;
        target.countryLogo = source.countryLogo;
    }

    /**
     * Fixed keys for NFL, MLB, EuroLeague, Champions, Europa, Conference and LaLiga aliases ignore
     * the country. Other American football, baseball and football leagues become
     * sport|country|name, and an empty or server-3 placeholder name gives "". Any other basketball
     * league, and every other sport, also gives "", which callers treat as no identity. Example:
     * football, "Premier League", "England" gives "football|england|premier league".
     */
    static String key(SportsEvent event) {
        String name = normalize(event.league);
        String country = normalize(event.countryName);
        if ("american_football".equals(event.sport)) {
            if (name.equals("nfl") || name.equals("national football league")) return "nfl";
            if (name.isEmpty() || name.equals("servidor 3") || name.equals("server 3")) return "";
            return "american_football|" + country + "|" + name;
        }
        if ("baseball".equals(event.sport)) {
            if (name.equals("mlb") || name.equals("major league baseball")) return "mlb";
            if (name.isEmpty() || name.equals("servidor 3") || name.equals("server 3")) return "";
            return "baseball|" + country + "|" + name;
        }
        if ("basketball".equals(event.sport)) {
            switch (name) {
                case "euroleague":
                case "euroliga":
                case "euroleague basketball":
                case "euroligue":
                case "turkish airlines euroleague":
                    return "basketball-euroleague";
                default:
                    return "";
            }
        }
        if (!"football".equals(event.sport)) return "";
        switch (name) {
            case "ucl":
            case "champions league":
            case "uefa champions league":
                return "football|uefa-champions-league";
            case "uefa europa league":
            case "europa league":
                return "football|uefa-europa-league";
            case "uefa conference league":
            case "uefa europa conference league":
            case "europa conference league":
                return "football|uefa-conference-league";
            case "laliga":
            case "laliga ea sports":
            case "la liga":
            case "primera division de espana":
            case "spanish la liga":
                return "football|laliga";
            default:
                if (name.isEmpty() || name.equals("servidor 3") || name.equals("server 3")) return "";
                return "football|" + country + "|" + name;
        }
    }

    /**
     * Lowercases the value, splits off accents with NFD and drops the combining marks, then turns
     * each run of non-alphanumerics into one space and trims. For example, "Primera División de
     * España" becomes "primera division de espana". Null becomes empty.
     */
    private static String normalize(String value) {
        String text = Normalizer.normalize(value == null ? "" : value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return text.replaceAll("\\p{M}+", "").replaceAll("[^a-z0-9]+", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Copies metadata from the first list event with the same non-empty key; with no key or no
     * match the event is left untouched.
     */
    static void usePrimaryMetadata(List<SportsEvent> events, SportsEvent event) {
        String key = key(event);
        if (key.isEmpty()) return;
        for (SportsEvent source : events) if (key.equals(key(source))) {
            copyMetadata(source, event);
            return;
        }
    }

    /**
     * Learns, per sport and league text, which reference event a row's league corresponds to. A
     * name seen with two references that same rejects becomes ambiguous for good and is never used
     * by align.
     */
    static final class Aliases {
        private final Map<String, SportsEvent> targets = new HashMap<>();
        private final Set<String> ambiguous = new HashSet<>();

        /**
         * The newline separator keeps identical league text under different sports apart. Unlike
         * normalize, accents and punctuation are kept, so spelling variants stay distinct.
         */
        private String alias(SportsEvent event) {
            return event.sport + "\n" + event.league.trim().toLowerCase(Locale.ROOT);
        }

        void observe(SportsEvent reference, SportsEvent row) {
            // Only references whose id starts with "rb:" teach aliases, and both events need a
            // league name.
            if (!reference.id.startsWith("rb:") || reference.league.isEmpty() || row.league.isEmpty()) return;
            String key = alias(row);
            SportsEvent previous = targets.get(key);
            // A reference that agrees with the stored one per same, or the first one seen,
            // replaces the stored target; a disagreeing one only marks the name ambiguous.
            if (previous != null && !same(previous, reference)) ambiguous.add(key);
            else targets.put(key, reference);
        }

        /**
         * Uses the learned target unless the name is ambiguous or unknown, then falls back to
         * canonical-key matching against primary.
         */
        void align(List<SportsEvent> primary, SportsEvent event) {
            String key = alias(event);
            SportsEvent target = targets.get(key);
            if (target != null && !ambiguous.contains(key)) copyMetadata(target, event);
            else usePrimaryMetadata(primary, event);
        }
    }
}
