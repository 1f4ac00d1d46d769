/*
 * Stand-in for the host IPTV app's channel row (com.request.result.Channel), which is not in the tree. Only the
 * getters that app.elvolia reads by name (LastChannelKey, VoiceSearch, PlaybackRecovery through c8.f).
 */
package com.request.result;

public class Channel {
    private final String channelCode;
    private final String name;
    private final int channelNumber;
    private final String posterUrl;

    public Channel(String channelCode, String name, int channelNumber, String posterUrl) {
        this.channelCode = channelCode;
        this.name = name;
        this.channelNumber = channelNumber;
        this.posterUrl = posterUrl;
    }

    public String getChannelCode() { return channelCode; }
    public String getName() { return name; }
    public String getShowChannelName() { return name; }
    public int getChannelNumber() { return channelNumber; }
    public String getFixedChannelNumber() { return String.valueOf(channelNumber); }
    public String getPosterUrl() { return posterUrl; }
    public String getShowPosterUrl() { return posterUrl; }
    public String getShowIconUrl() { return ""; }
}
