/*
 * Mutating builder for a MaybeDocument message, covering the document, no-document and
 * unknown-document fields and the committed-mutations flag. Each setter first calls copyOnWrite,
 * so a shared default or an already built instance is not changed in place. It then forwards the
 * value to the matching setter on the instance. Setters may be called in any order; the message
 * itself decides what a later call does to an earlier one.
 */
package firestore.proto;

import com.google.firebase.firestore.proto.MaybeDocument;
import com.google.firebase.firestore.proto.NoDocument;
import com.google.firebase.firestore.proto.UnknownDocument;
import com.google.firestore.v1.Document;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class MaybeDocumentBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public final void setDocument2(Document document) {
        copyOnWrite();
        ((MaybeDocument) instance).setDocument(document);
    }

    public final void setHasCommittedMutations2(boolean z) {
        copyOnWrite();
        ((MaybeDocument) instance).setHasCommittedMutations(z);
    }

    public final void setNoDocument2(NoDocument noDocument) {
        copyOnWrite();
        ((MaybeDocument) instance).setNoDocument(noDocument);
    }

    public final void setUnknownDocument2(UnknownDocument unknownDocument) {
        copyOnWrite();
        ((MaybeDocument) instance).setUnknownDocument(unknownDocument);
    }

    /**
     * The default instance passed in is what copyOnWrite duplicates before the first write.
     */
    public MaybeDocumentBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
