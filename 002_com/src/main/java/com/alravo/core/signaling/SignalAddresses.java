/*
 * Holds the main and backup signaling address lists together as one pair of references.
 */
package com.alravo.core.signaling;

import java.util.List;

public final class SignalAddresses {
    public final List mainAddrs;
    public final List backupAddrs;

    public SignalAddresses(List mainAddrs, List backupAddrs) {
        this.mainAddrs = mainAddrs;
        this.backupAddrs = backupAddrs;
    }
}
