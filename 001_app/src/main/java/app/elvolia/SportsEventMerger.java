/*
 * Merges two lists of sports fixtures, site first and then tv, into one list of kept events. Two
 * events count as the same game when they share a sport, start within 90 minutes, have compatible
 * leagues and fuzzy-equivalent team names in either order. The duplicate's server ids, playback
 * paths, sources, scores and logos are then folded into the kept event. Each event's comparison
 * form is built once as a FixtureKey and cached by identity, and merge indexes kept events by
 * sport and 15-minute start bucket so each lookup scans only nearby buckets. A separate path
 * copies scores and statuses from a score list onto events that need an external score, either
 * directly or through snapshots that applyPreparedScore can apply later.
 */
package app.elvolia;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class SportsEventMerger {
    private SportsEventMerger() {}

    /**
     * Run by isWomensEvent against lowercase, accent-stripped text; the word boundaries stop it
     * from firing inside longer words.
     */
    private static final Pattern WOMENS_EVENT =
            Pattern.compile("\\b(women|womens|femenin[oa]|femenil|feminin[oa]|ladies)\\b");

    /**
     * Site events are processed first, so a site event stays as the kept copy and a later matching
     * event only feeds data into it. The kept events are changed in place. When sport is "live", a
     * tv event that isn't live is never added; it can only feed an existing live event. Otherwise
     * tv events of other sports are skipped, which means sport must not be null.
     */
    public static List<SportsEvent> merge(List<SportsEvent> site, List<SportsEvent> tv, String sport) {
        List<SportsEvent> merged = new ArrayList<>();
        TournamentIdentity.Aliases aliases = new TournamentIdentity.Aliases();
        // Keyed by identity, so two equal-looking events keep separate keys and each FixtureKey is
        // built only once per merge.
        IdentityHashMap<SportsEvent, FixtureKey> keys = new IdentityHashMap<>();
        // Maps "sport:bucket" to the kept events whose start falls in that 15-minute bucket; only
        // kept events are indexed, so matches always resolve to a kept event.
        HashMap<String, List<SportsEvent>> index = new HashMap<>();
        for (SportsEvent event : site) {
            if (event == null) continue;
            // Duplicates inside the site list itself are also merged into the first copy.
            SportsEvent existing = bestMatch(event, keys, index);
            if (existing == null) {
                merged.add(event);
                index(index, event, key(keys, event));
            } else mergeFixture(existing, event, key(keys, existing), key(keys, event));
        }
        for (SportsEvent event : tv) {
            if (event == null) continue;
            if ("live".equals(sport) && !"live".equals(event.status)) {
                SportsEvent existing = bestMatch(event, keys, index);
                if (existing != null && "live".equals(existing.status))
                    mergeFixture(existing, event, key(keys, existing), key(keys, event));
                continue;
            }
            // For a non-live sport this compares against event.sport directly, so tv events of
            // other sports never reach the index.
            if (!"live".equals(sport) && !sport.equals(event.sport)) continue;
            SportsEvent existing = bestMatch(event, keys, index);
            if (existing == null) {
                merged.add(event);
                index(index, event, key(keys, event));
            } else {
                // Only tv events merged into a kept event are passed to aliases.observe;
                // site-to-site merges are not observed.
                aliases.observe(existing, event);
                mergeFixture(existing, event, key(keys, existing), key(keys, event));
            }
        }
        // Runs after all merging, so alignment and prioritize see each kept event's full set of
        // merged sources.
        for (SportsEvent event : merged) {
            if (event.id.startsWith("ws:")) aliases.align(site, event);
            SportsEventSources.prioritize(event.sources);
        }
        return merged;
    }

    private static void index(Map<String, List<SportsEvent>> index,
                              SportsEvent event, FixtureKey fixture) {
        // An event whose start didn't parse (0) is never indexed, so bestMatch can't find it and
        // later duplicates of it stay separate.
        if (fixture.start <= 0) return;
        String key = bucket(fixture.sport, fixture.start);
        List<SportsEvent> bucket = index.get(key);
        if (bucket == null) {
            bucket = new ArrayList<>();
            index.put(key, bucket);
        }
        bucket.add(event);
    }

    private static String bucket(String sport, long start) {
        // Divides milliseconds by 900,000 (15 minutes); for example a start of 1,800,000 ms in
        // football gives the key "football:2".
        return sport + ':' + Math.floorDiv(start, 15L * 60_000L);
    }

    /**
     * Checks buckets from -7 to +7 around the event's bucket. Any candidate within the 90-minute
     * window of matches falls at most seven 15-minute buckets away, whatever its offset inside a
     * bucket, so the window check in matches makes the final decision. The highest confidence
     * wins. A tie with a candidate of different exact identity marks the result ambiguous and
     * returns null, so an unclear event is kept separately rather than merged into the wrong
     * fixture. A later, strictly higher score clears the ambiguity.
     */
    private static SportsEvent bestMatch(SportsEvent event,
                                         Map<SportsEvent, FixtureKey> keys,
                                         Map<String, List<SportsEvent>> index) {
        FixtureKey fixture = key(keys, event);
        if (fixture.start <= 0) return null;
        long bucket = Math.floorDiv(fixture.start, 15L * 60_000L);
        SportsEvent best = null;
        boolean ambiguous = false;
        int bestConfidence = 0;
        for (long i = -7; i <= 7; i++) {
            List<SportsEvent> candidates = index.get(fixture.sport + ':' + (bucket + i));
            if (candidates == null) continue;
            for (SportsEvent candidate : candidates) {
                FixtureKey candidateKey = key(keys, candidate);
                if (!matches(candidateKey, fixture, false)) continue;
                int confidence = confidence(candidateKey, fixture);
                if (confidence > bestConfidence) {
                    best = candidate;
                    bestConfidence = confidence;
                    ambiguous = false;
                } else if (confidence == bestConfidence
                        && (best == null || !sameExactIdentity(key(keys, best), candidateKey))) {
                    ambiguous = true;
                }
            }
        }
        return best != null && !ambiguous ? best : null;
    }

    /**
     * Requires identical sport, league and start; teams may be equivalent in either order. A start
     * of 0 or less never counts as identical.
     */
    private static boolean sameExactIdentity(FixtureKey first, FixtureKey second) {
        if (!first.sport.equals(second.sport) || !first.league.equals(second.league)
                || first.start != second.start || first.start <= 0) return false;
        return equivalent(first.home, second.home) && equivalent(first.away, second.away)
                || equivalent(first.home, second.away) && equivalent(first.away, second.home);
    }

    /**
     * The target's own id is captured before the source's. Slots are filled only while empty, so
     * the target's id claims the slot for its own prefix and a source with the same prefix can't
     * take it.
     */
    private static void mergeFixture(SportsEvent target, SportsEvent source,
                                     FixtureKey targetKey, FixtureKey sourceKey) {
        captureServerEventIds(target, target);
        captureServerEventIds(target, source);
        addPlaybackPaths(target, source);
        addSources(target, source);
        fillMissingMetadata(target, source, targetKey, sourceKey);
    }

    /**
     * Fills one server-id slot chosen by the id prefix, and only if that slot is still empty, so
     * the first id seen wins. For "lt:" it prefers the source's own server3EventId; otherwise it
     * strips the three-character prefix, so "lt:123" gives "123".
     */
    private static void captureServerEventIds(SportsEvent target, SportsEvent source) {
        if (source == null || source.id == null) return;
        if (source.id.startsWith("rb:") && target.server1EventId.isEmpty()) {
            target.server1EventId = source.id;
        } else if (source.id.startsWith("ws:")
                && target.server2EventId.isEmpty()) {
            target.server2EventId = source.id;
        } else if (source.id.startsWith("lt:")
                && target.server3EventId.isEmpty()) {
            target.server3EventId = source.server3EventId.isEmpty()
                    ? source.id.substring(3) : source.server3EventId;
        }
    }

    /**
     * An incoming source counts as a duplicate when it has the same non-zero rbStreamId and the
     * same rbMatchId, or the same non-empty url with the same wiwyTokenApi. A duplicate is passed
     * to mergeSourceServers together with the existing entry. Any other source is added to the
     * target by reference.
     */
    private static void addSources(SportsEvent target, SportsEvent source) {
        if (source.sources == null) return;
        if (target.sources == null) target.sources = new ArrayList<>();
        boolean added = false;
        for (SportsEvent.Source incoming : source.sources) {
            if (incoming == null) continue;
            boolean duplicate = false;
            for (SportsEvent.Source existing : target.sources) {
                if (existing == null) continue;
                if (incoming.rbStreamId != 0 && incoming.rbStreamId == existing.rbStreamId
                        && incoming.rbMatchId == existing.rbMatchId) {
                    SportsEventSources.mergeSourceServers(existing, incoming);
                    duplicate = true;
                    break;
                }
                if (!incoming.url.isEmpty() && incoming.url.equals(existing.url)
                        && incoming.wiwyTokenApi.equals(existing.wiwyTokenApi)) {
                    SportsEventSources.mergeSourceServers(existing, incoming);
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                target.sources.add(incoming);
                added = true;
            }
        }
        // The target is flagged as streamable when the source is flagged or has any sources, even
        // if every one of them was a duplicate.
        target.streamAvailable |= source.streamAvailable || !source.sources.isEmpty() || added;
    }

    /**
     * Finds which team order lines up by scoring the source's teams both directly and swapped. If
     * the two scores are equal (neither fits or both fit), the orientation is unknown and only the
     * stream flag is copied. Scores are copied only when the target has neither score and the
     * source has both. For example, target A v B and source B v A with scores "2" and "1" gives a
     * higher swapped score, so the target gets "1" for home and "2" for away. Logos are filled one
     * side at a time.
     */
    private static void fillMissingMetadata(SportsEvent target, SportsEvent source,
                                            FixtureKey targetKey, FixtureKey sourceKey) {
        target.streamAvailable |= source.streamAvailable;
        int direct = pairConfidence(targetKey.home, targetKey.away,
                sourceKey.home, sourceKey.away);
        int reversed = pairConfidence(targetKey.home, targetKey.away,
                sourceKey.away, sourceKey.home);
        if (direct == reversed) return;
        boolean directOrder = direct > reversed;
        String scoreHome = directOrder ? source.homeScore : source.awayScore;
        String scoreAway = directOrder ? source.awayScore : source.homeScore;
        if (target.homeScore.isEmpty() && target.awayScore.isEmpty()
                && !scoreHome.isEmpty() && !scoreAway.isEmpty()) {
            target.homeScore = scoreHome;
            target.awayScore = scoreAway;
            target.scoreSource = source.scoreSource;
        }
        if (target.homeLogo.isEmpty())
            target.homeLogo = directOrder ? source.homeLogo : source.awayLogo;
        if (target.awayLogo.isEmpty())
            target.awayLogo = directOrder ? source.awayLogo : source.homeLogo;
    }

    /**
     * Applies only to "rb:" targets. Keys are built fresh on each call without a cache, and paths
     * are taken from every candidate that matches and has a primary path. Returns true when any
     * path was added.
     */
    static boolean attachSupplementaryPlayback(SportsEvent target, List<SportsEvent> source) {
        if (!target.id.startsWith("rb:")) return false;
        boolean changed = false;
        FixtureKey targetKey = new FixtureKey(target);
        for (SportsEvent candidate : source) {
            if (!candidate.wiwyLinksPath.isEmpty()
                    && matches(targetKey, new FixtureKey(candidate), false)) {
                changed |= addPlaybackPaths(target, candidate);
            }
        }
        return changed;
    }

    /**
     * The source's primary path goes first, ahead of its extra paths. The first non-empty path
     * fills an empty target primary, and later paths are appended only if the target doesn't
     * already hold them. Inserting at index 0 of a copy leaves the source's own list unchanged.
     */
    private static boolean addPlaybackPaths(SportsEvent target, SportsEvent source) {
        boolean changed = false;
        List<String> paths = new ArrayList<>(source.wiwyLinksPaths);
        if (!source.wiwyLinksPath.isEmpty()) paths.add(0, source.wiwyLinksPath);
        for (String path : paths) {
            if (path.isEmpty()) continue;
            if (target.wiwyLinksPath.isEmpty()) {
                target.wiwyLinksPath = path;
                changed = true;
            } else if (!target.wiwyLinksPath.equals(path)
                    && !target.wiwyLinksPaths.contains(path)) {
                target.wiwyLinksPaths.add(path);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * With includeActive false, only "ws:" events are updated.
     */
    public static boolean markFinishedFromScores(List<SportsEvent> target, List<SportsEvent> scores) {
        return applyResultsFromScores(target, scores, false, null);
    }

    static boolean applyResultsFromScores(List<SportsEvent> target, List<SportsEvent> scores) {
        return applyResultsFromScores(target, scores, true, null);
    }

    /**
     * Also updates the targets; the map keeps each matched event's snapshot under its id so the
     * caller can apply it again with applyPreparedScore.
     */
    static Map<String, SportsEvent> prepareResultsFromScores(List<SportsEvent> target,
                                                             List<SportsEvent> scores) {
        HashMap<String, SportsEvent> prepared = new HashMap<>();
        applyResultsFromScores(target, scores, true, prepared);
        return prepared;
    }

    /**
     * Never true when the score came from "rbtv". Always true for "ws:" ids. For "rb:" ids it is
     * true only when the score came from "espn" or both scores are empty. Every other id prefix
     * returns false.
     */
    static boolean needsExternalScore(SportsEvent event) {
        return !"rbtv".equals(event.scoreSource)
                && (event.id.startsWith("ws:")
                || (event.id.startsWith("rb:")
                && ("espn".equals(event.scoreSource)
                || event.homeScore.isEmpty() && event.awayScore.isEmpty())));
    }

    /**
     * Scheduled events and events that don't need an external score are skipped. Candidates must
     * share the sport and be live or finished, and the best confidence wins. Unlike bestMatch, any
     * tie counts as ambiguous, and an ambiguous event is left untouched.
     */
    private static boolean applyResultsFromScores(List<SportsEvent> target, List<SportsEvent> scores,
                                                  boolean includeActive,
                                                  Map<String, SportsEvent> prepared) {
        boolean changed = false;
        IdentityHashMap<SportsEvent, FixtureKey> keys = new IdentityHashMap<>();
        for (SportsEvent event : target) {
            if ("scheduled".equals(event.status) || !needsExternalScore(event)) continue;
            if (!includeActive && !event.id.startsWith("ws:")) continue;
            boolean ambiguous = false;
            SportsEvent matched = null;
            int bestConfidence = 0;
            for (SportsEvent score : scores) {
                if (!event.sport.equals(score.sport)) continue;
                if (!"live".equals(score.status) && !"finished".equals(score.status)) continue;
                if (matches(key(keys, event), key(keys, score), true)) {
                    int confidence = confidence(key(keys, event), key(keys, score));
                    if (confidence > bestConfidence) {
                        matched = score;
                        bestConfidence = confidence;
                        ambiguous = false;
                    } else if (confidence == bestConfidence) {
                        ambiguous = true;
                    }
                }
            }
            if (matched != null && !ambiguous) {
                FixtureKey eventKey = key(keys, event);
                FixtureKey scoreKey = key(keys, matched);
                int direct = pairConfidence(eventKey.home, eventKey.away,
                        scoreKey.home, scoreKey.away);
                int reversed = pairConfidence(eventKey.home, eventKey.away,
                        scoreKey.away, scoreKey.home);
                // If the team order can't be decided, the event gets neither scores nor status.
                if (direct == reversed) continue;
                // Changes are made on a snapshot and then applied through applyPreparedScore. The
                // direct path and the prepared path therefore pass the same checks. Scores reach
                // the snapshot only in a valid format, and status is copied only for "ws:" events.
                SportsEvent snapshot = event.snapshot();
                String home = direct > reversed ? matched.homeScore : matched.awayScore;
                String away = direct > reversed ? matched.awayScore : matched.homeScore;
                if (validScore(home) && validScore(away)) {
                    snapshot.homeScore = home;
                    snapshot.awayScore = away;
                    snapshot.scoreSource = "espn";
                }
                if (event.id.startsWith("ws:")) snapshot.status = matched.status;
                changed |= applyPreparedScore(event, snapshot);
                if (prepared != null) prepared.put(event.id, snapshot);
            }
        }
        return changed;
    }

    private static boolean validScore(String value) {
        // Needs the whole string to be one to four digits followed by up to four space-separated
        // groups of one to three digits; "3", "120" and "6 4 7" pass, while "3-1" and "" fail.
        return value != null && value.matches("[0-9]{1,4}( [0-9]{1,3}){0,4}");
    }

    /**
     * The snapshot is applied only when id and team names still match and the target still needs
     * an external score, so a stale snapshot doesn't apply to a changed event. Scores are copied
     * only from "espn" snapshots with valid scores. Status changes only for "ws:" targets and only
     * to live or finished. Returns true when any of these fields actually changed.
     */
    static boolean applyPreparedScore(SportsEvent target, SportsEvent prepared) {
        if (!target.id.equals(prepared.id) || !target.home.equals(prepared.home)
                || !target.away.equals(prepared.away) || !needsExternalScore(target)) return false;
        boolean changed = false;
        if ("espn".equals(prepared.scoreSource)
                && validScore(prepared.homeScore)
                && validScore(prepared.awayScore)) {
            changed = !target.homeScore.equals(prepared.homeScore)
                    || !target.awayScore.equals(prepared.awayScore)
                    || !target.scoreSource.equals(prepared.scoreSource);
            target.homeScore = prepared.homeScore;
            target.awayScore = prepared.awayScore;
            target.scoreSource = prepared.scoreSource;
        }
        if (target.id.startsWith("ws:")
                && !target.status.equals(prepared.status)
                && ("live".equals(prepared.status) || "finished".equals(prepared.status))) {
            target.status = prepared.status;
            changed = true;
        }
        return changed;
    }

    /**
     * Collects up to 16 normalised names: the team, its canonical form, then each alias. The team
     * kind is read from the first name. An alias without a kind is kept only with the team's kind
     * added; for example, with kind "b " the alias "castilla" becomes "b castilla", so a reserve
     * side's bare parent-club alias never names the senior team. An alias whose kind differs from
     * the team's is skipped.
     */
    private static List<String> teamNames(String sport, String league,
                                          String team, List<String> aliases,
                                          boolean womensEvent) {
        List<String> names = new ArrayList<>();
        addTeamName(names, sport, league, team, womensEvent);
        String teamKind = teamKind(names.isEmpty() ? "" : names.get(0));
        for (String alias : aliases) {
            String aliasName = withEventKind(normalizedTeam(alias), womensEvent);
            boolean bareAlias = false;
            if (!teamKind.isEmpty()) {
                String aliasKind = teamKind(aliasName);
                if (aliasKind.isEmpty()) {
                    aliasName = withTeamKind(aliasName, teamKind);
                    bareAlias = true;
                } else if (!teamKind.equals(aliasKind)) continue;
            }
            if (!bareAlias) addTeamName(names, sport, league, alias, womensEvent);
            if (!aliasName.isEmpty() && !names.contains(aliasName) && names.size() < 16)
                names.add(aliasName);
        }
        return names;
    }

    private static void addTeamName(List<String> names, String sport, String league,
                                    String team, boolean womensEvent) {
        if (team == null || team.trim().isEmpty()) return;
        String name = withEventKind(normalizedTeam(team), womensEvent);
        if (!name.isEmpty() && !names.contains(name) && names.size() < 16)
            names.add(name);
        String canonical = withEventKind(
                normalizedTeam(SportsTeamAliases.canonical(sport, league, team)), womensEvent);
        if (!canonical.isEmpty() && !names.contains(canonical) && names.size() < 16)
            names.add(canonical);
    }

    /**
     * Trims the trailing space that teamKind leaves and re-sorts the words, so the result keeps
     * the sorted word order that equivalent's binary search relies on.
     */
    private static String withTeamKind(String name, String kind) {
        if (name.isEmpty()) return name;
        String value = name + ' ' + kind.trim();
        String[] tokens = value.split(" ");
        Arrays.sort(tokens);
        return String.join(" ", tokens);
    }

    /**
     * Joins league and both team names, lowercases them and strips accents by NFD decomposition,
     * so accented spellings of the women's markers also match.
     */
    private static boolean isWomensEvent(SportsEvent event) {
        String text = Normalizer.normalize((event.league + ' ' + event.home + ' '
                        + event.away).toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return WOMENS_EVENT.matcher(text).find();
    }

    /**
     * For a women's event every name gets a "women" word, kept in sorted order. Both sides of a
     * women's fixture then carry the same kind marker, and teamKind agrees between them. For
     * example, "arsenal" becomes "arsenal women".
     */
    private static String withEventKind(String name, boolean womensEvent) {
        if (!womensEvent || name.isEmpty()
                || Arrays.asList(name.split(" ")).contains("women")) return name;
        String value = name + " women";
        String[] tokens = value.split(" ");
        Arrays.sort(tokens);
        return String.join(" ", tokens);
    }

    private static FixtureKey key(Map<SportsEvent, FixtureKey> keys, SportsEvent event) {
        FixtureKey key = keys.get(event);
        if (key == null) {
            key = new FixtureKey(event);
            keys.put(event, key);
        }
        return key;
    }

    static boolean sameFixture(SportsEvent site, SportsEvent tv) {
        return matches(new FixtureKey(site), new FixtureKey(tv), false);
    }

    /**
     * Requires the same sport, both starts parsed and at most 5,400,000 ms (90 minutes) apart, and
     * equal leagues unless either league is empty. All four team lists must be non-empty, and the
     * teams must be equivalent in either order.
     */
    private static boolean matches(FixtureKey site, FixtureKey tv, boolean result) {
        if (!site.sport.equals(tv.sport) || site.start <= 0 || tv.start <= 0) return false;
        if (Math.abs(site.start - tv.start) > 90L * 60L * 1000L) return false;
        if (!site.league.isEmpty() && !tv.league.isEmpty()
                && !site.league.equals(tv.league)) return false;
        if (site.home.isEmpty() || site.away.isEmpty()
                || tv.home.isEmpty() || tv.away.isEmpty()) return false;
        return equivalent(site.home, tv.home) && equivalent(site.away, tv.away)
                || equivalent(site.home, tv.away) && equivalent(site.away, tv.home);
    }

    /**
     * Takes the better of the direct and swapped orders, so a fixture listed with home and away
     * reversed scores the same.
     */
    private static int confidence(FixtureKey first, FixtureKey second) {
        return Math.max(pairConfidence(first.home, first.away, second.home, second.away),
                pairConfidence(first.home, first.away, second.away, second.home));
    }

    /**
     * Returns 0 unless both teams match. Otherwise it is 1 plus 1 for each team matched exactly,
     * giving 1 to 3; an exact home (2) and a fuzzy away (1) give 2.
     */
    private static int pairConfidence(List<String> firstHome, List<String> firstAway,
                                      List<String> secondHome, List<String> secondAway) {
        int home = teamConfidence(firstHome, secondHome);
        int away = teamConfidence(firstAway, secondAway);
        return home > 0 && away > 0 ? 1 + (home == 2 ? 1 : 0) + (away == 2 ? 1 : 0) : 0;
    }

    /**
     * Returns 2 as soon as any pair of names is identical, otherwise 1 if any pair is equivalent,
     * otherwise 0. An empty list gives 0.
     */
    private static int teamConfidence(List<String> first, List<String> second) {
        int confidence = 0;
        for (String firstName : first)
            for (String secondName : second) {
                if (firstName.equals(secondName)) return 2;
                if (equivalent(firstName, secondName)) confidence = 1;
            }
        return confidence;
    }

    private static boolean equivalent(List<String> first, List<String> second) {
        return teamConfidence(first, second) > 0;
    }

    /**
     * The names hold sorted words, so binary search works on the longer one. Both names must carry
     * identical kind markers and be at least 4 characters long. Every word of the shorter name
     * must appear in the longer one, or be 4 or more characters and one typo away from a word in
     * it. For example, "inter" against "inter milano" is equivalent.
     */
    private static boolean equivalent(String left, String right) {
        if (left.equals(right)) return true;
        if (!teamKind(left).equals(teamKind(right))) return false;
        if (left.length() < 4 || right.length() < 4) return false;
        String[] small = (left.length() <= right.length() ? left : right).split(" ");
        String[] large = (left.length() <= right.length() ? right : left).split(" ");
        if (small.length > large.length) return false;
        for (String word : small)
            if (Arrays.binarySearch(large, word) < 0) {
                if (word.length() < 4) return false;
                boolean typo = false;
                for (String other : large) {
                    if (singleTypo(word, other)) {
                        typo = true;
                        break;
                    }
                }
                if (!typo) return false;
            }
        return true;
    }

    /**
     * Both words must have at least 5 characters, differ in length by at most one and contain no
     * digits. The check skips the common prefix and then accepts one substitution, one swap of
     * adjacent letters, or one inserted letter. For "liverpol" against "liverpool" the prefix is
     * 7, and "l" equals "l", so it returns true.
     */
    private static boolean singleTypo(String left, String right) {
        if (Math.min(left.length(), right.length()) < 5
                || Math.abs(left.length() - right.length()) > 1) return false;
        for (int i = 0; i < left.length(); i++) if (Character.isDigit(left.charAt(i))) return false;
        for (int i = 0; i < right.length(); i++) {
            if (Character.isDigit(right.charAt(i))) return false;
        }
        int prefix = 0;
        int limit = Math.min(left.length(), right.length());
        while (prefix < limit && left.charAt(prefix) == right.charAt(prefix)) prefix++;
        if (left.length() == right.length()) {
            // Testing prefix == limit first keeps substring(prefix + 1) from running past the end
            // when the words are identical.
            if (prefix == limit || left.substring(prefix + 1).equals(right.substring(prefix + 1)))
                return true;
            return prefix + 1 < limit
                    && left.charAt(prefix) == right.charAt(prefix + 1)
                    && left.charAt(prefix + 1) == right.charAt(prefix)
                    && left.substring(prefix + 2).equals(right.substring(prefix + 2));
        }
        String longer = left.length() > right.length() ? left : right;
        String shorter = left.length() > right.length() ? right : left;
        return longer.substring(prefix + 1).equals(shorter.substring(prefix));
    }

    /**
     * Collects the marker words "women", "reserves", "ii", "b", and "u" followed by one or two
     * digits (such as "u21"), each with a trailing space. Because words are sorted, two names with
     * the same markers give the same string; a name with no markers gives "".
     */
    private static String teamKind(String name) {
        StringBuilder markers = new StringBuilder();
        for (String word : name.split(" ")) {
            if (word.equals("women") || word.equals("reserves")
                    || word.equals("ii") || word.equals("b")
                    || word.length() >= 2 && word.length() <= 3
                    && word.charAt(0) == 'u'
                    && Character.isDigit(word.charAt(1))
                    && (word.length() == 2 || Character.isDigit(word.charAt(2))))
                markers.append(word).append(' ');
        }
        return markers.toString();
    }

    /**
     * Lowercases the name, folds ø and æ and strips accents, then turns every other
     * non-alphanumeric character into a space. It unifies the youth, women's and reserve markers
     * ("sub 20" becomes "u20") and drops club-type words ("fc barcelona" becomes "barcelona"). It
     * then expands leading city abbreviations, maps regional spellings to one form and applies
     * whole-name renames before NationalTeamNames.canonical. Finally it sorts the words, so word
     * order never affects comparison.
     */
    private static String normalizedTeam(String value) {
        if (value == null) return "";
        String text = value.toLowerCase(Locale.ROOT).replace("ø", "o").replace("æ", "ae");
        text = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replaceAll("[^a-z0-9 ]", " ")
                .replaceAll("\\bb\\s+c\\b", " ")
                .replaceAll("\\b(sub|under|u)\\s*([0-9]{1,2})\\b", "u$2")
                .replaceAll("\\b(w|fem|femenino|femenina|femenil)\\b", "women")
                .replaceAll("\\b(reserva|reservas)\\b", "reserves")
                .replaceAll("\\b(afc|hnk|gnk|nk|fk|sk|sc|fc|cf|ac|as|bc|bk|kk|hc"
                        + "|rfc|rc|cc|vc|rsc|kaa|kf|tsg|nec|aif|vv|jk|tc|club"
                        + "|futbol|football|soccer|basket|basketball|baloncesto"
                        + "|pallacanestro|spor|kulubu|sport|the)\\b", " ")
                .replaceAll("\\s+", " ")
                .trim();
        // Anchored to the start, so "la" inside a name such as "gimnasia la plata" is left alone;
        // this runs before the final sort, while the input word order still holds.
        text = text.replaceFirst("^la ", "los angeles ")
                .replaceFirst("^nyc ", "new york city ")
                .replaceFirst("^ny ", "new york ");
        text = text.replaceAll("\\bnueva york\\b", "new york")
                .replaceAll("\\bnueva orleans\\b", "new orleans")
                .replaceAll("\\bclipers\\b", "clippers")
                .replaceAll("\\bst\\b", "saint")
                .replaceAll("\\bkc\\b", "kansas city")
                .replaceAll("\\b(de|d|a|s|f|c|k|h)\\b", " ")
                .replaceAll("\\bpraha\\b", "praga")
                .replaceAll("\\bsalzburgo\\b", "salzburg")
                .replaceAll("\\blyonnais\\b", "lyon")
                .replaceAll("\\bmarseille\\b", "marsella")
                .replaceAll("\\bfriburgo\\b", "freiburg")
                .replaceAll("\\buniv\\b", "universitatea")
                .replaceAll("\\bsint\\b", "saint")
                .replaceAll("\\btruidense\\b", "truiden")
                .replaceAll("\\bbe er\\b", "beer")
                .replaceAll("\\s+", " ")
                .trim();
        // These whole-name renames compare against the cleaned text, so they only fire when
        // nothing else remains in the name.
        if (text.equals("kuopion palloseura")) text = "kups";
        if (text.equals("agf")) text = "aarhus";
        if (text.equals("kobenhavn")) text = "copenhague";
        if (text.equals("crvena zvezda")) text = "estrella roja";
        if (text.equals("ofi crete")) text = "ofi creta";
        if (text.equals("heart of midlothian")) text = "hearts";
        if (text.equals("iberia 1999")) text = "saburtalo tbilisi";
        if (text.equals("cleveland indians")) text = "cleveland guardians";
        if (text.equals("fenerbahce tarfin")) text = "fenerbahce";
        if (text.equals("ea7 emporio armani milano")) text = "olimpia milano";
        if (text.equals("gimnasia y esgrima")) text = "gimnasia";
        if (text.equals("gimnasia lp") || text.equals("gimnasia y esgrima la plata"))
            text = "gimnasia la plata";
        if (text.equals("estudiantes lp")) text = "estudiantes la plata";
        if (text.equals("lafc")) text = "los angeles";
        if (text.equals("rsl")) text = "real salt lake";
        text = NationalTeamNames.canonical(text, teamKind(text));
        String[] words = text.split(" ");
        Arrays.sort(words);
        return String.join(" ", words);
    }

    /**
     * Drops fractional seconds, turns a trailing "Z" into "+0000" and removes the colon from a
     * "+hh:mm" offset, so the value fits the "yyyy-MM-dd'T'HH:mm:ssZ" pattern. A new formatter is
     * made on each call because SimpleDateFormat is not thread-safe. A null, empty or unparsable
     * value gives 0, which the rest of the code treats as "no start".
     */
    static long startMillis(String value) {
        if (value == null || value.isEmpty()) return 0;
        try {
            value = value.replaceFirst("\\.\\d+(?=Z|[+-])", "")
                    .replaceFirst("Z$", "+0000")
                    .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT)
                    .parse(value).getTime();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Holds an event's comparison form: its sport, parsed start, league key and the normalised
     * name lists for each team, with women's markers applied.
     */
    private static final class FixtureKey {
        final String sport;
        final long start;
        final List<String> home, away;
        final String league;

        FixtureKey(SportsEvent event) {
            sport = event.sport;
            start = startMillis(event.startTime);
            boolean womensEvent = isWomensEvent(event);
            home = teamNames(event.sport, event.league, event.home, event.homeAliases, womensEvent);
            away = teamNames(event.sport, event.league, event.away, event.awayAliases, womensEvent);
            league = TournamentIdentity.key(event);
        }
    }
}
