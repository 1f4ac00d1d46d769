/*
 * Whether ads (the player's direct links) are on for this build.
 */
package com.fenletra.common.manager

import com.fenletra.common.AppEnv

class ADManager private constructor() {
    val isEnableAD: Boolean
        get() = AppEnv.INSTANCE.getAD_ENABLE()

    companion object {
        private val instance = ADManager()

        fun get(): ADManager = instance
    }
}
