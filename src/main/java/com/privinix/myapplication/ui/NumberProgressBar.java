/*
 * Draws a horizontal bar on one row: a reached line from the left padding, then the percent text,
 * then an unreached line to the right padding. setMax and setProgress store their values and
 * redraw.
 */
package com.privinix.myapplication.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带百分比文字的进度条：已完成部分、百分比、未完成部分
 */
public class NumberProgressBar extends View {
    private static final int REACHED_COLOR = Color.parseColor("#ff6232");
    private static final int UNREACHED_COLOR = Color.parseColor("#cccccc");

    private int max = 100;
    private int progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12 sp text, converted to pixels with the display's scaled density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 50, 80 becomes 50 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one line of text plus vertical padding; width follows the parent's spec.
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percent: progress 37 of max 50 gives 74%; max must not be 0.
        String text = progress * 100 / max + "%";
        float textWidth = paint.measureText(text);
        float gap = 6;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The reached line spans its share of the width left after the text and its two gaps, so
        // at max the text stops one gap short of the right padding.
        float reachedEnd = left + (right - left - textWidth - 2 * gap) * progress / max;

        paint.setStrokeWidth(6);
        paint.setColor(REACHED_COLOR);
        canvas.drawLine(left, centerY, reachedEnd, centerY, paint);
        canvas.drawText(text, reachedEnd + gap, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED_COLOR);
        canvas.drawLine(reachedEnd + textWidth + 2 * gap, centerY, right, centerY, paint);
    }
}
