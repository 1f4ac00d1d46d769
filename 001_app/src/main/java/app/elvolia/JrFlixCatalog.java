/*
 * The JrFlix (BudTV line) channel rows: sports rows for the host's sports category and the rows of
 * the adult categories. Rows are cloned from a template channel of the list through
 * ExtraTvChannels.putChannel, numbered after the list's highest regular number, and carry the
 * code's JrFlixRemoteConfig address, which JrFlixPlayback refreshes at play time.
 */
package app.elvolia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JrFlixCatalog {
    static final String PREFIX = "wx-jrflix-";
    /** code, name, icon asset under extra_channel_icons/. */
    private static final String[][] SPORTS = {
            {"wx-jrflix-sports-1", "BUDTV SPORTS 1", "budtv_sports.png"},
            {"wx-jrflix-sports-2", "BUDTV SPORTS 2", "budtv_sports.png"},
    };
    private static final String[][] ADULTS = {
            {"wx-jrflix-adults-1", "ADULTOS 1", "budtv_adults.png"},
            {"wx-jrflix-adults-2", "ADULTOS 2", "budtv_adults.png"},
    };

    private JrFlixCatalog() {
    }

    public static boolean owned(String code) {
        return code != null && code.startsWith(PREFIX);
    }

    /** The row's stream address; "" for a code outside the catalog. */
    public static String urlForCode(String code) {
        if (!owned(code)) return "";
        return JrFlixRemoteConfig.url(code, JrFlixRemoteConfig.PENDING + code + ".m3u8");
    }

    public static void append(List<?> channels) {
        add(channels, SPORTS);
    }

    public static void appendAdults(List<?> channels) {
        add(channels, ADULTS);
    }

    @SuppressWarnings("unchecked")
    private static void add(List<?> list, String[][] entries) {
        if (list == null) return;
        List<Object> channels = (List<Object>) list;
        try {
            synchronized (list) {
                Map<String, Object> existing = new HashMap<>();
                Object source = null;
                Object sourceAddress = null;
                int highest = 0;
                for (Object channel : channels) {
                    String code = ExtraTvChannels.string(channel, "getChannelCode");
                    if (owned(code)) {
                        existing.put(code, channel);
                        continue;
                    }
                    highest = Math.max(highest,
                            ((Number) ExtraTvChannels.call(channel, "getChannelNumber")).intValue());
                    Object addresses = ExtraTvChannels.call(channel, "getLiveAddressList");
                    if (source == null && addresses instanceof List
                            && !((List<?>) addresses).isEmpty()) {
                        source = channel;
                        sourceAddress = ((List<?>) addresses).get(0);
                    }
                }
                if (source == null) return;
                for (int i = 0; i < entries.length; i++) {
                    ExtraTvChannels.putChannel(channels, existing, source, sourceAddress,
                            entries[i][0], entries[i][1], highest + i + 1,
                            urlForCode(entries[i][0]),
                            "file:///android_asset/extra_channel_icons/" + entries[i][2]);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // The list stays as the host delivered it.
        }
    }

    public static boolean applyBundledIcon(Object channel, ImageView target, Context context) {
        if (target == null || context == null) return false;
        try {
            String code = ExtraTvChannels.string(channel, "getChannelCode");
            String icon = null;
            for (String[][] table : new String[][][]{SPORTS, ADULTS}) {
                for (String[] entry : table) if (entry[0].equals(code)) icon = entry[2];
            }
            if (icon == null) return false;
            try (InputStream input = context.getAssets().open("extra_channel_icons/" + icon)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap == null) return false;
                target.setImageBitmap(bitmap);
                return true;
            }
        } catch (Exception ignored) {
            return false;
        }
    }
}
