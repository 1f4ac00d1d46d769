/*
 * The notice banner the splash shows (AppNotice); msg is HTML.
 */
package com.fenletra.common.model.entity

data class NoticeForApp(val msg: String?)
