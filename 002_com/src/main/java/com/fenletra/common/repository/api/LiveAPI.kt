/*
 * The LIVE_API host's REST calls (Retrofit); MatchRepository's live calls come with the screens.
 */
package com.fenletra.common.repository.api

interface LiveAPI
