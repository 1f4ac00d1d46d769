/*
 * A web-client entry of the remote config (RBOP "common:web:client"), keyed by client name.
 */
package com.fenletra.common.model.entity

data class RBWebClientConfig(val iframePlayerDomains: List<String>? = null)
