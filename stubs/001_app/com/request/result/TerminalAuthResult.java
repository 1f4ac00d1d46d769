/* Stand-in for the host IPTV app's terminal authorization reply (not in the tree, can't be had): the payload in its "data" field. */
package com.request.result;

public final class TerminalAuthResult {
    private final String data;

    public TerminalAuthResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
