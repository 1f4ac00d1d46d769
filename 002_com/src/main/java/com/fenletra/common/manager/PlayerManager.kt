/*
 * Holds at most one FixedRbSession in memory. Each update gives it a fresh five-hour lifetime, and
 * the getter hides the session once that time has passed.
 */
package com.fenletra.common.manager

import com.fenletra.common.model.entity.FixedRbSession
import com.fenletra.common.utils.LogUtils

object PlayerManager {
    private val TAG = "PlayerManager"

    private var mFixedRbSession: FixedRbSession? = null

    fun clear() {
        LogUtils.d(TAG, "clear mFixedRbSession")
        mFixedRbSession = null
    }

    fun getFixedRbSession(): FixedRbSession? {
        // An expired session is not cleared, only hidden, and it counts as expired as soon as the
        // clock reaches expiredAtMs.
        return if (mFixedRbSession != null && mFixedRbSession!!.expiredAtMs > System.currentTimeMillis()) {
            mFixedRbSession
        } else {
            null
        }
    }

    fun onUpdateFixedRbSession(sessionValue: String) {
        // 1000 * 60 * 60 * 5 = 18,000,000 ms, which is 5 hours.
        val session = FixedRbSession(sessionValue, System.currentTimeMillis() + 1000 * 60 * 60 * 5)
        LogUtils.d(TAG, "onUpdateFixedRbSession => $session")
        mFixedRbSession = session
    }
}
