/*
 * Null-tolerant readers for JSON objects, each falling back to a default when a key is missing or
 * unreadable. getBoolean, getInt and getLong default to false, 0 and 0L, and getString defaults to
 * null. getArray and getObject default to a new empty array or object. The scalar getters wrap the
 * looked-up element in a small function object and run it through invokeOrDefault, which absorbs
 * both exceptions and null results. getArray and getObject read the backing map a directly and
 * cast. toJsonOrNull serializes with the shared gson instance and turns any exception into null.
 */
package com.alravo.core.utils;

public abstract class GsonExtensionsKt {

    public static final boolean getBoolean(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        final com.google.gson.JsonElement jsonElement = jsonObject.get(key);
        // A missing key yields a null element, the wrapper returns null, and false comes back. A
        // value that f() cannot read throws inside invokeOrDefault, which prints the error and
        // also yields false.
        return (boolean) invokeOrDefault(false, new GsonKtxKt$asBoolean$1(jsonElement));
    }

    public static final int getInt(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        final com.google.gson.JsonElement jsonElement = jsonObject.get(key);
        return ((Number) invokeOrDefault(0, new GsonKtxKt$asInt$1(jsonElement))).intValue();
    }

    public static final com.google.gson.JsonArray getArray(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        // A present value of another JSON type fails this cast with ClassCastException, which
        // nothing here catches. The empty array returned for a missing key is new and not stored
        // in jsonObject, so filling it leaves the object unchanged.
        var value = (com.google.gson.JsonArray) jsonObject.get(key);
        if (value == null) {
            return new com.google.gson.JsonArray();
        } else {
            return value;
        }
    }

    public static final com.google.gson.JsonObject getObject(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        // The same rules as getArray apply: a missing key gives a new, unattached object, and a
        // wrong type throws on the cast.
        var value = (com.google.gson.JsonObject) jsonObject.get(key);
        if (value == null) {
            return new com.google.gson.JsonObject();
        } else {
            return value;
        }
    }

    public static final long getLong(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        final com.google.gson.JsonElement jsonElement = jsonObject.get(key);
        return ((Number) invokeOrDefault(0L, new GsonKtxKt$asLong$1(jsonElement))).longValue();
    }

    public static final String getString(com.google.gson.JsonObject jsonObject, String key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        final com.google.gson.JsonElement jsonElement = jsonObject.get(key);
        // Unlike the other scalar getters, the default here is null, so callers must handle a
        // missing or unreadable string.
        return (String) invokeOrDefault(null, new GsonKtxKt$asString$1(jsonElement));
    }

    public static final String toJsonOrNull(Object obj) {
        com.google.gson.Gson gson = GsonUtils.gson;
        String json = null;
        try {
            json = gson.toJson(obj);
        } catch (Exception e) {
            // serialization failure yields null
        }
        return json;
    }

    /**
     * It returns the action's result unless that result is null or the action throws an Exception,
     * in which case defaultValue comes back. The exception is printed and not rethrown. Throwables
     * that are not Exceptions still propagate.
     */
    public static final Object invokeOrDefault(Object defaultValue, kotlin.jvm.functions.Function0 action) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");

        try {
            Object result = action.invoke();
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
