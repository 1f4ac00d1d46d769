/*
 * Offers the release named by the "versionInfo" param when it is newer than this build: UpdateAppDialog on the
 * current activity. The home and player screens start it through DeferredInitTask 0, 1 and 5.
 */
package com.fenletra.common.utils

import androidx.fragment.app.FragmentActivity
import com.fenletra.common.AppEnv
import com.fenletra.common.manager.ParamsManager
import com.fenletra.common.widget.UpdateAppDialog

object AppUpdate {
    private const val TAG = "AppUpdate"

    @JvmStatic
    fun runDeferred() = applyByTv()

    /** forceType: the calling home's FORCE_TYPE, which the release's forceType matches for a forced update. */
    @JvmOverloads
    fun applyByTv(forceType: Int = 0) {
        if (!AppEnv.INSTANCE.getAPP_UPDATE_ENABLE()) return
        val info = ParamsManager.getVersionInfo() ?: return
        LogUtils.d(TAG, "latest ${info.vCode}, this ${AppEnv.INSTANCE.getVERSION_CODE()}")
        if (info.vCode <= AppEnv.INSTANCE.getVERSION_CODE()) return
        val activity = AppManager.currentActivity() as? FragmentActivity ?: return
        val fragments = activity.supportFragmentManager
        if (activity.isFinishing || fragments.isStateSaved || fragments.findFragmentByTag(UpdateAppDialog.TAG) != null) return
        UpdateAppDialog().apply { latestInfo = info; isForce = forceType != 0 && info.forceType == forceType }.show(fragments, UpdateAppDialog.TAG)
    }
}
