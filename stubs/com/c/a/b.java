/**
 * Stand-in for TextDrawable (amulyakhare textdrawable, not served) under the shrunk names the code
 * calls: b = TextDrawable, b.a() = builder(), b_2 = its builder with a() = round() and
 * a(text, color) = build(text, color). The letter tile draws it.
 */
package com.c.a;

import com.lettertile.drawable.LetterTileDrawable;

public class b extends LetterTileDrawable {
    b(String text, int color) {
        super(text, color);
    }

    public static b_2 a() {
        return new b_2();
    }

    public static class b_2 {
        public b_2 a() {
            return this;
        }

        public b a(String text, int color) {
            return new b(text, color);
        }
    }
}
