/*
 * Declares a public final class with no fields or methods.
 */
package app.elvolia;

public final class SportsEventSources$$ExternalSyntheticBackport0 {
}
