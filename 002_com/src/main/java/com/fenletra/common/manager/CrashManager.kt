/*
 * The default uncaught-exception handler: logs the crash, records it with Crashlytics, then hands it to the
 * handler that was installed before (App installs it last).
 */
package com.fenletra.common.manager

import com.fenletra.common.utils.LogUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashManager(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, e: Throwable) {
        LogUtils.e("CrashManager", "uncaught in ${thread.name}", e)
        FirebaseCrashlytics.getInstance().recordException(e)
        previous?.uncaughtException(thread, e)
    }
}
