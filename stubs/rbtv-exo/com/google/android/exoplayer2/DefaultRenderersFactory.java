/*
 * Stand-in for ExoPlayer 2.18.4 (stubs/rbtv-exo, see the README): the build dexes these classes into the asset
 * rbtv-exo-2.18.4.zip that RbPlaybackEngine loads, and they hold only what the engine reaches by reflection.
 * DefaultRenderersFactory: renders nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {}

    public DefaultRenderersFactory setExtensionRendererMode(int mode) { return this; }
}
