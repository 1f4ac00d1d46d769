/*
 * Read-only view of the repeated int code field, shared by the message and its Builder so callers
 * can read either one through this type.
 */
package com.fenletra.live.proto.api;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface PBBodySignatureReqOrBuilder extends MessageLiteOrBuilder
{
    int getCode(final int p0);

    int getCodeCount();

    List<Integer> getCodeList();

    @Override
    MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
