/*
 * One entry of the user-agents asset.
 */
package com.fenletra.common.model.entity

data class UserAgentItem(val userAgent: String)
