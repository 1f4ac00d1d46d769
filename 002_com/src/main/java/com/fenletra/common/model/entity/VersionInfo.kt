/*
 * The latest release from the "versionInfo" param: its name and code, the update text, and where to
 * get it (an APK to install, or a page to open in the browser).
 */
package com.fenletra.common.model.entity

data class VersionInfo(
    val vName: String? = null,
    val vCode: Int = 0,
    val title: String? = null,
    val msg: String? = null,
    val apkUrl: String? = null,
    val downloadUrl: String? = null,
    /** The home screens' FORCE_TYPE here makes the update forced (UpdateAppDialog.isForce). */
    val forceType: Int = 0,
)
