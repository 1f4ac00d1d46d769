/*
 * The JSON body of /api/activation/verify: the verify params under "data".
 */
package com.fenletra.common.model.entity

data class ActivationVerifyDataParams(val data: ActivationVerifyParams)
