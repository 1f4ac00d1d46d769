/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * A lazily made shared object: the first getInstance() runs the subclass's creator, later calls return that result.
 */
package com.alravo.core.utils;

import kotlin.jvm.functions.Function0;

public abstract class ClientFactory {
    private volatile Object instance;

    public abstract Function0 creator();

    public final Object getInstance() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) instance = creator().invoke();
            }
        }
        return instance;
    }
}
