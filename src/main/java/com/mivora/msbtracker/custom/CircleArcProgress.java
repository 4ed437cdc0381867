package com.mivora.msbtracker.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress indicator: an arc that turns while it is shown.
 */
public class CircleArcProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float startAngle;

    public CircleArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke in pixels for this screen; for example, density 2 gives 8 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke's outer edge inside the view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270-degree arc leaves a quarter-circle gap.
        canvas.drawArc(bounds, startAngle, 270, false, paint);
        // A hidden view is not drawn, so the turning stops while it is gone.
        startAngle = (startAngle + 8) % 360;
        // Asks for the next frame, so the arc turns 8 degrees per frame.
        postInvalidateOnAnimation();
    }
}
