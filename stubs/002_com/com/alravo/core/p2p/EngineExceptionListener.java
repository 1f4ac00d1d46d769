/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.p2p;

import com.alravo.core.utils.EngineException;

public interface EngineExceptionListener {
    void onOtherException(EngineException e);

    void onSchedulerException(EngineException e);

    void onSignalException(EngineException e);

    void onTrackerException(EngineException e);
}
