/*
 * Holds one possibly null element for a deferred read. invoke returns null for a null element and
 * otherwise getAsBoolean(). Exceptions from getAsBoolean() propagate to invokeOrDefault.
 */
package com.alravo.core.utils;

final class GsonKtxKt$asBoolean$1 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    final com.google.gson.JsonElement $this_asBoolean;

    public GsonKtxKt$asBoolean$1(com.google.gson.JsonElement element) {
        super(0);
        this.$this_asBoolean = element;
    }

    @Override
    public final Boolean invoke() {
        com.google.gson.JsonElement $this$null = this.$this_asBoolean;
        if ($this$null != null) return $this$null.getAsBoolean();
        return null;
    }
}
