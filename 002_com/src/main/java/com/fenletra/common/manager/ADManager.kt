/*
 * Whether ads (the player's direct links) are on for this build, how many interstitials the TV player has
 * shown, and when the TV web page last finished showing an ad.
 */
package com.fenletra.common.manager

import com.fenletra.common.AppEnv

class ADManager private constructor() {
    val isEnableAD: Boolean
        get() = AppEnv.INSTANCE.getAD_ENABLE()
    var interstitialCount = 0
        private set
    var adTime = 0L
        private set

    fun increaseInterstitialCount() {
        interstitialCount++
    }

    fun updateADTime(time: Long) {
        adTime = time
    }

    companion object {
        private val instance = ADManager()

        fun get(): ADManager = instance
    }
}
