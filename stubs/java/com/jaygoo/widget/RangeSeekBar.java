// Stand-in for RangeSeekBar (com.jaygoo.widget, served by no registry): a small working seek bar
// with a left thumb and, once setProgress(left, right) has been used, a right thumb. Values run
// from min to max; the thumbs stay at least minInterval apart. setProgress reports to the listener
// with isFromUser false, a drag with isFromUser true.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar();
    private final SeekBar rightSeekBar = new SeekBar();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float min = 0;
    private float max = 100;
    private float minInterval;
    private boolean range;
    private SeekBar dragging;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attrs are only passed to View in this stub, so layout attributes cannot change its
        // colours, sizes, mode or range, unlike the library, which reads its own styling
        // attributes from XML.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        thumbRadius = 10 * dp;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(3 * dp);
        activePaint.setColor(0xFF1E88E5);
        activePaint.setStrokeWidth(3 * dp);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * dp, 0, dp, Color.GRAY);
        rightSeekBar.progress = max;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public SeekBar getRightSeekBar() {
        return rightSeekBar;
    }

    public void setRange(float min, float max) {
        setRange(min, max, 0);
    }

    public void setRange(float min, float max, float minInterval) {
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setValues(leftSeekBar.progress, range ? rightSeekBar.progress : max, false);
    }

    /** The left thumb's value. */
    public float getProgress() {
        return leftSeekBar.progress;
    }

    public void setProgress(float value) {
        setValues(value, rightSeekBar.progress, false);
    }

    public void setProgress(float leftValue, float rightValue) {
        range = true;
        setValues(leftValue, rightValue, false);
    }

    private void setValues(float left, float right, boolean fromUser) {
        right = Math.max(min, Math.min(max, right));
        left = Math.max(min, Math.min(range ? right - minInterval : max, left));
        leftSeekBar.progress = left;
        rightSeekBar.progress = range ? right : max;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, rightSeekBar.progress, fromUser);
        }
    }

    private float xOf(float value) {
        float span = max - min;
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        return start + (span <= 0 ? 0 : (value - min) / span * width);
    }

    private float valueAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        return width <= 0 ? min : min + (x - start) / width * (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (thumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = xOf(leftSeekBar.progress);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, trackPaint);
        if (range) {
            float right = xOf(rightSeekBar.progress);
            canvas.drawLine(left, cy, right, cy, activePaint);
            canvas.drawCircle(right, cy, thumbRadius, thumbPaint);
        } else {
            canvas.drawLine(xOf(min), cy, left, cy, activePaint);
        }
        canvas.drawCircle(left, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = range && Math.abs(x - xOf(rightSeekBar.progress)) < Math.abs(x - xOf(leftSeekBar.progress))
                        ? rightSeekBar : leftSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragging == leftSeekBar);
                }
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != null) {
                    drag(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    drag(x);
                    SeekBar released = dragging;
                    dragging = null;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, released == leftSeekBar);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drag(float x) {
        float value = valueAt(x);
        if (dragging == leftSeekBar) {
            setValues(value, rightSeekBar.progress, true);
        } else {
            setValues(leftSeekBar.progress, Math.max(value, leftSeekBar.progress + minInterval), true);
        }
    }
}
