/*
 * The P2P settings changed; the players reload their stream.
 */
package com.fenletra.common.model.event

class PPSettingsChangedEvent
