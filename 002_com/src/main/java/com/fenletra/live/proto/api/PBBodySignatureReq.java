package com.fenletra.live.proto.api;

import com.google.protobuf.a5;
import com.google.protobuf.c_2;
import com.google.protobuf.d;
import com.google.protobuf.e3_2;
import com.google.protobuf.f3_2;
import com.google.protobuf.i3_2;
import com.google.protobuf.l2;
import com.google.protobuf.p3;
import com.google.protobuf.t_2;
import com.google.protobuf.w3_2;
import com.google.protobuf.y2_2;
import com.google.protobuf.y_2;
import com.google.protobuf.z2_2;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class PBBodySignatureReq extends f3_2 implements PBBodySignatureReqOrBuilder
{
    public static final int CODE_FIELD_NUMBER = 1;
    private static final PBBodySignatureReq DEFAULT_INSTANCE;
    private static volatile a5 PARSER;
    private int codeMemoizedSerializedSize = -1;
    private p3 code_ = f3_2.emptyIntList();

    private PBBodySignatureReq() {}

    private void addAllCode(final Iterable<? extends Integer> iterable) {
        this.ensureCodeIsMutable();
        c_2.addAll(iterable, this.code_);
    }

    private void addCode(final int n) {
        this.ensureCodeIsMutable();
        ((i3_2)this.code_).i(n);
    }

    private void clearCode() {
        this.code_ = f3_2.emptyIntList();
    }

    private void ensureCodeIsMutable() {
        p3 code_ = this.code_;
        if (!((d)code_).a) {
            this.code_ = f3_2.mutableCopy(code_);
        }
    }

    public static PBBodySignatureReq getDefaultInstance() {
        return PBBodySignatureReq.DEFAULT_INSTANCE;
    }

    public static PBBodySignatureReq parseDelimitedFrom(final InputStream inputStream) throws w3_2 {
        return f3_2.parseDelimitedFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream);
    }

    public static PBBodySignatureReq parseFrom(final ByteBuffer byteBuffer) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, byteBuffer);
    }

    public static a5 parser() {
        return PBBodySignatureReq.DEFAULT_INSTANCE.getParserForType();
    }

    private void setCode(final int n, final int n2) {
        this.ensureCodeIsMutable();
        ((i3_2)this.code_).o(n, n2);
    }

    // Runtime dispatch of the generated message, selected by the method's ordinal.
    @Override
    public final Object dynamicMethod(final e3_2 method, final Object arg0, final Object arg1) {
        switch (method.ordinal()) {
            case 0: {
                return (byte)1;
            }
            case 1: {
                return null;
            }
            case 2: {
                return f3_2.newMessageInfo(PBBodySignatureReq.DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001'", new Object[] { "code_" });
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
                a5 parser = PBBodySignatureReq.PARSER;
                if (parser == null) {
                    synchronized (PBBodySignatureReq.class) {
                        parser = PBBodySignatureReq.PARSER;
                        if (parser == null) {
                            parser = new z2_2(PBBodySignatureReq.DEFAULT_INSTANCE);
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
        return ((i3_2)this.code_).l(n);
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

    public static PBBodySignatureReq parseDelimitedFrom(final InputStream inputStream, final l2 registry) throws w3_2 {
        return f3_2.parseDelimitedFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream, registry);
    }

    public static PBBodySignatureReq parseFrom(final ByteBuffer byteBuffer, final l2 registry) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, byteBuffer, registry);
    }

    public static PBBodySignatureReq parseFrom(final t_2 data) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, data);
    }

    public static PBBodySignatureReq parseFrom(final t_2 data, final l2 registry) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, data, registry);
    }

    public static PBBodySignatureReq parseFrom(final byte[] array) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, array);
    }

    public static PBBodySignatureReq parseFrom(final byte[] array, final l2 registry) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, array, registry);
    }

    public static PBBodySignatureReq parseFrom(final InputStream inputStream) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream);
    }

    public static PBBodySignatureReq parseFrom(final InputStream inputStream, final l2 registry) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, inputStream, registry);
    }

    public static PBBodySignatureReq parseFrom(final y_2 input) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, input);
    }

    public static PBBodySignatureReq parseFrom(final y_2 input, final l2 registry) {
        return f3_2.parseFrom(PBBodySignatureReq.DEFAULT_INSTANCE, input, registry);
    }

    static {
        f3_2.registerDefaultInstance(PBBodySignatureReq.class, DEFAULT_INSTANCE = new PBBodySignatureReq());
    }

    public static final class Builder extends y2_2 implements PBBodySignatureReqOrBuilder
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
