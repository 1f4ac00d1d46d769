/*
 * Protobuf-lite builder without setters of its own; it only wraps the default instance given to
 * its constructor.
 */
package firestore.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class TargetChangeBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public TargetChangeBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
