/*
 * Stand-in for the host IPTV app's live address model (not in the tree, can't be had): one stream address of a
 * channel, built by app.elvolia through its 6-String constructor and read through getQuality, getCdnType, getTag.
 */
package com.request.result;

public class LiveAddress {
    private final String url, cdnType, quality, marker, streamType, tag;

    public LiveAddress(String url, String cdnType, String quality, String marker, String streamType, String tag) {
        this.url = url;
        this.cdnType = cdnType;
        this.quality = quality;
        this.marker = marker;
        this.streamType = streamType;
        this.tag = tag;
    }

    public String getUrl() { return url; }
    public String getCdnType() { return cdnType; }
    public String getQuality() { return quality; }
    public String getTag() { return tag; }
}
