/*
 * Stand-in for the host IPTV app's live channel model (not in the tree, can't be had): the getters, setters and
 * 17-argument constructor app.elvolia's channel hooks reach by reflection (ExtraTvChannels.putChannel clones rows
 * through that constructor).
 */
package com.request.result;

import java.util.List;

public class Channel {
    private String channelCode, name, alias, fixedChannelNumber, showChannelName, showIconUrl, supportVideoType;
    private String posterUrl, supportBusiness, quality, tags, showPosterUrl;
    private int channelNumber;
    private List<LiveAddress> liveAddressList;
    private List<PosterList> posterList;
    private final boolean favorite, locked;

    @SuppressWarnings("unchecked")
    public Channel(String channelCode, String name, String alias, int channelNumber, String fixedChannelNumber,
                   String showChannelName, String showIconUrl, String supportVideoType, String posterUrl,
                   String supportBusiness, String quality, List liveAddressList, boolean favorite, boolean locked,
                   String tags, List posterList, String showPosterUrl) {
        this.channelCode = channelCode;
        this.name = name;
        this.alias = alias;
        this.channelNumber = channelNumber;
        this.fixedChannelNumber = fixedChannelNumber;
        this.showChannelName = showChannelName;
        this.showIconUrl = showIconUrl;
        this.supportVideoType = supportVideoType;
        this.posterUrl = posterUrl;
        this.supportBusiness = supportBusiness;
        this.quality = quality;
        this.liveAddressList = liveAddressList;
        this.favorite = favorite;
        this.locked = locked;
        this.tags = tags;
        this.posterList = posterList;
        this.showPosterUrl = showPosterUrl;
    }

    public String getChannelCode() { return channelCode; }
    public int getChannelNumber() { return channelNumber; }
    public List<LiveAddress> getLiveAddressList() { return liveAddressList; }
    public String getName() { return name; }
    public String getAlias() { return alias; }
    public String getShowChannelName() { return showChannelName; }
    public String getShowIconUrl() { return showIconUrl; }
    public String getShowPosterUrl() { return showPosterUrl; }
    public String getPosterUrl() { return posterUrl; }
    public List<PosterList> getPosterList() { return posterList; }
    public String getSupportVideoType() { return supportVideoType; }
    public String getSupportBusiness() { return supportBusiness; }
    public String getTags() { return tags; }

    @SuppressWarnings("unchecked")
    public void setLiveAddressList(List liveAddressList) { this.liveAddressList = liveAddressList; }
    public void setQuality(String quality) { this.quality = quality; }
    public void setChannelNumber(int channelNumber) { this.channelNumber = channelNumber; }
    public void setFixedChannelNumber(String fixedChannelNumber) { this.fixedChannelNumber = fixedChannelNumber; }
    public void setName(String name) { this.name = name; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setShowChannelName(String showChannelName) { this.showChannelName = showChannelName; }
    public void setShowIconUrl(String showIconUrl) { this.showIconUrl = showIconUrl; }
    public void setShowPosterUrl(String showPosterUrl) { this.showPosterUrl = showPosterUrl; }
    @SuppressWarnings("unchecked")
    public void setPosterList(List posterList) { this.posterList = posterList; }
}
