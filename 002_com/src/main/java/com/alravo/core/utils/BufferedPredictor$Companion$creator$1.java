/*
 * A stateless no-argument function whose single shared INSTANCE returns a new BufferedPredictor on
 * every invoke; BufferedPredictorFactory hands it out.
 */
package com.alravo.core.utils;

final class BufferedPredictor$Companion$creator$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final BufferedPredictor$Companion$creator$1 INSTANCE = new BufferedPredictor$Companion$creator$1();

    public BufferedPredictor$Companion$creator$1() {
        super(0);
    }

    @Override
    public final BufferedPredictor invoke() {
        return new BufferedPredictor();
    }
}
