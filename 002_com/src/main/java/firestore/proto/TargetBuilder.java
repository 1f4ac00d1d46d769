/*
 * Builder for a stored Target message holding its id, its query or documents target, the snapshot
 * and limbo-free versions, a resume token and a listen sequence number. Each setter calls
 * copyOnWrite and then forwards to the instance, so a message built earlier is left as it was.
 */
package firestore.proto;

import com.google.firebase.firestore.proto.Target;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Timestamp;

public final class TargetBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    /**
     * Clears the last limbo-free snapshot version so the built message carries none, as opposed to
     * passing a timestamp to the setter below.
     */
    public final void clearLastLimboFreeSnapshotVersion2() {
        copyOnWrite();
        ((Target) instance).clearLastLimboFreeSnapshotVersion();
    }

    public final void setDocuments2(com.google.firestore.v1.Target.DocumentsTarget documentsTarget) {
        copyOnWrite();
        ((Target) instance).setDocuments(documentsTarget);
    }

    public final void setLastLimboFreeSnapshotVersion2(Timestamp timestamp) {
        copyOnWrite();
        ((Target) instance).setLastLimboFreeSnapshotVersion(timestamp);
    }

    /**
     * Takes a long, so sequence numbers beyond the int range pass through unchanged.
     */
    public final void setLastListenSequenceNumber2(long j) {
        copyOnWrite();
        ((Target) instance).setLastListenSequenceNumber(j);
    }

    public final void setQuery2(com.google.firestore.v1.Target.QueryTarget queryTarget) {
        copyOnWrite();
        ((Target) instance).setQuery(queryTarget);
    }

    public final void setResumeToken2(ByteString resumeToken) {
        copyOnWrite();
        ((Target) instance).setResumeToken(resumeToken);
    }

    public final void setSnapshotVersion2(Timestamp timestamp) {
        copyOnWrite();
        ((Target) instance).setSnapshotVersion(timestamp);
    }

    /**
     * The id is an int, unlike the long sequence number above.
     */
    public final void setTargetId2(int i) {
        copyOnWrite();
        ((Target) instance).setTargetId(i);
    }

    public TargetBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
