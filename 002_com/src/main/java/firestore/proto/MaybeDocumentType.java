/*
 * Lists three document kinds plus a value for when no kind is set.
 */
package firestore.proto;

public enum MaybeDocumentType {
    NO_DOCUMENT,
    DOCUMENT,
    UNKNOWN_DOCUMENT,
    DOCUMENTTYPE_NOT_SET
}
