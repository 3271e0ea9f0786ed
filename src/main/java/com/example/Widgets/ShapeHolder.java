/*
 * Wraps a ShapeDrawable together with an x/y position, a scale and a Paint. Width, height and
 * resizing go to the drawable's inner Shape, not to the drawable's bounds, so the drawable must
 * carry a Shape.
 */
package com.example.Widgets;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * Wrapper holding a ShapeDrawable together with its position and paint.
 */
public class ShapeHolder {

    public void setPaint(Paint value) {
        paint = value;
    }

    public void setX(float value) {
        x = value;
    }

    public float getX() {
        return x;
    }

    public void setY(float value) {
        y = value;
    }

    public float getY() {
        return y;
    }

    public ShapeDrawable getShape() {
        return shape;
    }
    public float getWidth() {
        return shape.getShape().getWidth();
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }
    /**
     * Resizing changes the Shape itself, so later getWidth and getHeight calls return the new
     * values.
     */
    public void resize(float newWidth, float newHeight) {
        shape.getShape().resize(newWidth, newHeight);
    }
    /**
     * The position starts at 0,0 until the setters are called.
     */
    private float x = 0, y = 0;
    private float scale = 1f;
    private ShapeDrawable shape;
    private Paint paint;

    public ShapeHolder(ShapeDrawable s) {
        shape = s;
    }

}
