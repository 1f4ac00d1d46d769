/*
 * Stand-in for the host IPTV app's channel poster model (not in the tree, can't be had): built by app.elvolia
 * through its 5-String constructor, read through getFileType and getFileUrl.
 */
package com.request.result;

public class PosterList {
    private final String name, code, fileType, fileUrl, size;

    public PosterList(String name, String code, String fileType, String fileUrl, String size) {
        this.name = name;
        this.code = code;
        this.fileType = fileType;
        this.fileUrl = fileUrl;
        this.size = size;
    }

    public String getFileType() { return fileType; }
    public String getFileUrl() { return fileUrl; }
}
