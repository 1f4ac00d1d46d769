/*
 * Hands out user-agent strings from a list built by UserAgentLoader, picking one at random with a
 * SecureRandom built by SecureRandomFactory. Both objects come from lazy delegates that are set up
 * in the static block and read through getValue(). If loading fails, the list is null, and
 * getRandomUserAgent and getUAs both return null.
 */
package com.fenletra.common.utils;

import com.fenletra.common.model.entity.UserAgentItem;

import kotlin.Lazy;

import java.security.SecureRandom;
import java.util.List;

import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

public final class UAUtils {
    public static final UAUtils INSTANCE;
    /**
     * Shared with UserAgentLoader, which logs load failures under this tag.
     */
    static final String TAG;
    private static final Lazy secureRndDelegate;
    private static final Lazy uasDelegate;

    static {
        INSTANCE = new UAUtils();
        TAG = "UAUtils";
        uasDelegate = LazyKt.lazy(UserAgentLoader.INSTANCE);
        secureRndDelegate = LazyKt.lazy(SecureRandomFactory.INSTANCE);
    }

    private UAUtils() {
    }

    private final SecureRandom getSecureRnd() {
        Object value = secureRndDelegate.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-secureRnd>(...)");
        return (SecureRandom)value;
    }

    private final List<UserAgentItem> getUas() {
        return (List<UserAgentItem>)uasDelegate.getValue();
    }

    public final String getRandomUserAgent() {
        // The index is nextInt(size), so with 3 agents it is 0, 1 or 2. An empty list makes
        // nextInt throw IllegalArgumentException.
        return this.getUas() == null ? null : this.getUas().get(this.getSecureRnd().nextInt(this.getUas().size())).getUserAgent();
    }

    public final List<UserAgentItem> getUAs() {
        return this.getUas();
    }
}
