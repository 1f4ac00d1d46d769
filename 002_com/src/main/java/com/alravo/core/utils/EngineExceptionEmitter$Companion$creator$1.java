/*
 * A stateless function object whose shared INSTANCE takes no arguments and returns a new
 * ExceptionReporter on every invoke.
 */
package com.alravo.core.utils;

final class EngineExceptionEmitter$Companion$creator$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final EngineExceptionEmitter$Companion$creator$1 INSTANCE = new EngineExceptionEmitter$Companion$creator$1();

    public EngineExceptionEmitter$Companion$creator$1() {
        super(0);
    }

    @Override
    public final ExceptionReporter invoke() {
        return new ExceptionReporter();
    }
}
