/* Stand-in for the host IPTV app's session info (not in the tree, can't be had): the portal session id. */
package tools;

public final class SessionInfo {
    public static final SessionInfo INSTANCE = new SessionInfo();
    private String sessionId = "";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
