/**
 * Stand-in for TextDrawable (amulyakhare textdrawable, not served): a letter drawn on a round colour.
 * builder().round() gives the builder whose build(text, color) makes the drawable.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int color;
    private int alpha = 255;

    TextDrawable(String text, int color) {
        this.text = text;
        this.color = color;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public static class Builder implements IBuilder {
        /**
         * round() changes nothing in this stub, as draw always paints a circle; in the library it
         * sets the oval shape used by the drawable it builds.
         */
        public IBuilder round() {
            return this;
        }

        public TextDrawable build(String text, int color) {
            return new TextDrawable(text, color);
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
