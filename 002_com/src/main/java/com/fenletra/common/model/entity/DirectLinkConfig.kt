/*
 * RBOP "common:ad:app": the direct-link strategies of the TV and the phone app.
 */
package com.fenletra.common.model.entity

data class DirectLinkConfig(
    val tvClient: List<DirectLinkStrategy> = listOf(),
    val appClient: List<DirectLinkStrategy> = listOf(),
)
