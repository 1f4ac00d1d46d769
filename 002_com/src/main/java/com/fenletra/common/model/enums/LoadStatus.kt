/*
 * The stage of a load: running, done, or failed.
 */
package com.fenletra.common.model.enums

enum class LoadStatus { LOADING, LOAD_SUCCESS, LOAD_FAIL }
