/**
 * Stand-in for the letter-tile drawable that the code names com.lettertile.drawable,
 * com.text.drawable and com.avatar.drawable (no library has it): a letter drawn on a round colour.
 * Its users reach it through builder() and an ImageLoader, under each of the names they call.
 */
package com.lettertile.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LetterTileDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int color;
    private int alpha = 255;

    public LetterTileDrawable(String text, int color) {
        this.text = text;
        this.color = color;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ImageLoader create() {
            return new ImageLoader();
        }

        public ImageLoader build() {
            return create();
        }

        public ImageLoader createLoader() {
            return create();
        }

        public ImageLoader loader() {
            return create();
        }
    }

    public static class ImageLoader {
        public LetterTileDrawable build(String text, int color) {
            return new LetterTileDrawable(text, color);
        }

        public LetterTileDrawable create(String text, int color) {
            return build(text, color);
        }

        public LetterTileDrawable load(String text, int color) {
            return build(text, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, paint);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        paint.setTextSize(size / 2);
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
