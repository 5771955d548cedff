/*
 * Lets an ImageView be panned with one finger and pinch-zoomed with two by editing a Matrix that
 * is applied with setImageMatrix after every event. When a gesture starts, the current matrix is
 * copied into saveMatrix. Each move rebuilds the matrix from that copy plus the total change since
 * the start, so steps do not compound.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {

    enum MOTION_STATUES {
        NONE,
        DRAW,
        ZOOM,
    }

    //初始状态
    public MOTION_STATUES mode = MOTION_STATUES.NONE;

    private Matrix matrix = new Matrix();
    private Matrix saveMatrix = new Matrix();
    PointF downPoint = new PointF();

    //双指间距
    float oldDis = 1.0f;
    float newDis = 1.0f;
    PointF midPoint = new PointF();

    public ScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect under ScaleType.MATRIX. Both constructors
        // set this scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            //手指第一次接触
            case MotionEvent.ACTION_DOWN:
                mode = MOTION_STATUES.DRAW;
                // The snapshot is the base that each later move restarts from.
                saveMatrix.set(matrix);
                downPoint.set(event.getX(), event.getY());
                break;

            //多次接触,此处只用到了双指缩放事件
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MOTION_STATUES.ZOOM;
                saveMatrix.set(matrix);
                mid(event);
                // The initial finger spread is the divisor for every scale computed during this
                // pinch.
                oldDis = space(event);
                break;

            //移动
            case MotionEvent.ACTION_MOVE:

                if (mode == MOTION_STATUES.DRAW) {
                    //拖动模式下，矩阵平移处理

                    matrix.set(saveMatrix);
                    //移动图像
                    matrix.postTranslate(event.getX() - downPoint.x, event.getY() -
                            downPoint.y);

                } else if (mode == MOTION_STATUES.ZOOM) {
                    //双指缩放
                    newDis = space(event);

                    matrix.set(saveMatrix);

                    //算出倍率
                    float scale = newDis / oldDis;

                    mid(event);

                    //放大图像
                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }

                break;
            //多次单点接触结束,未处理单点接触结束。
            case MotionEvent.ACTION_POINTER_UP:
                // After a finger lifts, the remaining finger does not pan until a new ACTION_DOWN.
                mode = MOTION_STATUES.NONE;
                break;
        }


        setImageMatrix(matrix);
        return true;
    }

    private float space(MotionEvent event) {
        // Uses only pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算event中两个点的中心点
     */
    private void mid(MotionEvent event) {
        float midX = event.getX(0) + event.getX(1);
        float midY = event.getY(0) + event.getY(1);
        midPoint.set(midX / 2, midY / 2);
    }
}
