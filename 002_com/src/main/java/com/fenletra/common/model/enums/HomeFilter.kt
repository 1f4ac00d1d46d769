/*
 * The home list's status tabs: every match, the live ones, or the finished ones.
 */
package com.fenletra.common.model.enums

enum class HomeFilter { ALL, LIVE, FINISHED }
