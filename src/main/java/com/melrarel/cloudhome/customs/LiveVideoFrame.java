/*
 * Sees every touch before passing it to the children. A down is reported at once, and on up a
 * one-finger gesture counts as a tap or a swipe, depending on how far it moved. While scaling is
 * allowed, a ScaleGestureDetector reads the same events and scales every child by the pinch,
 * clamped to 1-4x. Turning scaling off resets the children to 1x.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 视频外框：按下回调 onTouchDownEvent，轻点（未滑动）回调 onTouchCancleEvent，滑动回调 swipeDirection；
 * setAllowScaleOperate(true) 时双指缩放其中的画面（1-4 倍）。触摸仍交给子视图。
 */
public class LiveVideoFrame extends FrameLayout {

    public enum SWIPE_DIRECTION {
        LEFT, RIGHT, UP, DOWN
    }

    public interface LiveVideoExtendsListener {
        void onTouchCancleEvent();

        void onTouchDownEvent();

        void swipeDirection(SWIPE_DIRECTION swipeDirction);
    }

    private LiveVideoExtendsListener liveVideoExtendsListener;
    private boolean allowScaleOperate;
    private boolean multiTouch;
    private float downX, downY;
    private float scale = 1f;
    private final int swipeSlop;
    private final ScaleGestureDetector scaleDetector;

    public LiveVideoFrame(Context context) {
        this(context, null);
    }

    public LiveVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The swipe threshold is four touch slops; for example, a slop of 8 px gives 32 px, and
        // smaller moves on both axes count as a tap.
        swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch factor multiplies the current scale, so 1.5 at 2x gives 3x, while 1.5
                // at 3x is capped at 4x.
                setVideoScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setLiveVideoExtendsListener(LiveVideoExtendsListener listener) {
        this.liveVideoExtendsListener = listener;
    }

    public void setAllowScaleOperate(boolean allow) {
        this.allowScaleOperate = allow;
        if (!allow) setVideoScale(1f);
    }

    private void setVideoScale(float newScale) {
        scale = Math.max(1f, Math.min(4f, newScale));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (allowScaleOperate) scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Cleared on each new down, so an earlier pinch does not suppress this gesture's
                // tap or swipe.
                multiTouch = false;
                if (liveVideoExtendsListener != null) liveVideoExtendsListener.onTouchDownEvent();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                // A second finger at any point in the gesture skips tap and swipe reporting, so a
                // pinch is not read as a swipe.
                if (liveVideoExtendsListener == null || multiTouch) break;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) < swipeSlop && Math.abs(dy) < swipeSlop) {
                    liveVideoExtendsListener.onTouchCancleEvent();
                } else if (Math.abs(dx) > Math.abs(dy)) {
                    liveVideoExtendsListener.swipeDirection(dx > 0 ? SWIPE_DIRECTION.RIGHT : SWIPE_DIRECTION.LEFT);
                } else {
                    liveVideoExtendsListener.swipeDirection(dy > 0 ? SWIPE_DIRECTION.DOWN : SWIPE_DIRECTION.UP);
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        // Children still get every event, and returning true keeps the rest of the gesture coming
        // to this frame even when no child takes the down.
        return true;
    }
}
