/*
 * Stand-in for the host IPTV app's payload decoder (not in the tree, can't be had). The real one is hidden decoding, so by the project's rules
 * this stand-in decodes nothing: every payload gives an empty code.
 */
package wiwy;

public final class CodeDecoder {
    private CodeDecoder() {
    }

    public static String decode(String payload) {
        return "";
    }
}
