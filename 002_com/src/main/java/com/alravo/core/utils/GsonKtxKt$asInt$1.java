/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise getAsInt(). Exceptions from getAsInt() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asInt$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final com.google.gson.JsonElement $this_asInt;

    public GsonKtxKt$asInt$1(com.google.gson.JsonElement element) {
        super(0);
        this.$this_asInt = element;
    }

    @Override
    public final Integer invoke() {
        com.google.gson.JsonElement $this$null = this.$this_asInt;
        if ($this$null != null) return $this$null.getAsInt();
        return null;
    }
}
