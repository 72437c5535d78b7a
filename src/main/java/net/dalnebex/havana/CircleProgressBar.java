/*
 * Draws a round progress indicator: a faint full ring as the track and a solid arc for the current
 * progress, both stroked with the same width and colour. XML attributes set the starting values,
 * onMeasure makes the view square and fits the drawing rectangle inside the stroke, and onDraw
 * turns progress into a sweep angle. setProgressWithAnimation animates the progress property
 * through setProgress.
 */
package net.dalnebex.havana;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import net.dalnebex.adpocket.R;

public class CircleProgressBar extends View {

    private Paint progressPaint;
    private Paint trackPaint;

    /**
     * Measured in pixels; getDimension converts the XML value to pixels, and the default 4 is also
     * pixels.
     */
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    /**
     * An angle of -90 degrees starts the arc at the top of the circle, and positive sweeps run
     * clockwise.
     */
    private int startAngle = -90;
    private int color = Color.DKGRAY;

    private RectF bounds;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;

        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        invalidate();
        // requestLayout is needed because onMeasure recomputes bounds from strokeWidth; invalidate
        // alone would redraw with the old inset.
        requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;

        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;

        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;

        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        // The track alpha is 30% of the colour's own alpha; for example, an opaque colour with
        // alpha 255 gives round(76.5) = 77.
        trackPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        bounds = new RectF();

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressBarThickness, strokeWidth);
            progress = a.getFloat(R.styleable.CircleProgressBar_progress, progress);
            color = a.getInt(R.styleable.CircleProgressBar_progressbarColor, color);
            min = a.getInt(R.styleable.CircleProgressBar_min, min);
            max = a.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            // recycle returns the TypedArray to the system, and finally makes sure that happens
            // even if a read throws.
            a.recycle();
        }

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(withAlpha(color, 0.3f));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawOval(bounds, trackPaint);
        // The sweep is progress as a share of max; for example, progress 25 with max 100 gives 90
        // degrees, a quarter arc from the top.
        float progressAngle = 360 * progress / max;
        canvas.drawArc(bounds, startAngle, progressAngle,
                false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Taking the smaller side keeps the view square, so the oval drawn is a circle.
        int size =  Math.min(width, height);
        setMeasuredDimension(size, size);

        // Insetting by half the stroke keeps the stroke, which is centred on the path, inside the
        // view; for example, size 100 and stroke 4 give the rectangle 2,2 to 98,98.
        bounds.set(0f + strokeWidth/2, 0f + strokeWidth/2, size - strokeWidth/2, size - strokeWidth/2);
    }

    public int withAlpha(int color, float ratio) {

        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }

    public void setProgressWithAnimation(float progress) {
        // ObjectAnimator finds setProgress through the name progress and calls it on every frame,
        // going from the current value to the target over 1500 ms and slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", progress);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}
