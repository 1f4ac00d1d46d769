/*
 * Plain mutable data holders for one catalog entry, filled in by the parser and read elsewhere. An
 * item carries its own playable sources and, for series, a list of episodes that each carry
 * sources too. Every source carries request headers and subtitle tracks. All fields start with
 * non-null defaults, so a freshly built object never exposes null strings or lists.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XuperItem {
    public String id = "";
    public String title = "";
    /**
     * The parser only leaves movie, series or channel here, and M3U entries are always channel.
     */
    public String type = "movie";
    public String category = "";
    public String synopsis = "";
    public String poster = "";
    public String cover = "";
    public String genre = "";
    public String year = "";
    public String duration = "";
    public String country = "";
    public String language = "";
    public String director = "";
    public String cast = "";
    public String rating = "";
    public List<Source> sources = new ArrayList<>();
    public List<Episode> episodes = new ArrayList<>();

    public static final class Source {
        public String name = "";
        public String url = "";
        public String quality = "";
        public String language = "";
        /**
         * Insertion-ordered, so headers keep the order in which they were read.
         */
        public Map<String, String> headers = new LinkedHashMap<>();
        public List<Subtitle> subtitles = new ArrayList<>();

        public Source() {
        }

        public Source(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    public static final class Episode {
        public String id = "";
        public String title = "";
        /**
         * Matches the parser's fallback when an episode gives no season.
         */
        public String season = "1";
        public String number = "";
        public String synopsis = "";
        public String poster = "";
        public List<Source> sources = new ArrayList<>();
    }

    public static final class Subtitle {
        public String id = "";
        public String label = "";
        public String language = "";
        public String url = "";
        public String mimeType = "text/vtt";

        public Subtitle() {
        }

        public Subtitle(String label, String url) {
            this.label = label;
            this.url = url;
        }
    }
}
