/*
 * Stand-in for the native code-protection runtime np.dcc.protect.EntryPoint, which no registry serves. The
 * original loads a native library that holds SplashActivity's method bodies; those bodies are written in Java
 * now, so this stand-in loads nothing.
 */
package np.dcc.protect;

public final class EntryPoint {
    private EntryPoint() {
    }

    /** Called from a class's static initializer with the index of its native bodies; nothing to load. */
    public static void stub(int index) {
    }
}
