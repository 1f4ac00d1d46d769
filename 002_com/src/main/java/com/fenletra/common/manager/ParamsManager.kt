/*
 * The remote parameters: the common params from /api/common/params (hosts, HLS-inject settings)
 * and the RBOP configs, saved in MixedConfig by update and read back here, with AppEnv's values
 * where the server gave none.
 */
package com.fenletra.common.manager

import com.fenletra.common.AppEnv
import com.fenletra.common.constants.Constants
import com.fenletra.common.model.entity.CSLConfig
import com.fenletra.common.model.entity.CommonWebSw2Config
import com.fenletra.common.model.entity.HlsStrategy
import com.fenletra.common.model.entity.P2pConfigV3
import com.fenletra.common.model.entity.RBWebClientConfig
import com.fenletra.common.model.entity.VersionInfo
import com.fenletra.common.utils.GsonUtils
import com.fenletra.common.utils.MixedConfig
import com.google.gson.reflect.TypeToken

object ParamsManager {

    /** Saves each value of the params map; values that are not strings are kept as their JSON. */
    fun update(params: Map<String, Any?>) {
        params.forEach { (key, value) ->
            if (value != null) MixedConfig.set(key, value as? String ?: GsonUtils.toJson(value))
        }
    }

    private fun <T> config(key: String, def: T, cls: Class<T & Any>): T =
        try {
            GsonUtils.fromJson(MixedConfig.get(key, ""), cls) ?: def
        } catch (e: Exception) {
            def
        }

    fun getDataAPI(): String = MixedConfig.get(Constants.KEY_DATA_API, "").ifEmpty { AppEnv.INSTANCE.getDATA_API() }

    fun getDataAPIEu(): String = MixedConfig.get(Constants.KEY_DATA_API_EU, "")

    fun getLiveAPI(): String = MixedConfig.get(Constants.KEY_LIVE_API, "").ifEmpty { AppEnv.INSTANCE.getLIVE_API() }

    fun getLiveAPIEu(): String = MixedConfig.get(Constants.KEY_LIVE_API_EU, "")

    fun getLogoHost(): String = MixedConfig.get(Constants.KEY_LOGO_HOST, "").ifEmpty { AppEnv.INSTANCE.getLOGO_HOST() }

    fun getWvHost(): String = MixedConfig.get(Constants.KEY_WV_HOST, "").ifEmpty { AppEnv.INSTANCE.getWV_HOST() }

    fun getPreloadLink(): String = MixedConfig.get(Constants.KEY_PRELOAD_LINK, "").ifEmpty { AppEnv.INSTANCE.getPRELOAD_LINK() }

    val injectEnable: Boolean
        get() = MixedConfig.get(Constants.KEY_STINJ_ENABLE, "").toBooleanStrictOrNull() ?: AppEnv.INSTANCE.getSTINJ_ENABLE()

    /** The strategies as JSON in the STINJ param. */
    val hlsStrategies: List<HlsStrategy>
        get() = try {
            GsonUtils.gson.fromJson<List<HlsStrategy>>(
                MixedConfig.get(Constants.KEY_STINJ, ""), object : TypeToken<List<HlsStrategy>>() {}.type
            ) ?: listOf()
        } catch (e: Exception) {
            listOf()
        }

    /** Where the activation screens' buy and help buttons lead; null while the params name none. */
    fun getPaymentBuyLink(): String? = MixedConfig.get(Constants.KEY_PAYMENT_BUY_LINK, "").ifEmpty { null }

    fun getPaymentHelpLink(): String? = MixedConfig.get(Constants.KEY_PAYMENT_HELP_LINK, "").ifEmpty { null }

    fun getVersionInfo(): VersionInfo? = config(Constants.KEY_VERSION_INFO, null, VersionInfo::class.java)

    fun getCSLConfig(): CSLConfig =
        config(Constants.RBOP.KEY_COMMON_CDNSMARTLINK_CONFIG, CSLConfig(), CSLConfig::class.java)

    val commonWebSw2: CommonWebSw2Config
        get() = config(Constants.RBOP.KEY_COMMON_WEB_SW2, CommonWebSw2Config(), CommonWebSw2Config::class.java)

    val p2pConfigV3: P2pConfigV3
        get() = config(Constants.RBOP.KEY_COMMON_P2P_V3, P2pConfigV3(), P2pConfigV3::class.java)

    val rbWebClient: Map<String, RBWebClientConfig>
        get() = try {
            GsonUtils.gson.fromJson<Map<String, RBWebClientConfig>>(
                MixedConfig.get(Constants.RBOP.KEY_COMMON_WEB_CLIENT, ""),
                object : TypeToken<Map<String, RBWebClientConfig>>() {}.type
            ) ?: mapOf()
        } catch (e: Exception) {
            mapOf()
        }
}
