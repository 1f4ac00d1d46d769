/*
 * Maps a raw team name, within a sport and league, to one display name using a fixed alias table
 * built once in the static initializer. Stored keys and every lookup pass through the same
 * normalize step, so matching ignores case, accents, punctuation and word order. leagueKey folds
 * league text into a few fixed keys before use. canonical falls back from the exact league to a
 * shared bucket when the league is missing or not recognised. Names that match nothing come back
 * trimmed but otherwise unchanged.
 */
package app.elvolia;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class SportsTeamAliases {
    /**
     * Keys have the form sport|leagueKey|normalizedName and values are the display name to return;
     * only row writes to it, during class initialisation, and afterwards it is only read.
     */
    private static final Map<String, String> CANONICAL = new HashMap<>();

    static {
        // Each row gives sport, league text, display name and a pipe-separated alias list; the
        // league text also goes through leagueKey, so a row written with a full league title lands
        // in the same bucket as its short key.
        row("american_football", "nfl", "Arizona Cardinals", "ARI|Arizona|Cardinals");
        row("american_football", "nfl", "Atlanta Falcons", "ATL|Atlanta|Falcons");
        row("american_football", "nfl", "Baltimore Ravens", "BAL|Baltimore|Ravens");
        row("american_football", "nfl", "Buffalo Bills", "BUF|Buffalo|Bills");
        row("american_football", "nfl", "Carolina Panthers", "CAR|Carolina|Panthers");
        row("american_football", "nfl", "Chicago Bears", "CHI|Chicago|Bears");
        row("american_football", "nfl", "Cincinnati Bengals", "CIN|Cincinnati|Bengals");
        row("american_football", "nfl", "Cleveland Browns", "CLE|Cleveland|Browns");
        row("american_football", "nfl", "Dallas Cowboys", "DAL|Dallas|Cowboys");
        row("american_football", "nfl", "Denver Broncos", "DEN|Denver|Broncos");
        row("american_football", "nfl", "Detroit Lions", "DET|Detroit|Lions");
        row("american_football", "nfl", "Green Bay Packers", "GB|Green Bay|Packers");
        row("american_football", "nfl", "Houston Texans", "HOU|Houston|Texans");
        row("american_football", "nfl", "Indianapolis Colts", "IND|Indianapolis|Colts");
        row("american_football", "nfl", "Jacksonville Jaguars", "JAX|Jacksonville|Jaguars");
        row("american_football", "nfl", "Kansas City Chiefs", "KC|K C|Kansas City|Chiefs");
        row("american_football", "nfl", "Los Angeles Chargers", "LAC|LA Chargers|Los Angeles|Chargers");
        row("american_football", "nfl", "Los Angeles Rams", "LAR|LA Rams|Rams");
        row("american_football", "nfl", "Las Vegas Raiders", "LV|Las Vegas|Oakland Raiders|Raiders");
        row("american_football", "nfl", "Miami Dolphins", "MIA|Miami|Dolphins");
        row("american_football", "nfl", "Minnesota Vikings", "MIN|Minnesota|Vikings");
        row("american_football", "nfl", "New England Patriots", "NE|New England|Patriots");
        row("american_football", "nfl", "New Orleans Saints", "NO|New Orleans|Saints");
        row("american_football", "nfl", "New York Giants", "NYG|NY Giants|Giants");
        row("american_football", "nfl", "New York Jets", "NYJ|NY Jets|Jets");
        row("american_football", "nfl", "Philadelphia Eagles", "PHI|Philadelphia|Eagles");
        row("american_football", "nfl", "Pittsburgh Steelers", "PIT|Pittsburgh|Steelers");
        row("american_football", "nfl", "San Francisco 49ers", "SF|San Francisco|49ers|Niners");
        row("american_football", "nfl", "Seattle Seahawks", "SEA|Seattle|Seahawks");
        row("american_football", "nfl", "Tampa Bay Buccaneers", "TB|Tampa Bay|Buccaneers|Bucs");
        row("american_football", "nfl", "Tennessee Titans", "TEN|Tennessee|Titans");
        row("american_football", "nfl", "Washington Commanders", "WAS|Washington|Commanders");
        row("baseball", "mlb", "Arizona Diamondbacks", "ARI|Arizona|Diamondbacks|Dbacks");
        row("baseball", "mlb", "Atlanta Braves", "ATL|Atlanta|Braves");
        row("baseball", "mlb", "Baltimore Orioles", "BAL|Baltimore|Orioles");
        row("baseball", "mlb", "Boston Red Sox", "BOS|Boston|Red Sox");
        row("baseball", "mlb", "Chicago Cubs", "CHC|Chicago Cubs|Cubs");
        row("baseball", "mlb", "Chicago White Sox", "CWS|Chicago White Sox|White Sox");
        row("baseball", "mlb", "Cincinnati Reds", "CIN|Cincinnati|Reds");
        row("baseball", "mlb", "Cleveland Guardians", "CLE|Cleveland|Guardians|Indians");
        row("baseball", "mlb", "Colorado Rockies", "COL|Colorado|Rockies");
        row("baseball", "mlb", "Detroit Tigers", "DET|Detroit|Tigers");
        row("baseball", "mlb", "Houston Astros", "HOU|Houston|Astros");
        row("baseball", "mlb", "Kansas City Royals", "KC|Kansas City|Royals");
        row("baseball", "mlb", "Los Angeles Angels", "LAA|LA Angels|Angels");
        row("baseball", "mlb", "Los Angeles Dodgers", "LAD|LA Dodgers|Dodgers");
        row("baseball", "mlb", "Miami Marlins", "MIA|Miami|Marlins");
        row("baseball", "mlb", "Milwaukee Brewers", "MIL|Milwaukee|Brewers");
        row("baseball", "mlb", "Minnesota Twins", "MIN|Minnesota|Twins");
        row("baseball", "mlb", "New York Mets", "NYM|NY Mets|Mets");
        row("baseball", "mlb", "New York Yankees", "NYY|NY Yankees|Yankees");
        row("baseball", "mlb", "Athletics", "ATH|Oakland Athletics|Oakland A's|A's");
        row("baseball", "mlb", "Philadelphia Phillies", "PHI|Philadelphia|Phillies");
        row("baseball", "mlb", "Pittsburgh Pirates", "PIT|Pittsburgh|Pirates");
        row("baseball", "mlb", "San Diego Padres", "SD|San Diego|Padres");
        row("baseball", "mlb", "San Francisco Giants", "SF|San Francisco|Giants");
        row("baseball", "mlb", "Seattle Mariners", "SEA|Seattle|Mariners");
        row("baseball", "mlb", "St. Louis Cardinals", "STL|Saint Louis Cardinals|St Louis|Cardinals");
        row("baseball", "mlb", "Tampa Bay Rays", "TB|Tampa Bay|Rays");
        row("baseball", "mlb", "Texas Rangers", "TEX|Texas|Rangers");
        row("baseball", "mlb", "Toronto Blue Jays", "TOR|Toronto|Blue Jays");
        row("baseball", "mlb", "Washington Nationals", "WSH|WAS|Washington|Nationals");
        row("football", "laliga", "Real Madrid",
            "Madrid|Real Madrid CF|Real Madrid C.F.|RM");
        row("football", "laliga", "Barcelona", "Barca|Barça|FC Barcelona|FCB");
        row("football", "laliga", "Atletico Madrid",
            "Atleti|Atletico|Atlético de Madrid|Atletico Madrid CF");
        row("football", "UEFA Champions League",
            "Paris Saint-Germain", "PSG|Paris SG|Paris Saint Germain");
        row("football", "UEFA Champions League",
            "Lille OSC", "Lille|LOSC Lille|LOSC");
        row("football", "UEFA Champions League",
            "Bayern München", "Bayern Munich|FC Bayern München|Bayern");
        row("football", "UEFA Champions League",
            "Inter Milan", "Inter|Internazionale|Inter Milano");
        row("football", "UEFA Champions League",
            "AS Roma", "Roma|A.S. Roma");
        row("football", "UEFA Champions League",
            "Sporting CP", "Sporting|Sporting Clube de Portugal|Sporting Lisbon");
        row("football", "UEFA Champions League",
            "Club Brugge KV", "Club Brugge|Brugge|Club Brugge Koninklijke Vereniging");
        row("football", "UEFA Champions League",
            "Liverpool FC", "Liverpool");
        row("football", "UEFA Champions League",
            "Shakhtar Donetsk", "CShakhtar Donetsk|FC Shakhtar Donetsk|Shakhtar");
        row("football", "UEFA Champions League",
            "Fenerbahçe", "Fenerbahce|Fenerbahçe SK|Fenerbahce Istanbul");
    }

    private SportsTeamAliases() {
    }

    /**
     * Normalises the team and tries up to two keys, stopping at the first hit. Example: sport
     * football, league null, team "Club Élite F.C.": leagueKey gives "", so football||c club elite
     * f is tried first, then football|uefa-champions-league|c club elite f. A null or blank team
     * returns "" without any lookup.
     */
    static String canonical(String sport, String league, String team) {
        if (team == null || team.trim().isEmpty()) return "";
        String leagueKey = leagueKey(sport, league);
        String exact = CANONICAL.get(key(sport, leagueKey, normalize(team)));
        // An empty football league key comes from a null or blank league or from one of the two
        // labels leagueKey blanks out; such names are then tried against the champions-league
        // rows.
        if (exact == null && "football".equals(sport) && leagueKey.isEmpty()) {
            exact = CANONICAL.get(key(sport, "uefa-champions-league", normalize(team)));
        }
        // For these two sports row also stored every name under an empty league key, so a league
        // label that leagueKey does not recognise still finds the team.
        if (exact == null && ("american_football".equals(sport) || "baseball".equals(sport))) {
            exact = CANONICAL.get(key(sport, "", normalize(team)));
        }
        // On a miss the caller's own text is returned, trimmed, so "  Foo " becomes "Foo".
        return exact == null ? team.trim() : exact;
    }

    /**
     * Stores the display name itself and every alias under the folded league key; HashMap.put
     * replaces, so a later row whose alias normalises to an existing key takes that key over.
     */
    private static void row(String sport, String league, String canonical, String aliases) {
        String leagueKey = leagueKey(sport, league);
        CANONICAL.put(key(sport, leagueKey, normalize(canonical)), canonical);
        for (String alias : aliases.split("\\|")) {
            CANONICAL.put(key(sport, leagueKey, normalize(alias)), canonical);
        }
        // This second copy under an empty league key is what the league-less retry in canonical
        // reads.
        if ("american_football".equals(sport) || "baseball".equals(sport)) {
            CANONICAL.put(key(sport, "", normalize(canonical)), canonical);
            for (String alias : aliases.split("\\|")) {
                CANONICAL.put(key(sport, "", normalize(alias)), canonical);
            }
        }
    }

    /**
     * Normalised league and team text never contains a pipe, since normalize keeps only a-z, 0-9
     * and spaces.
     */
    private static String key(String sport, String league, String team) {
        return sport + "|" + league + "|" + team;
    }

    /**
     * Works on the normalised league, whose words are already sorted, so a literal such as
     * "football league national" matches those words in any order and casing. Substring checks let
     * longer titles containing "champions league", "nfl", "mlb" or "laliga" reach a fixed key,
     * each only for its own sport. Any other league is returned in normalised form and must equal
     * a row's folded league to match.
     */
    private static String leagueKey(String sport, String league) {
        String normalized = normalize(league);
        // These two labels fold to the empty key, which sends lookups to the fallback paths in
        // canonical.
        if (normalized.equals("3 servidor") || normalized.equals("3 server")) return "";
        if ("american_football".equals(sport)
            && (normalized.contains("nfl") || normalized.equals("football league national"))) {
            return "nfl";
        }
        if ("baseball".equals(sport)
            && (normalized.contains("mlb") || normalized.equals("baseball league major"))) {
            return "mlb";
        }
        if ("football".equals(sport)
            && (normalized.contains("laliga") || Arrays.asList("la liga", "de division espana primera", "la liga spanish").contains(normalized))) {
            return "laliga";
        }
        if ("football".equals(sport)
            && (normalized.contains("champions league") || normalized.equals("ucl"))) {
            return "uefa-champions-league";
        }
        return normalized;
    }

    /**
     * Lower-cases with the root locale, decomposes to NFD and drops combining marks, so "Élite"
     * becomes "elite". Every remaining run of characters outside a-z and 0-9 becomes one space,
     * including letters with no decomposition. Null yields "".
     */
    private static String normalize(String value) {
        String lower = value == null ? "" : value.toLowerCase(Locale.ROOT);
        String noAccent = Normalizer.normalize(lower, Normalizer.Form.NFD)
            .replaceAll("\\p{M}+", "");
        String ordered = noAccent.replaceAll("[^a-z0-9]+", " ").trim();
        String[] words = ordered.isEmpty() ? new String[0] : ordered.split("\\s+");
        // Sorting makes word order irrelevant, so "Élite Club F.C." and "Club Élite F.C." both
        // give "c club elite f". It also means "F.C." and "FC" differ ("c f" versus "fc"), so each
        // spelling needs its own alias.
        Arrays.sort(words);
        return String.join(" ", words);
    }
}
