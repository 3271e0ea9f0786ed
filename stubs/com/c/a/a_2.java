/** Stand-in for TextDrawable's ColorGenerator under the shrunk names the code calls: a_2.b = MATERIAL, a(key) = getColor(key); the letter tiles' palette. */
package com.c.a;

import com.lettertile.drawable.AvatarColors;

public class a_2 extends AvatarColors {
    public static final a_2 b = new a_2();

    public int a(Object key) {
        return getColor(key);
    }
}
