/*
 * Decides whether to hand out a player direct link. It picks the first enabled strategy whose
 * regions match the user, then limits how many shows are allowed per time window, keeping the
 * count and window start in MixedConfig. The parsed DirectLinkConfig is cached and loaded lazily
 * on first use. The TV and app entry points pass their own strategy lists into the same check, so
 * they share one show counter and one window.
 */
package com.fenletra.common.manager

import com.fenletra.common.AppEnv
import com.fenletra.common.model.entity.DirectLinkConfig
import com.fenletra.common.model.entity.DirectLinkStrategy
import com.fenletra.common.model.entity.PlayerDirectLink
import com.fenletra.common.utils.GsonUtils
import com.fenletra.common.utils.LogUtils
import com.fenletra.common.utils.MixedConfig
import com.fenletra.common.utils.SystemIntents

object DirectLinkManager {

    private const val TAG = "DirectLinkManager"

    private const val KEY_SHOW_COUNT = "DL_SHOW_COUNT"
    private const val KEY_START_TIME = "DL_START_TIME"

    /**
     * Stored in MixedConfig as a string so the count survives restarts; reads return 0 when the
     * key is unset.
     */
    private var adsShowCount: Int
        get() = MixedConfig.getInt(KEY_SHOW_COUNT, 0)
        set(value) {
            MixedConfig.set(KEY_SHOW_COUNT, value.toString())
        }

    /**
     * Wall-clock milliseconds of the first show counted in the current window; 0 means no window
     * is open.
     */
    private var adsShowStartTime: Long
        get() = MixedConfig.getLong(KEY_START_TIME, 0)
        set(value) {
            MixedConfig.set(KEY_START_TIME, value.toString())
        }

    private fun handleAds(strategies: List<DirectLinkStrategy>): Pair<Boolean, PlayerDirectLink?> {
        if (!ADManager.get().isEnableAD) {
            return false to null
        }

        if (!SystemIntents.isBrowserInstalled(ResManager.context)) {
            LogUtils.d(TAG, "#ad handleAds no browser, skip")
            return false to null
        }

        val userInfo = GlobalManager.getUserInfoOrDef()
        // Candidates run from most to least specific; for continent "EU" and country "DE" they are
        // "EU-DE", "EU" and "WW", and a strategy matches if any of its regions equals one of them.
        val hittingStrategies = listOf(
            "${userInfo.continent}-${userInfo.country}", userInfo.continent, "WW"
        )
        // List order decides ties, so the first enabled match wins; no match returns false with
        // null.
        val matchedStrategy = strategies.firstOrNull { strategy ->
            strategy.playerDirectLink.enable && strategy.region.any { hittingStrategies.contains(it) }
        } ?: return false to null

        val playerDirectLink = matchedStrategy.playerDirectLink

        val currentTimeMillis = System.currentTimeMillis()
        // Also fires when no window is open, because a start time of 0 makes the difference exceed
        // any positive frame; with timeFrameSeconds 3600 the count resets once an hour has passed
        // since the first counted show.
        if ((currentTimeMillis - adsShowStartTime) > playerDirectLink.timeFrameSeconds * 1000) {
            adsShowCount = 0
            adsShowStartTime = 0
        }

        // At the limit the result is true with null (enabled but capped for now), and the count is
        // not raised.
        if (adsShowCount >= playerDirectLink.timeFrameLimit) {
            return true to null
        }

        increaseAdsShowCount()
        return true to playerDirectLink
    }

    /**
     * Opens the window only on the first counted show, so the frame is measured from that show and
     * not from later ones.
     */
    private fun increaseAdsShowCount() {
        adsShowCount++
        if (adsShowStartTime == 0L) {
            adsShowStartTime = System.currentTimeMillis()
        }
    }

    private var config: DirectLinkConfig? = null

    fun getAdConfig(): DirectLinkConfig {
        // Loads the config on first access; later calls reuse the cached value until
        // updateAdConfig runs again.
        if (config == null) {
            updateAdConfig()
        }
        return config ?: DirectLinkConfig()
    }

    /**
     * hit the strategies and check if at the limit
     * @return normal first is enabled, second is if NULL check maxDL
     */
    fun loadAdsByTV(): Pair<Boolean, PlayerDirectLink?> {
        return handleAds(getAdConfig().tvClient)
    }

    /**
     * hit the strategies and check if at the limit
     * @return normal first is enabled, second is if NULL check maxDL
     */
    fun loadDirectLinkByApp(): Pair<Boolean, PlayerDirectLink?> {
        return handleAds(getAdConfig().appClient)
    }

    fun updateAdConfig() {
        // When ads are off for the build, a default DirectLinkConfig is cached without reading
        // MixedConfig.
        if (!AppEnv.INSTANCE.getAD_ENABLE()) {
            config = DirectLinkConfig()
            return
        }
        try {
            // Uses an empty JSON object when the key is missing; a parse failure or a null result
            // goes to the catch and caches a default config, so config is never null after this
            // call.
            val adJson = MixedConfig.get("common:ad:app", "{}")
            config = GsonUtils.fromJson(adJson, DirectLinkConfig::class.java)!!
        } catch (t: Throwable) {
            LogUtils.e(TAG, "updateAdConfig error", t)
            config = DirectLinkConfig()
        }
    }
}
