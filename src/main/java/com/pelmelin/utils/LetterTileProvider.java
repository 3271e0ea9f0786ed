/*
 * Draws every tile anew. The key's hash picks one of six background colours, so a key keeps its
 * colour from call to call. The letters are drawn upper-cased in white bold, centred, at half the
 * tile's height, with one Paint shared by all calls.
 */
package com.pelmelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/** Square pictures of one or two letters on a colour picked by a key, for contacts without a photo. */
public class LetterTileProvider {
    private static final int[] COLORS = {0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFF57C00, 0xFF7B1FA2, 0xFF00796B};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterTileProvider(Context context) {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public Bitmap createLetterTile(String letters, String key, int width, int height) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        // Taking abs after the remainder gives 0..5 even for a negative hash. A null key throws
        // NullPointerException.
        canvas.drawColor(COLORS[Math.abs(key.hashCode() % COLORS.length)]);
        paint.setTextSize(height / 2f);
        // The baseline centres the glyph box: with height 100, text size 50 and, say, ascent -46
        // and descent 12, y is (100+46-12)/2 = 67.
        canvas.drawText(letters.toUpperCase(), width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint);
        return tile;
    }

    public Bitmap getLetterTile(String letters, String key, int width, int height) {
        return createLetterTile(letters, key, width, height);
    }
}
