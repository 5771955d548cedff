/*
 * Keeps a crop rectangle in view coordinates, dims everything outside it, and lets the user move
 * or resize it while cropping is enabled. setFrameRect and setFullFrame set the rectangle from
 * code, and onSizeChanged fills the view once its size is known. On a touch, down picks the drag
 * mode, move applies the deltas, and up fires areaChange only if something moved. While cropping
 * is disabled, touch and drawing behave as in a plain image view.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图片上的可移动、可拉伸选区（视图坐标）。拖框内移动，拖边或角拉伸，松手后若有变化回调 areaChange。
 * 未设置选区时铺满整个视图。
 */
public class CropImageView extends AppCompatImageView {

    public interface ChangeAreaListener {
        void areaChange();
    }

    private final RectF frameRect = new RectF();
    /**
     * Stays true until a rectangle is set, or until a full frame is applied at a nonzero width. A
     * full frame requested before layout is therefore redone in onSizeChanged.
     */
    private boolean fullFramePending = true;
    private boolean cropEnabled;
    private ChangeAreaListener changeAreaListener;
    private boolean dragAll, dragLeft, dragTop, dragRight, dragBottom, changed;
    private float lastX, lastY;
    private final float handle;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handle = 20 * density;
        dimPaint.setColor(0x88000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setChangeAreaListener(ChangeAreaListener listener) {
        this.changeAreaListener = listener;
    }

    public void setCropEnabled(boolean enabled) {
        this.cropEnabled = enabled;
        invalidate();
    }

    public boolean isCropEnabled() {
        return cropEnabled;
    }

    public RectF getFrameRect() {
        // Returns a copy, so callers cannot move the frame except through the setters.
        return new RectF(frameRect);
    }

    public void setFrameRect(RectF rect) {
        frameRect.set(rect);
        fullFramePending = false;
        // Before layout the width is 0, so clipping is skipped instead of collapsing the rectangle
        // to nothing.
        if (getWidth() > 0) {
            frameRect.intersect(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    public void setFullFrame() {
        fullFramePending = getWidth() == 0;
        frameRect.set(0, 0, getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fullFramePending) setFullFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cropEnabled) return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An edge counts as grabbed when the touch is within handle of it and inside the
                // frame's span widened by handle, so a corner grabs two edges. When the frame is
                // narrower than two handles, left wins over right and top wins over bottom.
                boolean inY = y > frameRect.top - handle && y < frameRect.bottom + handle;
                boolean inX = x > frameRect.left - handle && x < frameRect.right + handle;
                dragLeft = inY && Math.abs(x - frameRect.left) < handle;
                dragRight = inY && !dragLeft && Math.abs(x - frameRect.right) < handle;
                dragTop = inX && Math.abs(y - frameRect.top) < handle;
                dragBottom = inX && !dragTop && Math.abs(y - frameRect.bottom) < handle;
                dragAll = !(dragLeft || dragRight || dragTop || dragBottom) && frameRect.contains(x, y);
                changed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are stored at the end of every event, so dx and dy are the
                // movement since the previous event.
                float dx = x - lastX;
                float dy = y - lastY;
                float min = handle * 2;
                if (dragAll) {
                    // The move is clamped so the frame stops at the view's edges; for example,
                    // with left at 10 a move of -30 becomes -10.
                    dx = Math.max(-frameRect.left, Math.min(getWidth() - frameRect.right, dx));
                    dy = Math.max(-frameRect.top, Math.min(getHeight() - frameRect.bottom, dy));
                    frameRect.offset(dx, dy);
                }
                // Each dragged edge stays inside the view and at least min away from the opposite
                // edge. For example, with handle at 40 px, a right edge at 300 keeps left at or
                // below 220.
                if (dragLeft) frameRect.left = Math.max(0, Math.min(frameRect.right - min, frameRect.left + dx));
                if (dragRight) frameRect.right = Math.min(getWidth(), Math.max(frameRect.left + min, frameRect.right + dx));
                if (dragTop) frameRect.top = Math.max(0, Math.min(frameRect.bottom - min, frameRect.top + dy));
                if (dragBottom) frameRect.bottom = Math.min(getHeight(), Math.max(frameRect.top + min, frameRect.bottom + dy));
                if (dragAll || dragLeft || dragRight || dragTop || dragBottom) {
                    changed = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL also reports a change, so an interrupted drag still tells the
                // listener about the rectangle it left behind.
                if (changed && changeAreaListener != null) changeAreaListener.areaChange();
                changed = false;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!cropEnabled) return;
        int w = getWidth();
        int h = getHeight();
        // Four bands (above, below, left and right of the frame) dim the outside without drawing
        // over the frame.
        canvas.drawRect(0, 0, w, frameRect.top, dimPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, dimPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, dimPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, dimPaint);
        canvas.drawRect(frameRect, framePaint);
    }
}
