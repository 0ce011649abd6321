/*
 * Clips the picture to a circle rebuilt on every draw from the view's current size, so it stays
 * round whatever the view's width and height.
 */
package com.rallaren.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose picture is clipped to the largest circle centred in the view.
 */
public class CircleImageview extends AppCompatImageView {

    private final Path clipPath = new Path();

    public CircleImageview(Context context) {
        super(context);
    }

    public CircleImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side. A 200 by 100 view gets radius 50, centred at (100,
        // 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from reaching anything drawn on this
        // canvas after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
