/*
 * Lets at most maxCount events through per window of the given length; the window starts at the
 * first event let through.
 */
package com.fenletra.common.utils.ratelimiter

import java.util.concurrent.TimeUnit

class CounterRateLimiter(window: Long, unit: TimeUnit, private val maxCount: Int) {
    private val windowMillis = unit.toMillis(window)
    private var windowStart = 0L
    private var count = 0

    /** True when this event is over the limit; otherwise the event is counted. */
    @Synchronized
    fun rateLimited(): Boolean {
        val now = System.currentTimeMillis()
        if (now - windowStart >= windowMillis) {
            windowStart = now
            count = 0
        }
        if (count >= maxCount) return true
        count++
        return false
    }
}
