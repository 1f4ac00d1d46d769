package com.fenletra.live.proto.api;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class PBBodySignatureReq extends GeneratedMessageLite<PBBodySignatureReq, PBBodySignatureReq.Builder> implements PBBodySignatureReqOrBuilder
{
    public static final int CODE_FIELD_NUMBER = 1;
    private static final PBBodySignatureReq DEFAULT_INSTANCE;
    private static volatile Parser<PBBodySignatureReq> PARSER;
    private int codeMemoizedSerializedSize = -1;
    private Internal.IntList code_ = emptyIntList();

    private PBBodySignatureReq() {}

    private void addAllCode(final Iterable<? extends Integer> iterable) {
        this.ensureCodeIsMutable();
        AbstractMessageLite.addAll(iterable, this.code_);
    }

    private void addCode(final int n) {
        this.ensureCodeIsMutable();
        this.code_.addInt(n);
    }

    private void clearCode() {
        this.code_ = emptyIntList();
    }

    private void ensureCodeIsMutable() {
        Internal.IntList code_ = this.code_;
        if (!code_.isModifiable()) {
            this.code_ = mutableCopy(code_);
        }
    }

    public static PBBodySignatureReq getDefaultInstance() {
        return PBBodySignatureReq.DEFAULT_INSTANCE;
    }

    public static PBBodySignatureReq parseDelimitedFrom(final InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream);
    }

    public static PBBodySignatureReq parseFrom(final ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, byteBuffer);
    }

    public static Parser<PBBodySignatureReq> parser() {
        return PBBodySignatureReq.DEFAULT_INSTANCE.getParserForType();
    }

    private void setCode(final int n, final int n2) {
        this.ensureCodeIsMutable();
        this.code_.setInt(n, n2);
    }

    // Runtime dispatch of the generated message, selected by the method's ordinal.
    @Override
    public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                return GeneratedMessageLite.newMessageInfo(PBBodySignatureReq.DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001'", new Object[] { "code_" });
            }
            case 3: {
                return new PBBodySignatureReq();
            }
            case 4: {
                return new Builder();
            }
            case 5: {
                return PBBodySignatureReq.DEFAULT_INSTANCE;
            }
            case 6: {
                Parser<PBBodySignatureReq> parser = PBBodySignatureReq.PARSER;
                if (parser == null) {
                    synchronized (PBBodySignatureReq.class) {
                        parser = PBBodySignatureReq.PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<PBBodySignatureReq>(PBBodySignatureReq.DEFAULT_INSTANCE);
                            PBBodySignatureReq.PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public int getCode(final int n) {
        return this.code_.getInt(n);
    }

    @Override
    public int getCodeCount() {
        return this.code_.size();
    }

    @Override
    public List<Integer> getCodeList() {
        return this.code_;
    }

    public static Builder newBuilder() {
        return (Builder)PBBodySignatureReq.DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(final PBBodySignatureReq pbBodySignatureReq) {
        return (Builder)PBBodySignatureReq.DEFAULT_INSTANCE.createBuilder(pbBodySignatureReq);
    }

    public static PBBodySignatureReq parseDelimitedFrom(final InputStream inputStream, final ExtensionRegistryLite registry) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream, registry);
    }

    public static PBBodySignatureReq parseFrom(final ByteBuffer byteBuffer, final ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, byteBuffer, registry);
    }

    public static PBBodySignatureReq parseFrom(final ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, data);
    }

    public static PBBodySignatureReq parseFrom(final ByteString data, final ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, data, registry);
    }

    public static PBBodySignatureReq parseFrom(final byte[] array) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, array);
    }

    public static PBBodySignatureReq parseFrom(final byte[] array, final ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, array, registry);
    }

    public static PBBodySignatureReq parseFrom(final InputStream inputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream);
    }

    public static PBBodySignatureReq parseFrom(final InputStream inputStream, final ExtensionRegistryLite registry) throws IOException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream, registry);
    }

    public static PBBodySignatureReq parseFrom(final CodedInputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, input);
    }

    public static PBBodySignatureReq parseFrom(final CodedInputStream input, final ExtensionRegistryLite registry) throws IOException {
        return GeneratedMessageLite.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, input, registry);
    }

    static {
        GeneratedMessageLite.registerDefaultInstance(PBBodySignatureReq.class, DEFAULT_INSTANCE = new PBBodySignatureReq());
    }

    public static final class Builder extends GeneratedMessageLite.Builder<PBBodySignatureReq, Builder> implements PBBodySignatureReqOrBuilder
    {
        public Builder addAllCode(final Iterable<? extends Integer> iterable) {
            this.copyOnWrite();
            ((PBBodySignatureReq)this.instance).addAllCode(iterable);
            return this;
        }

        public Builder addCode(final int n) {
            this.copyOnWrite();
            ((PBBodySignatureReq)this.instance).addCode(n);
            return this;
        }

        public Builder clearCode() {
            this.copyOnWrite();
            ((PBBodySignatureReq)this.instance).clearCode();
            return this;
        }

        @Override
        public int getCode(final int n) {
            return ((PBBodySignatureReq)this.instance).getCode(n);
        }

        @Override
        public int getCodeCount() {
            return ((PBBodySignatureReq)this.instance).getCodeCount();
        }

        @Override
        public List<Integer> getCodeList() {
            return Collections.unmodifiableList(((PBBodySignatureReq)this.instance).getCodeList());
        }

        public Builder setCode(final int n, final int n2) {
            this.copyOnWrite();
            ((PBBodySignatureReq)this.instance).setCode(n, n2);
            return this;
        }

        private Builder() {
            super(PBBodySignatureReq.DEFAULT_INSTANCE);
        }
    }
}
