/** Stand-in for ShapeRipple's Circle shape under its shrunk name b.b. */
package com.shaperipplelibrary.b;

import android.graphics.Canvas;
import android.graphics.Paint;

public class b {
    public void onDraw(Canvas canvas, float x, float y, float radius, Paint paint) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
