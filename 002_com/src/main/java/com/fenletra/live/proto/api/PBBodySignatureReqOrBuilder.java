/*
 * Read-only view of the repeated int code field, shared by the message and its Builder so callers
 * can read either one through this type.
 */
package com.fenletra.live.proto.api;

import com.google.protobuf.n4_2;
import com.google.protobuf.o4_2;

import java.util.List;

public interface PBBodySignatureReqOrBuilder extends o4_2
{
    int getCode(final int p0);

    int getCodeCount();

    List<Integer> getCodeList();

    @Override
    n4_2 getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
