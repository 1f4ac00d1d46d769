/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise getAsString(). Exceptions from getAsString() propagate to the caller.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asString$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final com.google.gson.JsonElement $this_asString;

    public GsonKtxKt$asString$1(com.google.gson.JsonElement element) {
        super(0);
        this.$this_asString = element;
    }

    @Override
    public final String invoke() {
        com.google.gson.JsonElement $this$null = this.$this_asString;
        if ($this$null != null) return $this$null.getAsString();
        return null;
    }
}
