/*
 * Work run on the main thread once it is idle.
 */
package com.fenletra.common.utils

import android.os.Looper
import android.os.MessageQueue

object Tasks {
    @JvmStatic
    fun addIdleHandler(handler: MessageQueue.IdleHandler) {
        Looper.getMainLooper().queue.addIdleHandler(handler)
    }
}
