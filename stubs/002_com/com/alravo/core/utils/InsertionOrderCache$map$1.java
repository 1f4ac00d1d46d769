/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The map behind InsertionOrderCache: entries in insertion order, oldest first.
 */
package com.alravo.core.utils;

import java.util.LinkedHashMap;

public final class InsertionOrderCache$map$1 extends LinkedHashMap<Object, Object> {
    public InsertionOrderCache$map$1(InsertionOrderCache owner) {
        super(16, 0.75f, false);
    }
}
