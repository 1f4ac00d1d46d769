/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * A media segment the engine caches (InsertionOrderCache); the stand-in engine caches none.
 */
package com.alravo.core.segment;

public class SegmentBase {
}
