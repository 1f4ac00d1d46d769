/*
 * Builder for a NoDocument message that records a name and a read time. Each setter calls
 * copyOnWrite before changing the instance, so messages built earlier keep their values.
 */
package firestore.proto;

import com.google.firebase.firestore.proto.NoDocument;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public final class NoDocumentBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setName2(String str) {
        copyOnWrite();
        ((NoDocument) instance).setName(str);
    }

    public final void setReadTime2(Timestamp timestamp) {
        copyOnWrite();
        ((NoDocument) instance).setReadTime(timestamp);
    }

    public NoDocumentBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
