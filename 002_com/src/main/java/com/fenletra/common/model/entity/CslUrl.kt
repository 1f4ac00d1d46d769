/*
 * One alternative URL of a CDN smart-link segment; type names the query parameter it came from.
 */
package com.fenletra.common.model.entity

data class CslUrl(val url: String, val type: String)
