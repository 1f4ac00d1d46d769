/*
 * The build's fixed environment, handed to AppEnv.setup by App.
 */
package com.fenletra.common.model.entity

data class AppEnvParams(
    val FLAVOR: String?,
    val isDebug: Boolean,
    val isProduction: Boolean,
    val DIGIT: String?,
    val FIRE_DOC: String?,
    val AD_ENABLE: Boolean,
    val DATA_API: String?,
    val LIVE_API: String?,
    val LOGO_HOST: String?,
    val STK: String?,
    val STI: String?,
    val STINJ: String?,
    val STINJ_ENABLE: Boolean,
    val WV_HOST: String?,
    val PRELOAD_LINK: String?,
    val APPLICATION_ID: String?,
    val VERSION_NAME: String?,
    val VERSION_CODE: Int?,
    val APP_UPDATE_ENABLE: Boolean,
    val STREAM_ENABLE: Boolean,
    val IS_TV_CLIENT: Boolean,
)
