/*
 * A ClientFactory whose creator yields a fresh BufferedPredictor each time it is invoked.
 */
package com.alravo.core.utils;

public final class BufferedPredictorFactory extends ClientFactory {

    @Override
    public final kotlin.jvm.functions.Function0 creator() {
        return BufferedPredictor$Companion$creator$1.INSTANCE;
    }
}
