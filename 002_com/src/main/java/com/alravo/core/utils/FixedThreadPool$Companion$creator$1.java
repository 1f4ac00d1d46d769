/*
 * A stateless function object whose shared INSTANCE returns a new FixedThreadPool each time invoke
 * is called.
 */
package com.alravo.core.utils;

final class FixedThreadPool$Companion$creator$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final FixedThreadPool$Companion$creator$1 INSTANCE = new FixedThreadPool$Companion$creator$1();

    public FixedThreadPool$Companion$creator$1() {
        super(0);
    }

    @Override
    public final FixedThreadPool invoke() {
        return new FixedThreadPool();
    }
}
