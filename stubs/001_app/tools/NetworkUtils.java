/* Stand-in for the host IPTV app's network helper (not in the tree, can't be had): the first hardware address among the network interfaces. */
package tools;

import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static String getLocalMac() {
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = nic.getHardwareAddress();
                if (address == null || address.length != 6) continue;
                StringBuilder mac = new StringBuilder();
                for (byte b : address) mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                return mac.toString();
            }
        } catch (Exception ignored) {
        }
        return "02:00:00:00:00:00";
    }
}
