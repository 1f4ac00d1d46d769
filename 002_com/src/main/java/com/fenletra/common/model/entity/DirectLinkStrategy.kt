/*
 * The direct link for a set of regions ("continent-country", "continent" or "WW").
 */
package com.fenletra.common.model.entity

data class DirectLinkStrategy(
    val region: List<String> = listOf(),
    val playerDirectLink: PlayerDirectLink = PlayerDirectLink(),
)
