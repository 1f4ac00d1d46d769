/*
 * The extra cinema channels of the host's mobile channel lists, reached only by
 * JrFlixCinemaCategory.mobile through reflection. allIds holds the categories whose lists come back
 * untouched; canonical holds one channel per JrFlixCinemaCategory code, made once by create from a
 * host channel and its first live address as the TV path builds them; withNumber gives a copy of
 * one of them under another number, so the shared channel is never renumbered.
 */
package app.elvolia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class MobileExtraChannels {
    static final Set<Integer> allIds =
            Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
    static final Map<String, Object> canonical = new ConcurrentHashMap<String, Object>();

    private MobileExtraChannels() {
    }

    static void create(Object item, Object address) throws ReflectiveOperationException {
        List<Object> staged = new ArrayList<Object>();
        String[] codes = JrFlixCinemaCategory.CODES;
        for (int index = 0; index < codes.length; index++) {
            ExtraTvChannels.putChannel(staged, new HashMap<String, Object>(), item, address,
                    codes[index], JrFlixCinemaCategory.NAMES[index], index + 1,
                    JrFlixRemoteConfig.url(codes[index],
                            "http://live.btv.mx:9000/hls/budtvline/pending/" + codes[index] + ".m3u8"),
                    "file:///android_asset/extra_channel_icons/" + JrFlixCinemaCategory.ICONS[index]);
        }
        for (Object channel : staged) canonical.put(ExtraTvChannels.string(channel, "getChannelCode"), channel);
    }

    static Object withNumber(Object channel, int number) throws ReflectiveOperationException {
        List<Object> copy = new ArrayList<Object>();
        Object address = ((List<?>) ExtraTvChannels.call(channel, "getLiveAddressList")).get(0);
        ExtraTvChannels.putChannel(copy, new HashMap<String, Object>(), channel, address,
                ExtraTvChannels.string(channel, "getChannelCode"),
                ExtraTvChannels.string(channel, "getShowChannelName"), number,
                ExtraTvChannels.string(address, "getUrl"),
                ExtraTvChannels.string(channel, "getShowIconUrl"));
        return copy.get(0);
    }
}
