/*
 * The alternative sources of one media segment, decoded from its _ctump / _ctuph query parameters,
 * and the fetch timeout in seconds from _ctutt.
 */
package com.fenletra.common.model.entity

data class CslSegment(val urls: List<CslUrl>, val timeout: Double) {

    /** The URLs with the type that failed last moved to the end, so another source is tried first. */
    fun filterOutLastFailedType(lastFailedType: String?): List<CslUrl> {
        val (failed, others) = urls.partition { it.type == lastFailedType }
        return others + failed
    }

    companion object {
        const val TYPE_MP = "ump"
        const val TYPE_PH = "uph"

        /** Null when neither URL is given. */
        fun convert(ump: String?, uph: String?, utt: String?): CslSegment? {
            val urls = listOfNotNull(
                ump?.takeIf { it.isNotEmpty() }?.let { CslUrl(it, TYPE_MP) },
                uph?.takeIf { it.isNotEmpty() }?.let { CslUrl(it, TYPE_PH) },
            )
            if (urls.isEmpty()) return null
            return CslSegment(urls, utt?.toDoubleOrNull() ?: 0.0)
        }
    }
}
