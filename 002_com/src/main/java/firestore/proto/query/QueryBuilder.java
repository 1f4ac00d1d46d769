/*
 * Protobuf-lite builder with no setters of its own, wrapping the default instance given to its
 * constructor.
 */
package firestore.proto.query;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class QueryBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
    public QueryBuilder(GeneratedMessageLite defaultInstance) {
        super(defaultInstance);
    }
}
