/*
 * The activation code a user enters, with the device and brand it is for.
 */
package com.fenletra.common.model.entity

data class ActivationVerifyParams(val deviceId: String, val code: String, val digit: String)
