/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise l(). Exceptions from l() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asString$1 extends tb.i_2 implements sb.a_2 {
    final com.google.gson.c_2 $this_asString;

    public GsonKtxKt$asString$1(com.google.gson.c_2 element) {
        super(0);
        this.$this_asString = element;
    }

    @Override
    public final String invoke() {
        com.google.gson.c_2 $this$null = this.$this_asString;
        if ($this$null != null) return $this$null.l();
        return null;
    }
}
