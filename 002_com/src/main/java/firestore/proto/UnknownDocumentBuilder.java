/*
 * Builder for an UnknownDocument message that sets its name and version. Each setter calls
 * copyOnWrite first, so the message is only changed in a private copy.
 */
package firestore.proto;

import com.google.firebase.firestore.proto.UnknownDocument;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public final class UnknownDocumentBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setName3(String str) {
        copyOnWrite();
        ((UnknownDocument) instance).setName(str);
    }

    /**
     * The version is a protobuf Timestamp passed straight through.
     */
    public final void setVersion2(Timestamp timestamp) {
        copyOnWrite();
        ((UnknownDocument) instance).setVersion(timestamp);
    }

    public UnknownDocumentBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
