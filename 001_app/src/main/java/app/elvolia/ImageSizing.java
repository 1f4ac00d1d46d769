/*
 * Decode sample sizes for the bundled channel icons: the wide TvPlus artwork is decoded at half
 * size, every other icon at full size.
 */
package app.elvolia;

public final class ImageSizing {
    private ImageSizing() {
    }

    /** inSampleSize for an asset path under extra_channel_icons/. */
    public static int channelSample(String assetPath) {
        if ("extra_channel_icons/tvplus_5.png".equals(assetPath)
                || "extra_channel_icons/tvplus_7.png".equals(assetPath)
                || "extra_channel_icons/tvplus_9.png".equals(assetPath)) {
            return 2;
        }
        return 1;
    }
}
