/**
 * Stand-in for ShapeRipple (ShapeRippleLibrary, not served). While started it draws its shape, centred, in a faint white.
 */
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rodolfonavalon.shaperipplelibrary.model.Circle;

public class ShapeRipple extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Circle shape;
    private boolean running;

    public ShapeRipple(Context context) {
        this(context, null);
    }

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x55ffffff);
    }

    public void setRippleShape(Circle shape) {
        this.shape = shape;
        invalidate();
    }

    public void startRipple() {
        running = true;
        invalidate();
    }

    public void stopRipple() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (running && shape != null) {
            // This draws one still shape with no ripple animation, unlike the library, which
            // animates spreading shapes in colours that can be set.
            shape.onDraw(canvas, getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
    }
}
