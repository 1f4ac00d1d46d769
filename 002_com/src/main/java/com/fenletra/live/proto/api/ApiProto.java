/*
 * Holds the API proto definitions, and registerAllExtensions adds nothing to the given registry.
 */
package com.fenletra.live.proto.api;

import com.google.protobuf.l2;

public final class ApiProto
{
    public static void registerAllExtensions(l2 registry) {}

    private ApiProto() {}
}
