/*
 * Publishes a fixed catalog of extra live channels and merges it into a list of channel objects
 * handled through reflection helpers. appendTo reads the existing channels once to learn their
 * codes, the highest channel number among channels this catalog does not own, and a first channel
 * with a non-empty live-address list to use as a template. It then hands each catalog entry to
 * ExtraTvChannels.putChannel with a generated code, the next free number, its first address and
 * its logo. forUrl and urlForCode map between a catalog entry's first address and its generated
 * code.
 */
package app.elvolia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TvPlusChannels {
    /**
     * Every code this catalog generates is this prefix followed by the entry id, so
     * "wx-tvplus-sport-13" stands for id 13; appendTo also uses the prefix to leave its own
     * channels out of the number and template scan.
     */
    static final String PREFIX = "wx-tvplus-sport-";

    /**
     * Array order decides the channel numbers appendTo assigns, not the ids: ids need not be
     * contiguous (6 and 8 are absent) or sorted (27 comes before 26, so id 27 gets the lower
     * number). Ids must stay unique, because urlForCode returns the first entry whose generated
     * code matches.
     */
    static final Entry[] ENTRIES = {
            new Entry(1, "Bein Sports Xtra", "https://www.tvplusgratis.org/bein-sports-xtra-en-vivo.php", "https://www.tvplusgratis.org/imge/beinsportsxtra.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=beinsportsxtra",
                    "https://www.tvplusgratis.org/live2/core.php?canal=beinsportsxtra",
                    "https://www.tvplusgratis.org/live3/core.php?canal=beinsportsxtra"),
            new Entry(2, "Liga 1", "https://www.tvplusgratis.org/liga-1-en-vivo.php", "https://www.tvplusgratis.org/imge/liga1.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=liga1",
                    "https://www.tvplusgratis.org/live2/core.php?canal=liga1",
                    "https://www.tvplusgratis.org/live3/core.php?canal=liga1"),
            new Entry(3, "Liga 1 Max", "https://www.tvplusgratis.org/liga-1-max-en-vivo.php", "https://www.tvplusgratis.org/imge/liga1max.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=liga1max",
                    "https://www.tvplusgratis.org/live2/core.php?canal=liga1max",
                    "https://www.tvplusgratis.org/live3/core.php?canal=liga1max"),
            new Entry(4, "TUDN", "https://www.tvplusgratis.org/tudn-en-vivo.php", "https://www.tvplusgratis.org/imge/tudn.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=tudn",
                    "https://www.tvplusgratis.org/live2/core.php?canal=tudn",
                    "https://www.tvplusgratis.org/live3/core.php?canal=tudn"),
            new Entry(5, "Sky Sports La Liga", "https://www.tvplusgratis.org/sky-sports-la-liga-en-vivo.php", "https://www.tvplusgratis.org/imge/skysportslaliga.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=skysportslaliga",
                    "https://www.tvplusgratis.org/live2/core.php?canal=skysportslaliga",
                    "https://www.tvplusgratis.org/live3/core.php?canal=skysportslaliga"),
            new Entry(7, "TyC Sports", "https://www.tvplusgratis.org/tyc-sports-en-vivo.php", "https://www.tvplusgratis.org/imge/tycsports.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=tycsports",
                    "https://www.tvplusgratis.org/live2/core.php?canal=tycsports",
                    "https://www.tvplusgratis.org/live3/core.php?canal=tycsports"),
            new Entry(9, "Movistar Liga de Campeones", "https://www.tvplusgratis.org/movistar-liga-campeones-en-vivo.php", "https://www.tvplusgratis.org/imge/movistarligadecampeones.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=movistarligadecampeones",
                    "https://www.tvplusgratis.org/live2/core.php?canal=movistarligadecampeones",
                    "https://www.tvplusgratis.org/live3/core.php?canal=movistarligadecampeones"),
            new Entry(10, "Directv Sports", "https://www.tvplusgratis.org/directv-sports-en-vivo.php", "https://www.tvplusgratis.org/imge/directvsports.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=directvsports",
                    "https://www.tvplusgratis.org/live2/core.php?canal=directvsports",
                    "https://www.tvplusgratis.org/live3/core.php?canal=directvsports"),
            new Entry(11, "Directv Sports 2", "https://www.tvplusgratis.org/directv-sports-2-en-vivo.php", "https://www.tvplusgratis.org/imge/directvsports2.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=directvsports2",
                    "https://www.tvplusgratis.org/live2/core.php?canal=directvsports2",
                    "https://www.tvplusgratis.org/live3/core.php?canal=directvsports2"),
            new Entry(12, "Directv Sports Plus", "https://www.tvplusgratis.org/directv-sports-plus-en-vivo.php", "https://www.tvplusgratis.org/imge/directvsportsplus.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=directvsportsplus",
                    "https://www.tvplusgratis.org/live2/core.php?canal=directvsportsplus",
                    "https://www.tvplusgratis.org/live3/core.php?canal=directvsportsplus"),
            new Entry(13, "ESPN Premium", "https://www.tvplusgratis.org/espn-premium-en-vivo.php", "https://www.tvplusgratis.org/imge/espnpremium.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espnpremiumlat",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espnpremiumlat",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espnpremiumlat"),
            new Entry(14, "ESPN", "https://www.tvplusgratis.org/espn-en-vivo.php", "https://www.tvplusgratis.org/imge/espn.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn"),
            new Entry(15, "ESPN 2", "https://www.tvplusgratis.org/espn-2-en-vivo.php", "https://www.tvplusgratis.org/imge/espn2.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn2",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn2",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn2"),
            new Entry(16, "ESPN 3", "https://www.tvplusgratis.org/espn-3-en-vivo.php", "https://www.tvplusgratis.org/imge/espn3.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn3",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn3",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn3"),
            new Entry(17, "ESPN 4", "https://www.tvplusgratis.org/espn-4-en-vivo.php", "https://www.tvplusgratis.org/imge/espn4.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn4",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn4",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn4"),
            new Entry(18, "ESPN 5", "https://www.tvplusgratis.org/espn-5-en-vivo.php", "https://www.tvplusgratis.org/imge/espn5.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn5",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn5",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn5"),
            new Entry(19, "ESPN 6", "https://www.tvplusgratis.org/espn-6-en-vivo.php", "https://www.tvplusgratis.org/imge/espn6.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn6",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn6",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn6"),
            new Entry(20, "ESPN 7", "https://www.tvplusgratis.org/espn-7-en-vivo.php", "https://www.tvplusgratis.org/imge/espn7.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn7",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn7",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn7"),
            new Entry(21, "ESPN Mexico", "https://www.tvplusgratis.org/espn-mexico-en-vivo.php", "https://www.tvplusgratis.org/imge/espnmexico.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espnmexico",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espnmexico",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espnmexico"),
            new Entry(22, "ESPN 2 Mexico", "https://www.tvplusgratis.org/espn-2-mexico-en-vivo.php", "https://www.tvplusgratis.org/imge/espn2mexico.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn2mexico",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn2mexico",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn2mexico"),
            new Entry(23, "ESPN 3 Mexico", "https://www.tvplusgratis.org/espn-3-mexico-en-vivo.php", "https://www.tvplusgratis.org/imge/espn3mexico.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn3mexico",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn3mexico",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn3mexico"),
            new Entry(24, "ESPN 4 Mexico", "https://www.tvplusgratis.org/espn-4-mexico-en-vivo.php", "https://www.tvplusgratis.org/imge/espn4mexico.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn4mexico",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn4mexico",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn4mexico"),
            new Entry(25, "ESPN 5 Mexico", "https://www.tvplusgratis.org/espn-5-mexico-en-vivo.php", "https://www.tvplusgratis.org/imge/espn5mexico.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=espn5mexico",
                    "https://www.tvplusgratis.org/live2/core.php?canal=espn5mexico",
                    "https://www.tvplusgratis.org/live3/core.php?canal=espn5mexico"),
            new Entry(27, "Fox Sports", "https://www.tvplusgratis.org/fox-sports-en-vivo.php", "https://www.tvplusgratis.org/imge/foxsports.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=foxsports",
                    "https://www.tvplusgratis.org/live2/core.php?canal=foxsports",
                    "https://www.tvplusgratis.org/live3/core.php?canal=foxsports"),
            new Entry(26, "Azteca Deportes", "https://www.tvplusgratis.org/azteca-deportes-en-vivo.php", "https://www.tvplusgratis.org/imge/aztecadeportes.webp",
                    "https://www.tvplusgratis.org/live/core.php?canal=aztecadeportes",
                    "https://www.tvplusgratis.org/live2/core.php?canal=aztecadeportes",
                    "https://www.tvplusgratis.org/live3/core.php?canal=aztecadeportes")
    };

    /**
     * Reverse lookup from an address to its entry, by a linear scan in array order. Only the first
     * option is compared, with exact String.equals, so a second or third address or a differently
     * written form of the first returns null. A null url also gives null, since equals on a
     * non-null string returns false.
     */
    static Entry forUrl(String url) {
        for (Entry entry : ENTRIES) {
            if (entry.options[0].equals(url)) return entry;
        }
        return null;
    }

    /**
     * Rebuilds each entry's code as PREFIX plus id and returns the first option of the first
     * match. An unknown or null code returns the empty string rather than null, so callers check
     * for emptiness, not null.
     */
    static String urlForCode(String channelCode) {
        for (Entry entry : ENTRIES) {
            if ((PREFIX + entry.id).equals(channelCode)) return entry.options[0];
        }
        return "";
    }

    /**
     * Must run on a list that already holds at least one template channel, as described at the
     * template check below. Any ReflectiveOperationException from the helper calls propagates, so
     * a failure partway can leave the list only partly extended.
     */
    static void appendTo(List<Object> channels) throws ReflectiveOperationException {
        // Maps every code in the incoming list, including catalog-owned ones, to its channel
        // object, so putChannel can see channels that are already present.
        Map<String, Object> existing = new HashMap<>();
        Object template = null;
        Object templateSource = null;
        int maxNumber = 0;
        for (Object channel : channels) {
            String code = ExtraTvChannels.string(channel, "getChannelCode");
            // The put happens before the skip checks below on purpose, so owned and previously
            // appended channels still appear in the map.
            existing.put(code, channel);
            // Channels claimed by PrimeViewCatalog are ignored for numbering and templating, so
            // they never push the catalog's numbers up or become the template.
            if (PrimeViewCatalog.owned(code)) continue;
            // Skipping this catalog's own codes keeps repeated calls stable. Otherwise the numbers
            // appended last time would raise maxNumber and each call would shift the catalog
            // further up. The second code is excluded for the same purpose.
            if (code.startsWith(PREFIX) || "wx-espn-deportes-hd".equals(code)) continue;
            // Assumes getChannelNumber returns a Number; any other type throws ClassCastException.
            // maxNumber starts at 0, so if every scanned channel is numbered 0 or below, numbering
            // begins at 1.
            maxNumber = Math.max(maxNumber, ((Number) ExtraTvChannels.call(channel, "getChannelNumber")).intValue());
            Object links = ExtraTvChannels.call(channel, "getLiveAddressList");
            // The first qualifying channel in list order wins: its live-address list must be a
            // java.util.List with at least one element. Later channels only feed the code map and
            // maxNumber.
            if (template == null && links instanceof List) {
                List list = (List) links;
                if (!list.isEmpty()) {
                    template = channel;
                    // The first address object is kept as the template source, which putChannel
                    // receives along with the template channel.
                    templateSource = list.get(0);
                }
            }
        }
        // Without a template nothing is appended, even though the code map and maxNumber were
        // computed. An empty input list, or one whose channels all lack live addresses, leaves the
        // list unchanged.
        if (template == null) return;
        // Numbers are pre-incremented, so entries run from maxNumber + 1 upward. With a highest
        // number of 40 and the 25 entries listed, they receive 41 through 65.
        int number = maxNumber;
        for (Entry entry : ENTRIES) {
            // Each entry passes only its first option as the live address, together with its
            // generated code, name, number and logo. The template, its source and the code map are
            // shared by all iterations.
            ExtraTvChannels.putChannel(channels, existing, template, templateSource,
                    PREFIX + entry.id, entry.name, ++number, entry.options[0], entry.logo);
        }
    }

    /**
     * Immutable record of one catalog channel. The fields are final, but options is the varargs
     * array as given and is not copied.
     */
    static final class Entry {
        final int id;
        final String name;
        /**
         * Channel page address, kept alongside the stream addresses.
         */
        final String page;
        final String logo;
        /**
         * Ordered live addresses for the channel. Each entry needs at least one, because forUrl,
         * urlForCode and appendTo all index options[0], and an empty array would throw
         * ArrayIndexOutOfBoundsException.
         */
        final String[] options;

        /**
         * Varargs let each entry list any number of addresses. Callers in this file always pass
         * three.
         */
        Entry(int id, String name, String page, String logo, String... options) {
            this.id = id;
            this.name = name;
            this.page = page;
            this.logo = logo;
            this.options = options;
        }
    }
}
