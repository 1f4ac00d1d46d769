/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The engine's shared worker pool; only its creator makes one, and the stand-in engine schedules nothing on it.
 */
package com.alravo.core.utils;

public final class FixedThreadPool {
}
