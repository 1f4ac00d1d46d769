/*
 * Stand-in for the host IPTV app's session store (i2.a): a() gives the session, k() its token.
 */
package i2;

public class a {
    public static final a a = new a();

    public String token = "session";

    public a a() { return this; }

    public String k() { return token; }
}
