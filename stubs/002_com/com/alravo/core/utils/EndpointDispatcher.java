/*
 * Stand-in for the P2P streaming SDK (com.alravo, an outside P2P-CDN engine that no registry serves).
 * The tracker endpoints (base URLs) in their order and the one in use; a failed endpoint hands over to the next.
 */
package com.alravo.core.utils;

import java.util.List;

public final class EndpointDispatcher {
    public final List<String> endpoints;
    private volatile int current;

    public EndpointDispatcher(List endpoints) {
        this.endpoints = endpoints;
    }

    public String current() {
        return endpoints.get(current);
    }

    /** Moves on from a failed endpoint, unless another request has already done so. */
    public synchronized void failed(String endpoint) {
        if (endpoint.equals(current())) current = (current + 1) % endpoints.size();
    }
}
