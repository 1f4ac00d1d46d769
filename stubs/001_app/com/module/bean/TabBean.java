/*
 * Stand-in for the host IPTV app's home tab entry (not in the tree, can't be had): the title a tab shows and its
 * default icon resource, -1 for none (TabAdapter, HomePagerAdapter).
 */
package com.module.bean;

public class TabBean {
    private final String titleStr;
    private final int defaultIconResId;

    public TabBean(String titleStr, int defaultIconResId) {
        this.titleStr = titleStr;
        this.defaultIconResId = defaultIconResId;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public int getDefaultIconResId() {
        return defaultIconResId;
    }
}
