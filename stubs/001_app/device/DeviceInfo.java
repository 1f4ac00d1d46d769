/* Stand-in for the host IPTV app's device details (not in the tree, can't be had): the device id is the system's Android id. */
package device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
    public static final Companion Companion = new Companion();
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static final class Companion {
        public DeviceInfo get() {
            return INSTANCE;
        }
    }

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
