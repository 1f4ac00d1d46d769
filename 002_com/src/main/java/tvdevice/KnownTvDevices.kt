/*
 * Brands that make only TV devices, and per brand the models that are TV devices
 * (DeviceUtils.isTVDeviceType).
 */
package tvdevice

object KnownTvDevices {
    class Model(val text: String, val match: String_Match = String_Match.Default)

    val brands = listOf("amlogic", "rockchip", "allwinner", "formuler", "zidoo", "ugoos", "mecool", "dreamlink")

    val brandModels: Map<String, List<Model>> = mapOf(
        "Amazon" to listOf(Model("AFT", String_Match.Prefix)),
        "Xiaomi" to listOf(Model("MiTV", String_Match.Prefix), Model("MIBOX", String_Match.Contain)),
        "Google" to listOf(Model("Chromecast", String_Match.Contain)),
        "NVIDIA" to listOf(Model("SHIELD", String_Match.Contain)),
        "Sony" to listOf(Model("BRAVIA", String_Match.Contain)),
        "TCL" to listOf(Model("^[0-9]{2}[A-Z]{1,2}[0-9]{3,4}.*", String_Match.Regex)),
    )
}
