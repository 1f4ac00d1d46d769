/*
 * An event nobody posts: BaseActivity subscribes to it so that every activity has a @Subscribe
 * method and can register with EventBus.
 */
package com.fenletra.common.model.event

class StubEvent
