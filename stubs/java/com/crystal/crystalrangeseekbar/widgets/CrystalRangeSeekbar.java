// Stand-in for the CrystalRangeSeekbar library's two-thumb range bar: a View that draws a bar and two
// thumbs; dragging moves the nearest thumb in whole steps of 1 between the minimum and maximum value.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * The setters only store values; apply() takes them over: the selection becomes the whole range,
 * or [min, min + fixGap] when a fixed gap is set. gap is the smallest distance between the thumbs;
 * with a fixed gap both thumbs move together.
 */
public class CrystalRangeSeekbar extends View {

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float gap = 0f;
    private float fixGap = -1f;

    private float absoluteMin = 0f;
    private float absoluteMax = 100f;
    private float appliedGap = 0f;
    private float appliedFixGap = -1f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;

    private int pressedThumb = NONE;
    private float thumbRadius;
    private float barHeight;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;
        barPaint.setColor(Color.GRAY);
        highlightPaint.setColor(Color.rgb(0x2B, 0x8C, 0xE0));
        thumbPaint.setColor(Color.WHITE);
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setGap(float value) {
        gap = value;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float value) {
        fixGap = value;
        return this;
    }

    /**
     * Takes over the values set since the last apply(), resets the selection and reports it.
     */
    public void apply() {
        absoluteMin = minValue;
        absoluteMax = Math.max(minValue, maxValue);
        float range = absoluteMax - absoluteMin;
        appliedGap = Math.max(0f, Math.min(gap, range));
        selectedMin = absoluteMin;
        if (fixGap >= 0) {
            appliedFixGap = Math.min(fixGap, range);
            selectedMax = absoluteMin + appliedFixGap;
        } else {
            appliedFixGap = -1f;
            selectedMax = absoluteMax;
        }
        invalidate();
        notifyChanged();
    }

    /**
     * Reports the current selection at once, then on every change.
     */
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        notifyChanged();
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public Number getSelectedMinValue() {
        return Math.round(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return Math.round(selectedMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = barLeft();
        float right = barRight();
        canvas.drawRect(left, cy - barHeight / 2, right, cy + barHeight / 2, barPaint);
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        canvas.drawRect(minX, cy - barHeight / 2, maxX, cy + barHeight / 2, highlightPaint);
        canvas.drawCircle(minX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(minX, cy, thumbRadius / 2, highlightPaint);
        canvas.drawCircle(maxX, cy, thumbRadius / 2, highlightPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float minDistance = Math.abs(event.getX() - valueToX(selectedMin));
                float maxDistance = Math.abs(event.getX() - valueToX(selectedMax));
                // On a tie the thumb that can still move towards the touch wins.
                if (minDistance < maxDistance || (minDistance == maxDistance && event.getX() < valueToX(selectedMin))) {
                    pressedThumb = MIN_THUMB;
                } else {
                    pressedThumb = MAX_THUMB;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != NONE) {
                    moveThumb(event.getX());
                    pressedThumb = NONE;
                    setPressed(false);
                    if (finalValueListener != null) {
                        finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        float value = Math.round(xToValue(x));
        float oldMin = selectedMin;
        float oldMax = selectedMax;
        if (appliedFixGap >= 0) {
            float start = pressedThumb == MIN_THUMB ? value : value - appliedFixGap;
            start = Math.max(absoluteMin, Math.min(start, absoluteMax - appliedFixGap));
            selectedMin = start;
            selectedMax = start + appliedFixGap;
        } else if (pressedThumb == MIN_THUMB) {
            selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - appliedGap));
        } else {
            selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + appliedGap));
        }
        if (selectedMin != oldMin || selectedMax != oldMax) {
            invalidate();
            notifyChanged();
        }
    }

    private void notifyChanged() {
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        float range = absoluteMax - absoluteMin;
        if (range <= 0) {
            return barLeft();
        }
        return barLeft() + (value - absoluteMin) / range * (barRight() - barLeft());
    }

    private float xToValue(float x) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return absoluteMin;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - barLeft()) / width));
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }
}
