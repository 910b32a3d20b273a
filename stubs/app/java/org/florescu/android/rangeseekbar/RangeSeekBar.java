/*
 * Stands in for org.florescu.android.rangeseekbar.RangeSeekBar (rangeseekbar-library 0.3.0). The
 * served 0.3.0 lacks members the view panels call (step value, exact max value, a start-of-drag
 * callback), so this is a small working seek bar with one or two thumbs (XML attribute
 * singleThumb), holding only the members the panels call.
 */
package org.florescu.android.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltazo.wallmate.R;

public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        /** Sent when a thumb is pressed, before any value changes. */
        void onStartTrackingTouch();

        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean singleThumb;
    private final float density;
    private boolean integer = true;
    private double absoluteMin = 0, absoluteMax = 100;
    // Until the first setRangeValues the selection spans whatever range is set.
    private double selectedMin = Double.NEGATIVE_INFINITY, selectedMax = Double.POSITIVE_INFINITY;
    private int step;
    private Boolean draggingMax;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        singleThumb = a.getBoolean(R.styleable.RangeSeekBar_singleThumb, false);
        a.recycle();
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the bar's span; the selection is kept inside it. Integer or Float values decide the type. */
    public void setRangeValues(T min, T max) {
        // Unlike the library, which keeps the given Number type (Long, Double, Short and others),
        // only Integer gives whole values here; every other type is read back as a Float.
        integer = min instanceof Integer;
        absoluteMin = min.doubleValue();
        absoluteMax = max.doubleValue();
        // The library keeps the selection as fractions of the span, so a new span moves the thumbs
        // along with it; here the selected values stay put and are only clamped into the new span.
        selectedMin = clamp(selectedMin, absoluteMin, absoluteMax);
        selectedMax = clamp(selectedMax, absoluteMin, absoluteMax);
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return toValue(absoluteMin);
    }

    public T getAbsoluteMaxValue() {
        return toValue(absoluteMax);
    }

    public T getSelectedMinValue() {
        return toValue(singleThumb ? absoluteMin : selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setSelectedMinValue(T value) {
        selectedMin = clamp(snap(value.doubleValue()), absoluteMin, selectedMax);
        invalidate();
    }

    /** Snapped to the step value when one is set. */
    public void setSelectedMaxValue(T value) {
        setMax(snap(value.doubleValue()));
    }

    /** Sets the max thumb to the value as given, without step snapping. */
    public void setSelectedExactMaxValue(T value) {
        setMax(value.doubleValue());
    }

    public T getSelectedExactMaxValue() {
        return toValue(selectedMax);
    }

    /** Clearing the exact mode snaps the max thumb to the step again. */
    public void setMaxExact(boolean exact) {
        if (!exact) {
            setMax(snap(selectedMax));
        }
    }

    /** A step of 0 turns snapping off. */
    public void setStepValue(int step) {
        this.step = step;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private void setMax(double value) {
        selectedMax = clamp(value, singleThumb ? absoluteMin : selectedMin, absoluteMax);
        invalidate();
    }

    private double snap(double value) {
        return step > 0 ? Math.round(value / step) * (double) step : value;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        // Whole values round to nearest here, so 2.7 gives 3, whereas the library rounds to two
        // decimals and then truncates, giving 2; float values are not rounded to two decimals
        // here.
        return (T) (integer ? (Number) (int) Math.round(value) : (Number) (float) value);
    }

    private float radius() {
        return 10 * density;
    }

    private float toX(double value) {
        float left = getPaddingLeft() + radius() * 2;
        float width = getWidth() - getPaddingRight() - radius() * 2 - left;
        return absoluteMax == absoluteMin ? left : (float) (left + (value - absoluteMin) / (absoluteMax - absoluteMin) * width);
    }

    private double fromX(float x) {
        float left = toX(absoluteMin);
        float width = toX(absoluteMax) - left;
        return width <= 0 ? absoluteMin : absoluteMin + clamp((x - left) / width, 0, 1) * (absoluteMax - absoluteMin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (200 * density) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (radius() * 2 + paint.getTextSize() + 8 * density) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - radius() - 2 * density;
        double min = singleThumb ? absoluteMin : selectedMin;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(absoluteMin), cy, toX(absoluteMax), cy, paint);
        paint.setColor(isEnabled() ? 0xFF2196F3 : Color.GRAY);
        canvas.drawLine(toX(min), cy, toX(selectedMax), cy, paint);
        drawThumb(canvas, selectedMax, cy);
        if (!singleThumb) {
            drawThumb(canvas, selectedMin, cy);
        }
    }

    private void drawThumb(Canvas canvas, double value, float cy) {
        float x = toX(value);
        canvas.drawCircle(x, cy, radius(), paint);
        Number shown = toValue(value);
        String text = integer ? String.valueOf(shown) : String.format("%.2f", shown.floatValue());
        canvas.drawText(text, x, cy - radius() - 4 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press on a thumb starts a drag; the nearer thumb is taken.
                float maxDistance = Math.abs(x - toX(selectedMax));
                float minDistance = singleThumb ? Float.MAX_VALUE : Math.abs(x - toX(selectedMin));
                if (Math.min(maxDistance, minDistance) > radius() * 2) {
                    return false;
                }
                draggingMax = maxDistance < minDistance || maxDistance == minDistance && x >= toX(selectedMax);
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (draggingMax != null) {
                    moveThumb(x);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    draggingMax = null;
                    setPressed(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggingMax = null;
                setPressed(false);
                return true;
        }
        return false;
    }

    private void moveThumb(float x) {
        double value = snap(fromX(x));
        if (draggingMax) {
            setMax(value);
        } else {
            selectedMin = clamp(value, absoluteMin, selectedMax);
            invalidate();
        }
        if (listener != null) {
            // The library by default notifies only when the thumb is released; this notifies on
            // the press, on every move and on release.
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
