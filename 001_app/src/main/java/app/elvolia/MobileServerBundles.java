/*
 * Turns each sports source into a Bundle of its fields, one per source and in the same order. The
 * request headers are nested as a string Bundle under headers, and mobile_source_key holds the
 * identity from MobileServerDiscovery.sourceKey.
 */
package app.elvolia;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MobileServerBundles {
  private MobileServerBundles() {
  }

  static ArrayList<Bundle> from(List<SportsEvent.Source> sources) {
    ArrayList<Bundle> result = new ArrayList<>();
    for (SportsEvent.Source source : sources) {
      Bundle item = new Bundle();
      item.putString("mobile_source_key", MobileServerDiscovery.sourceKey(source));
      item.putString("name", source.name);
      item.putString("url", source.url);
      item.putString("wiwyTokenApi", source.wiwyTokenApi);
      item.putString("drmApi", source.drmApi);
      item.putInt("drmScheme", source.drmScheme);
      item.putBoolean("rbNeedsResolution", source.rbNeedsResolution);
      item.putLong("rbStreamId", source.rbStreamId);
      item.putLong("rbMatchId", source.rbMatchId);
      item.putInt("rbSportType", source.rbSportType);
      item.putInt("rbSiteType", source.rbSiteType);
      // Every source gets its own headers Bundle. An empty header map gives an empty Bundle, not a
      // missing entry.
      Bundle headers = new Bundle();
      for (Map.Entry<String, String> header : source.headers.entrySet()) {
        headers.putString(header.getKey(), header.getValue());
      }
      item.putBundle("headers", headers);
      result.add(item);
    }
    return result;
  }
}
