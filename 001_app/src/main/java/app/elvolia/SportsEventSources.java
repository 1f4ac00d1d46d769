/*
 * Works out which servers an event and its stream sources come from, and orders sources by channel
 * preference. A source with no server labels gets one on first use: Servidor 1 if it carries rb
 * ids or needs resolution, otherwise Servidor 2. Channel names lose any leading server label
 * whenever sources are sorted or merged, while preference checks run on lowercase, accent-free
 * text.
 */
package app.elvolia;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class SportsEventSources {
    static final String SERVER_1 = "Servidor 1";
    static final String SERVER_2 = "Servidor 2";
    static final String SERVER_3 = "Servidor 3";

    private SportsEventSources() {
    }

    /**
     * Collections.sort is stable, so sources of equal priority keep their incoming order. Priority
     * is computed from the already-stripped name, so a prefix never affects ranking.
     */
    static void prioritize(List<SportsEvent.Source> sources) {
        if (sources == null) return;
        for (SportsEvent.Source source : sources) ensureSourceServer(source);
        Collections.sort(sources, new Comparator<SportsEvent.Source>() {
            @Override public int compare(SportsEvent.Source left, SportsEvent.Source right) {
                return Integer.compare(priority(left), priority(right));
            }
        });
        for (SportsEvent.Source source : sources) {
            if (source != null) source.name = channelName(source.name);
        }
    }

    /**
     * Collects labels from the id prefix, the links paths, the third-server id and every source's
     * labels, then always outputs them in order 1, 2, 3 joined by " · ". For example, a "ws:"
     * event with an rb source gives "Servidor 1 · Servidor 2"; with no evidence it returns "".
     */
    static String tournamentLabel(SportsEvent event) {
        if (event == null) return "";
        Set<String> labels = new LinkedHashSet<>();
        String id = event.id == null ? "" : event.id;
        if (id.startsWith("rb:")) labels.add(SERVER_1);
        if (id.startsWith("ws:") || !empty(event.wiwyLinksPath)
                || event.wiwyLinksPaths != null && !event.wiwyLinksPaths.isEmpty()) {
            labels.add(SERVER_2);
        }
        if (id.startsWith("lt:") || !empty(event.server3EventId)) {
            labels.add(SERVER_3);
        }
        if (event.sources != null) {
            for (SportsEvent.Source source : event.sources) {
                ensureSourceServer(source);
                if (source != null) labels.addAll(source.serverLabels);
            }
        }
        List<String> ordered = new ArrayList<>();
        if (labels.contains(SERVER_1)) ordered.add(SERVER_1);
        if (labels.contains(SERVER_2)) ordered.add(SERVER_2);
        if (labels.contains(SERVER_3)) ordered.add(SERVER_3);
        StringBuilder out = new StringBuilder();
        for (String label : ordered) {
            if (out.length() > 0) out.append(" ").append('\u00b7').append(" ");
            out.append(label);
        }
        return out.toString();
    }

    /**
     * Appends the duplicate's labels that the target lacks, keeping the target's order and
     * avoiding repeats.
     */
    static void mergeSourceServers(SportsEvent.Source target, SportsEvent.Source duplicate) {
        if (target == null || duplicate == null) return;
        ensureSourceServer(target);
        ensureSourceServer(duplicate);
        for (String label : duplicate.serverLabels) {
            if (!target.serverLabels.contains(label)) target.serverLabels.add(label);
        }
        target.name = channelName(target.name);
    }

    private static int priority(SportsEvent.Source source) {
        // Normalised first, so "Español" matches "espanol".
        String name = normalize(source == null ? "" : channelName(source.name));
        boolean spanish = name.contains("espanol") || name.contains("spanish")
                || name.contains("castellano") || name.contains("latino")
                || name.contains("latam");
        // Names containing vix rank first, even ahead of Spanish-language channels.
        if (name.contains("vix")) return 0;
        // Both checks run on the normalised name: "Movistar+ 2" becomes "movistar 2" and matches
        // the word boundary, and "movistar2" is caught by endsWith.
        if (name.contains("movistar") && (name.matches(".*\\b2\\b.*")
                || name.endsWith("2"))) return 1;
        if (spanish) return 2;
        return 3;
    }

    private static void ensureSourceServer(SportsEvent.Source source) {
        if (source == null) return;
        if (source.serverLabels == null) source.serverLabels = new ArrayList<>();
        if (!source.serverLabels.isEmpty()) return;
        source.serverLabels.add(source.rbNeedsResolution || source.rbStreamId > 0L
                || source.rbMatchId > 0L ? SERVER_1 : SERVER_2);
    }

    // Strips a leading server label such as "Servidor 1 · " from a channel name
    private static String channelName(String value) {
        // Matching uses normalised text but cutting uses the raw string: after the first "·", else
        // after "|", else after the label's length. For example, "Servidor 1 · ESPN" and "Servidor
        // 2 ESPN" both give "ESPN".
        String raw = value == null ? "" : value.trim();
        String normalized = normalize(raw);
        for (String server : new String[]{SERVER_1, SERVER_2, SERVER_3}) {
            String prefix = normalize(server);
            // A name that is only a server label becomes empty.
            if (normalized.equals(prefix)) return "";
            if (normalized.startsWith(prefix + " ")) {
                int split = raw.indexOf('\u00b7');
                if (split < 0) split = raw.indexOf('|');
                return raw.substring(split >= 0 ? split + 1 : server.length()).trim();
            }
        }
        return raw;
    }

    private static String normalize(String value) {
        String plain = Normalizer.normalize(value == null ? ""
                : value.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        // Accent marks are removed after NFD decomposition, then every run of other characters
        // becomes one space; for example, "Canal+ Español" becomes "canal espanol".
        return plain.replaceAll("\\p{M}+", "").replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
