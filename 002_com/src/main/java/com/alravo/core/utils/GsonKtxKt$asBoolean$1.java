/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise f(). Exceptions from f() propagate to invokeOrDefault.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asBoolean$1 extends tb.i_2 implements sb.a_2 {
    final com.google.gson.c_2 $this_asBoolean;

    public GsonKtxKt$asBoolean$1(com.google.gson.c_2 element) {
        super(0);
        this.$this_asBoolean = element;
    }

    @Override
    public final Boolean invoke() {
        com.google.gson.c_2 $this$null = this.$this_asBoolean;
        if ($this$null != null) return $this$null.f();
        return null;
    }
}
