/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise h(). Exceptions from h() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asInt$1 extends tb.i_2 implements sb.a_2 {
    final com.google.gson.c_2 $this_asInt;

    public GsonKtxKt$asInt$1(com.google.gson.c_2 element) {
        super(0);
        this.$this_asInt = element;
    }

    @Override
    public final Integer invoke() {
        com.google.gson.c_2 $this$null = this.$this_asInt;
        if ($this$null != null) return $this$null.h();
        return null;
    }
}
