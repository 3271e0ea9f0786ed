/** Stand-in for TextDrawable's ColorGenerator: one colour per key, from a palette that keeps white letters readable. */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {
    public static final ColorGenerator DEFAULT = new ColorGenerator();
    public static final ColorGenerator MATERIAL = new ColorGenerator();
    private static final int[] COLORS = {0xffe53935, 0xffd81b60, 0xff8e24aa, 0xff5e35b1, 0xff3949ab, 0xff1e88e5,
            0xff00897b, 0xff43a047, 0xfff4511e, 0xff6d4c41, 0xff546e7a};

    public int getColor(Object key) {
        return COLORS[Math.abs(key.hashCode() % COLORS.length)];
    }
}
