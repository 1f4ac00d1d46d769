/*
 * Integer ids of color resources held in static fields, with a private constructor so the class is
 * never instantiated.
 */
package com.fenletra.launcher;

public final class R$color {
    public static int black = 2131099682;
    public static int purple_200 = 2131100370;
    public static int purple_500 = 2131100371;
    public static int purple_700 = 2131100372;
    public static int teal_200 = 2131100389;
    public static int teal_700 = 2131100390;
    public static int white = 2131100396;

    private R$color() {
    }
}
