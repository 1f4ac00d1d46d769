/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.dash;

import java.io.StringWriter;

public final class StackTraceFormatter {
    private StackTraceFormatter() {
    }

    public static String format(StringWriter writer, Throwable throwable) {
        return writer.toString();
    }
}
