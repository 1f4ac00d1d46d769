/*
 * Holds the int id of the single theme style resource.
 */
package com.fenletra.launcher;

public final class R$style {
    public static int Theme_FenleTra_Android = 2132017848;

    private R$style() {
    }
}
