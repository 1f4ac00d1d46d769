/*
 * A device's licence as the activation server reports it.
 */
package com.fenletra.common.model.state

data class ActivationState(val free: Boolean, val activated: Boolean)
