/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine's download-speed predictor; only BufferedPredictorFactory's creator makes one, and the stand-in engine
 * predicts nothing.
 */
package com.alravo.core.utils;

public final class BufferedPredictor {
}
