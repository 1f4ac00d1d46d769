/*
 * The notice banner of the online params ("noticeForApp", saved by ParamsManager.update), shown on the splash.
 */
package com.fenletra.common.utils

import com.fenletra.common.model.entity.NoticeForApp

object AppNotice {
    fun getNotice(): NoticeForApp? =
        try {
            GsonUtils.fromJson(MixedConfig.get("noticeForApp", ""), NoticeForApp::class.java)?.takeIf { !it.msg.isNullOrEmpty() }
        } catch (e: Exception) {
            null
        }
}
