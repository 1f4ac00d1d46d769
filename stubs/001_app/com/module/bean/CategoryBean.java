/*
 * Stand-in for the host IPTV app's channel category (not in the tree, can't be had): id, name, alias, code and the
 * number of channels in it; app.elvolia reads the getters by name.
 */
package com.module.bean;

public class CategoryBean {
    private final int id;
    private final String name;
    private final String alias;
    private final String code;
    private final int channelCount;

    public CategoryBean(int id, String name, String alias, String code, int channelCount) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.code = code;
        this.channelCount = channelCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getCode() {
        return code;
    }

    public int getChannelCount() {
        return channelCount;
    }
}
