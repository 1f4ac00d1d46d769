/*
 * Holds process-wide environment settings: setup stores the Application and an AppEnvParams in
 * static fields and logs them, and every getter then reads from those params. Before setup, or
 * when a field is null, getters fall back to defaults: empty strings, false flags and version code
 * 0, while isDebug and isProduction default to true. getFIRE_DOC has no fallback and throws
 * instead. Because setup logs a summary through getFIRE_DOC, call setup once, early, with params
 * whose FIRE_DOC is set.
 */
package com.fenletra.common;

import android.app.Application;

import com.fenletra.common.model.entity.AppEnvParams;
import com.fenletra.common.utils.LogUtils;

/**
 * 常用变量
 * */

public final class AppEnv {
    public static final String TAG = "Env";

    /**
     * Single shared instance; the state is static, so every caller sees the same params.
     */
    public static final AppEnv INSTANCE = new AppEnv();

    public static final String appType = "app";
    private static AppEnvParams params;

    private static Application app;

    private AppEnv() {

    }

    public final boolean getAD_ENABLE() {
        return params != null ? params.getAD_ENABLE() : false;
    }

    public final String getAPPLICATION_ID() {
        return params != null && params.getAPPLICATION_ID() != null ? params.getAPPLICATION_ID() : "";
    }

    public final boolean getAPP_UPDATE_ENABLE() {
        return params != null ? params.getAPP_UPDATE_ENABLE() : false;
    }

    public final Application getApp() {
        return app;
    }

    public final String getDATA_API() {
        return params != null && params.getDATA_API() != null ? params.getDATA_API() : "";
    }

    /**
     * Unlike the other string getters, this falls back to a fixed non-empty value rather than an
     * empty string.
     */
    public final String getDIGIT() {
        return params != null && params.getDIGIT() != null ? params.getDIGIT() : "snd";
    }

    /**
     * Returns appType for every non-TV client, including before setup, when isTvClient is false.
     */
    public final String getDeviceType() {
        return this.isTvClient() ? "tv" : appType;
    }

    /**
     * Throws IllegalArgumentException when setup has not run or params carry no FIRE_DOC, so
     * callers never get a silent empty value here.
     */
    public final String getFIRE_DOC() {
        if (params != null) {
            if (params.getFIRE_DOC() != null) {
                return params.getFIRE_DOC();
            }
        }
        throw new IllegalArgumentException("please check env.FIRE_DOC");
    }

    public final String getFLAVOR() {
        return params != null && params.getFLAVOR() != null ? params.getFLAVOR() : "";
    }

    public final String getLIVE_API() {
        return params != null && params.getLIVE_API() != null ? params.getLIVE_API() : "";
    }

    public final String getLOGO_HOST() {
        return params != null && params.getLOGO_HOST() != null ? params.getLOGO_HOST() : "";
    }

    /**
     * 预加载地址
     */
    public final String getPRELOAD_LINK() {
        return params != null && params.getPRELOAD_LINK()!= null ? params.getPRELOAD_LINK() : "";
    }

    public final String getSTI() {
        return params != null && params.getSTI() != null ? params.getSTI() : "";
    }

    public final String getSTINJ() {
        return params != null && params.getSTINJ() != null ? params.getSTINJ() : "";
    }

    public final boolean getSTINJ_ENABLE() {
        return params != null ? params.getSTINJ_ENABLE() : false;
    }

    public final String getSTK() {
        return params != null && params.getSTK() != null ? params.getSTK() : "";
    }

    public final boolean getSTREAM_ENABLE() {
        return params != null ? params.getSTREAM_ENABLE() : false;
    }

    /**
     * The null check means the params getter returns a boxed Integer, and unboxing happens only
     * after the check, which avoids a NullPointerException.
     */
    public final int getVERSION_CODE() {
        return params != null && params.getVERSION_CODE() != null? params.getVERSION_CODE() : 0;
    }

    public final String getVERSION_NAME() {
        return params != null && params.getVERSION_NAME() != null? params.getVERSION_NAME() : "";
    }

    public final String getWV_HOST() {
        return params != null && params.getWV_HOST() != null? params.getWV_HOST() : "";
    }

    /**
     * Both mode flags default to true before setup, so code that runs early behaves as both debug
     * and production.
     */
    public final boolean isDebug() {
        return params != null ? params.isDebug() : true;
    }

    public final boolean isProduction() {
        return params != null ? params.isProduction() : true;
    }

    public final boolean isTvClient() {
        return params != null ? params.getIS_TV_CLIENT() : false;
    }

    /**
     * Writes a one-off configuration summary to the log; the build-type field is a fixed literal,
     * and the getFIRE_DOC call makes this method throw when FIRE_DOC is missing.
     */
    private final void checkAppInfo() {
        LogUtils logUtils = LogUtils.INSTANCE;
        logUtils.i("Env", "@@@@@@@ ENV @@@@@@@");
        logUtils.i("Env", "# APP: " + (params != null ? params.getAPPLICATION_ID() : null) + " - " + this.getDIGIT() + " - " + this.getFLAVOR() + " - " + "release");
        logUtils.i("Env", "# dbg: " + this.isDebug() + ", pdt: " + this.isProduction());
        logUtils.i("Env", "# v: " + (params != null ? params.getVERSION_CODE() : null) + ", " + (params != null ? params.getVERSION_NAME() : null));
        logUtils.i("Env", "# dpms: " + this.getFIRE_DOC());
        logUtils.i("Env", "# ap: [" + this.getDATA_API() + "] [" + this.getLIVE_API() + "] ");
        logUtils.i("Env", "# wv: [" + this.getWV_HOST() + "]");
        logUtils.i("Env", "@@@@@@@@@@@@@@@@@@@");
    }

    /**
     * Both fields are assigned before the summary is logged, so if checkAppInfo throws, the new
     * app and params stay stored anyway.
     */
    public final void setup(Application app, AppEnvParams params) {
        this.app = app;
        this.params = params;
        LogUtils.INSTANCE.i(TAG, "params:" + params);
        checkAppInfo();
    }

}
