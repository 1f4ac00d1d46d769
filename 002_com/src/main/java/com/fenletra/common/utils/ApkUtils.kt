/*
 * Hands a downloaded APK to the system package installer through the app's FileProvider.
 */
package com.fenletra.common.utils

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ApkUtils {
    private const val TAG = "ApkUtils"

    /** False when the file is missing or nothing can install it. */
    fun installApk(activity: Activity, apkFile: File): Boolean {
        if (!apkFile.exists()) return false
        return try {
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apkFile)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "installApk failed", e)
            false
        }
    }
}
