/*
 * The activation calls on the DATA_API host (Retrofit).
 */
package com.fenletra.common.repository.api

interface PaymentAPI
