/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise getAsLong(). Exceptions from getAsLong() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asLong$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final com.google.gson.JsonElement $this_asLong;

    public GsonKtxKt$asLong$1(com.google.gson.JsonElement element) {
        super(0);
        this.$this_asLong = element;
    }

    @Override
    public final Long invoke() {
        com.google.gson.JsonElement $this$null = this.$this_asLong;
        if ($this$null != null) return $this$null.getAsLong();
        return null;
    }
}
