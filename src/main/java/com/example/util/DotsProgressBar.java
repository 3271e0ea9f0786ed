/*
 * Draws dotsCount circles spread evenly across the view, one dark and the rest light, and moves
 * the dark one on at each draw. Every onDraw schedules the next redraw 300 ms later. The animation
 * therefore keeps running while the view draws and dotsCount is above zero.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots lit one after another while something loads. */
public class DotsProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount;
    private int litDot;

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int count) {
        dotsCount = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dotsCount == 0) {
            return;
        }
        // Example: width 300, height 40 and 3 dots give step 100, centres at 50, 150 and 250, and
        // radius min(100, 40)/4 = 10.
        float step = getWidth() / (float) dotsCount;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == litDot ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, Math.min(step, getHeight()) / 4, paint);
        }
        // The lit dot wraps back to the first one after the last.
        litDot = (litDot + 1) % dotsCount;
        postInvalidateDelayed(300);
    }
}
