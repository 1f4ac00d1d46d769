/*
 * A java.util.Timer running one task at a fixed period on its own thread, until stop.
 */
package com.fenletra.common.utils

import java.util.Timer
import java.util.TimerTask

class TimerWrapper private constructor() {
    private var timer: Timer? = null

    /** Runs task after delay milliseconds, then every period milliseconds. */
    fun start(delay: Long, period: Long, task: Runnable): TimerWrapper {
        stop()
        timer = Timer(true).apply {
            schedule(object : TimerTask() {
                override fun run() = task.run()
            }, delay, period)
        }
        return this
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    companion object {
        @JvmStatic
        fun create(): TimerWrapper = TimerWrapper()
    }
}
