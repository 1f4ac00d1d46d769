/*
 * Stand-in for AndroidAutoSize's settings (me.jessyan:autosize, which no reachable registry serves): the screen size
 * the density is computed from, and the design width in dp that the host's layouts are drawn for.
 */
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getDesignWidthInDp() {
        return 1280;
    }
}
