/*
 * Stand-in for Media3 1.4.1 (stubs/rqtv-media3, see the README): the build dexes these classes into the asset
 * rqtv-media3-1.4.1.zip that RbPlaybackEngine.media3EngineLoader loads for ExtraTvHlsPlayer, and they hold only
 * what the player, its resolvers and RqTvPlusStartup reach by reflection.
 * DefaultTrackSelector: keeps the largest video size it is given, and selects nothing, as nothing is decoded.
 */
package androidx.media3.exoplayer.trackselection;

import android.content.Context;

public class DefaultTrackSelector extends TrackSelector {
    private Parameters parameters = new Parameters(Integer.MAX_VALUE, Integer.MAX_VALUE);

    public DefaultTrackSelector(Context context) {}
    public Parameters.Builder buildUponParameters() { return new Parameters.Builder(parameters); }
    public void setParameters(Parameters.Builder builder) { parameters = builder.build(); }

    public static final class Parameters {
        public final int maxVideoWidth, maxVideoHeight;

        private Parameters(int width, int height) {
            maxVideoWidth = width;
            maxVideoHeight = height;
        }

        public static final class Builder {
            private int width, height;

            private Builder(Parameters from) {
                width = from.maxVideoWidth;
                height = from.maxVideoHeight;
            }
            public Builder setMaxVideoSize(int maxWidth, int maxHeight) {
                width = maxWidth;
                height = maxHeight;
                return this;
            }
            public Parameters build() { return new Parameters(width, height); }
        }
    }
}
