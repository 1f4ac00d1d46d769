/*
 * Holds the API proto definitions, and registerAllExtensions adds nothing to the given registry.
 */
package com.fenletra.live.proto.api;

import com.google.protobuf.ExtensionRegistryLite;

public final class ApiProto
{
    public static void registerAllExtensions(ExtensionRegistryLite registry) {}

    private ApiProto() {}
}
