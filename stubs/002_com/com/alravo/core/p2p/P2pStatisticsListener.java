/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 */
package com.alravo.core.p2p;

import java.util.List;

public interface P2pStatisticsListener {
    void onHttpDownloaded(int bytes);

    void onP2pDownloaded(int speed, int percent);

    void onP2pUploaded(int speed, int peers);

    void onPeers(List<String> peers);

    void onServerConnected(boolean connected);
}
