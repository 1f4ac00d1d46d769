/*
 * Posted on EventBus when the online params have been fetched at app start (y9.a_2).
 */
package com.fenletra.common.model.event

class RBOnlineParamsUpdatedEvent
