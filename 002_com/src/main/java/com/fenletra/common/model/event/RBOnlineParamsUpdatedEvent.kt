/*
 * Posted by GlobalManager once fresh common params are saved.
 */
package com.fenletra.common.model.event

class RBOnlineParamsUpdatedEvent
