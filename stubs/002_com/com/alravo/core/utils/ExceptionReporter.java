/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * Holds the engine's error handler; the stand-in engine installs none, so reports are dropped.
 */
package com.alravo.core.utils;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ExceptionReporter {
    public static final Lazy<ExceptionReporter> instance = LazyKt.lazy(ExceptionReporter::new);

    public EventHandler handler;
}
