/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise j(). Exceptions from j() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asLong$1 extends tb.i_2 implements sb.a_2 {
    final com.google.gson.c_2 $this_asLong;

    public GsonKtxKt$asLong$1(com.google.gson.c_2 element) {
        super(0);
        this.$this_asLong = element;
    }

    @Override
    public final Long invoke() {
        com.google.gson.c_2 $this$null = this.$this_asLong;
        if ($this$null != null) return $this$null.j();
        return null;
    }
}
