/*
 * Fixed table of stream ids and display names, with lookups from prefixed ids to playlist URLs and
 * from URLs back to bare ids. IDS and NAMES are parallel arrays matched by index.
 */
package app.elvolia;

/** Compile-time catalog for Wiwy-owned PrimeView streams. */
public final class PrimeViewCatalog {
	static final boolean ENABLED = false;
	static final String PREFIX = "wx-primeview-";
	static final String[] IDS = {
		"ESPN.mx", "ESPN2.mx", "ESPN3HD.mx", "ESPN4HD.mx", "FoxSportsHD.mx",
		"FoxSports2HD.mx", "FoxSports3HD.mx", "FoxSportsPremiumHD.mx",
		"BeisbolLatino.mx", "HiSports.mx", "SKYsports1.mx", "SKYsports16.mx",
		"SKYsports21.mx", "TUDNHD.mx"
	};
	static final String[] NAMES = {
		"ESPN HD", "ESPN 2 HD", "ESPN 3 HD", "ESPN 4 HD", "Fox Sports HD",
		"Fox Sports 2 HD", "Fox Sports 3 HD", "Fox Sports Premium HD",
		"B\u00e9isbol Latino", "Hi Sports", "Sky Sport Altitude",
		"Sky Sport La Liga", "Sky Sport", "TUDN"
	};

	static boolean owned(String id) {
		if (id == null) return false;
		// Exact match against PREFIX plus an entry, so a bare id without the prefix is false.
		for (String item : IDS) if ((PREFIX + item).equals(id)) return true;
		return false;
	}

	static String url(String id) {
		return owned(id) ? "https://catalog.example/primeview/"
			+ id.substring(PREFIX.length()) + ".m3u8" : "";
	}

	/**
	 * Inverts url by rebuilding each candidate URL and comparing, returning the bare id without
	 * PREFIX, or an empty string when nothing matches.
	 */
	static String channelId(String url) {
		if (url == null) return "";
		for (String item : IDS) {
			if (url(PREFIX + item).equals(url)) return item;
		}
		return "";
	}

	/**
	 * Built from the index alone, e.g. 3 gives "primeview_3.png".
	 */
	static String icon(int index) { return "primeview_" + index + ".png"; }
}
