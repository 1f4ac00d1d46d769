/*
 * Supplies the SecureRandom that UAUtils uses to pick user-agent indexes. It asks for the SHA1PRNG
 * algorithm and falls back to the platform's default SecureRandom when that algorithm is
 * unavailable, so invoke always returns an instance.
 */
package com.fenletra.common.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class SecureRandomFactory extends Lambda implements Function0 {
    public static final SecureRandomFactory INSTANCE;

    static {
        INSTANCE = new SecureRandomFactory();
    }

    public SecureRandomFactory() {
        super(0);
    }

    @Override  // functions.Function0
    public final SecureRandom invoke() {
        try {
            return SecureRandom.getInstance("SHA1PRNG");
        }
        catch(NoSuchAlgorithmException e) {
            return new SecureRandom();
        }
    }
}
