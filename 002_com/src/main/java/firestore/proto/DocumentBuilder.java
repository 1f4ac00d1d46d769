/*
 * Protobuf-lite builder with no setters of its own, wrapping the default instance given to its
 * constructor.
 */
package firestore.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DocumentBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public DocumentBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
