// Stand-in for the CircularProgressBar library (com.budiyev.android:circular-progress-bar), which
// is not served here: a View that draws a ring and an arc for progress / maximum (100). Written in Java
// because Kotlin callers use both `progress = x` and `setProgress(x)`, which only a Java getter and
// setter allow together.
package com.budiyev.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A grey ring with a dark arc from the top, clockwise, covering progress / 100 of the circle.
 * Layout attributes other than the View ones are not read.
 */
public class CircularProgressBar extends View {
    private static final float MAXIMUM = 100f;
    private static final float START_ANGLE = 270f;

    private float progress = 0f;
    private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        foregroundPaint.setStyle(Paint.Style.STROKE);
        foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
        foregroundPaint.setStrokeWidth(4 * density);
        foregroundPaint.setColor(Color.parseColor("#424242"));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(4 * density);
        backgroundPaint.setColor(Color.parseColor("#E0E0E0"));
    }

    /**
     * The current progress, between 0 and 100.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Sets the progress, kept between 0 and 100, and redraws the arc.
     */
    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(0f, Math.min(MAXIMUM, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float inset = Math.max(foregroundPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth()) / 2f;
        float radius = Math.min(width, height) / 2f - inset;
        if (radius <= 0f) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawOval(oval, backgroundPaint);
        if (progress > 0f) {
            canvas.drawArc(oval, START_ANGLE, 360f * progress / MAXIMUM, false, foregroundPaint);
        }
    }
}
