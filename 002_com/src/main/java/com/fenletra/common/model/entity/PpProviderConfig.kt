/*
 * One P2P provider of the "common:p2p:v3" config: its token, and per region ("continent-country",
 * "continent" or "WW") the key of the announce list and of the signal pair ("SG,DE") to use.
 */
package com.fenletra.common.model.entity

data class PpProviderConfig(
    val token: String = "",
    val server: Server = Server(),
    val announces: Map<String, List<String>> = mapOf(),
    val signals: Map<String, List<String>> = mapOf(),
) {
    data class Server(
        val announce: Map<String, String> = mapOf(),
        val signal: Map<String, String> = mapOf(),
    )
}
