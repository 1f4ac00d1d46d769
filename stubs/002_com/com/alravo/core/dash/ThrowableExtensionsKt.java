/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.dash;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThrowableExtensionsKt {
    private ThrowableExtensionsKt() {
    }

    /** The throwable's stack trace, written out. */
    public static StringWriter stackTraceWriter(Throwable throwable, String name) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer;
    }
}
