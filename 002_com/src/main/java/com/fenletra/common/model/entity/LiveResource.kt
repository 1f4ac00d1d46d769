/*
 * A media URL with the request headers it must be fetched with.
 */
package com.fenletra.common.model.entity

data class LiveResource(val url: String, val headers: Map<String, String>)
