/*
 * An rb-session value the server handed out, and when it stops being used.
 */
package com.fenletra.common.model.entity

data class FixedRbSession(val session: String, val expiredAtMs: Long)
