/*
 * A stream request was refused (HTTP auth error); the players show "RES-<code> <message>" and reload.
 */
package com.fenletra.common.model.event

data class AuthErrorEvent(val httpCode: Int, val message: String)
