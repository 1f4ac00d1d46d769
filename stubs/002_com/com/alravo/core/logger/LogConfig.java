/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.logger;

public final class LogConfig {
    private LogConfig() {
    }

    public static boolean isDebug() {
        return false;
    }
}
