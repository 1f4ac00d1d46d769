/*
 * Chooses the bundled playback engine archive and its cached copy's name, using separate files
 * below API 28.
 */
package app.elvolia;

final class PlaybackEnginePolicy {
    private PlaybackEnginePolicy() {}

    static String asset(int sdkInt) {
        return sdkInt < 28 ? "rbtv-exo-2.18.4-api22.zip" : "rbtv-exo-2.18.4.zip";
    }

    static String cache(int sdkInt) {
        return sdkInt < 28 ? "engine-api22-v1.zip" : "engine-v1.zip";
    }
}
