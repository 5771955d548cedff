/*
 * Draws a round directional pad: a filled outer disc, optional diagonal dividers, a highlighted
 * quarter for the pressed region, an inner circle and four triangular arrows at right, up, left
 * and down. onTouchEvent turns a press into center-relative coordinates, picks a ClickedDirection
 * by angle, sets isClicked and then invalidates. onDraw reads isClicked, mDirection and
 * mInnerCircleColor, which the touch handler writes, to choose highlight and arrow colors. Each
 * touch event is also passed to the registered listener together with the stored direction.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrarel.cloudhome.R;

public class PieView extends View {

    private static final String TAG = "PieView";
    private int mDefaultColor;
    private int mInnerDefeatCircleColor;
    /**
     * Current inner-circle color: switched to the pressed color while CENTER is drawn, and
     * restored from mInnerDefeatCircleColor on ACTION_UP or ACTION_CANCEL.
     */
    private int mInnerCircleColor;
    /**
     * Recomputed on every draw from the size saved in onMeasure, so hit tests use the center from
     * the latest draw.
     */
    private Point mCenterPoint;
    private Paint mPaint;
    private int mOuterRadius;
    /**
     * Only the left padding is read, once in init, and it shrinks the outer radius on every side.
     */
    private int mPadding;
    private int mInnerRadius;
    private int mArrowColorMain;
    private int mArrowColorMinor;
    private int mArrowColorClick;
    private int mWidth = 0;
    private int mHeight = 0;
    Path linePath;
    private Context mContext;
    private float mArrowBranchLength;
    private float mArrowLocation;
    private int mDividerColor;
    private float mGapWidth;
    private boolean isClicked = false;
    /**
     * Region of the last ACTION_DOWN inside the outer circle. A press outside the circle leaves
     * the earlier value in place, and the listener still receives it.
     */
    private ClickedDirection mDirection;
    private int mPressedColor2;
    private int mPressedColor3;
    private int mPressedColor;
    private boolean mIsRadialGradient;
    private OnPieViewTouchListener mOnPieViewTouchListener;
    private boolean mShowLine;
    private boolean mShowInnerCircleLine;

    public PieView(Context context, AttributeSet attrs) {
        // initAttrs must run before init, because init copies the inner color that initAttrs
        // reads.
        super(context, attrs);
        //取得上下文
        this.mContext = context;
        // 取得相关自定义属性
        initAttrs(attrs);
        //初始化 画笔等
        init();
    }

    /**
     * 取得相关自定义属性
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.PieView);
        if (typedArray != null) {
            mDefaultColor = typedArray.getColor(R.styleable.PieView_default_color, Color.WHITE);
            //初始化箭头的主颜色
            mArrowColorMain = typedArray.getColor(R.styleable.PieView_arrow_color_main, Color.WHITE);
            mArrowColorMinor = typedArray.getColor(R.styleable.PieView_arrow_color_minor, Color.WHITE);
            mArrowColorClick = typedArray.getColor(R.styleable.PieView_arrow_color_click, Color.WHITE);
            mInnerDefeatCircleColor = typedArray.getColor(R.styleable.PieView_inner_color, Color.WHITE);
            mPressedColor = typedArray.getColor(R.styleable.PieView_pressed_color, Color.WHITE);
            mPressedColor2 = typedArray.getColor(R.styleable.PieView_pressed_color2, Color.WHITE);
            mPressedColor3 = typedArray.getColor(R.styleable.PieView_pressed_color3, Color.WHITE);
            mDividerColor = typedArray.getColor(R.styleable.PieView_divider_color, Color.WHITE);
            // When an attribute is absent, getDimension returns these defaults (3, 25 and 8) as
            // raw pixel values, with no density scaling.
            mGapWidth = typedArray.getDimension(R.styleable.PieView_gap_width, 3);
            mArrowLocation = typedArray.getDimension(R.styleable.PieView_arrow_location, 25);
            //初始化箭头的分支长度
            mArrowBranchLength = typedArray.getDimension(R.styleable.PieView_arrow_branch_length, 8);
            mShowLine = typedArray.getBoolean(R.styleable.PieView_show_line, false);
            mShowInnerCircleLine = typedArray.getBoolean(R.styleable.PieView_show_inner_circle_line, true);
            mIsRadialGradient = typedArray.getBoolean(R.styleable.PieView_is_radial_gradient, true);
            typedArray.recycle();
        }
    }

    /**
     * 初始化 画笔等
     */
    private void init() {


        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        //获取padding
        mPadding = this.getPaddingLeft();
        //初始化默认颜色
        mInnerCircleColor = mInnerDefeatCircleColor;

        linePath = new Path();
        arrowPath = new Path();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size feeds calCenterPoint, while onDraw bases the radius on getWidth and
        // getHeight.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    /**
     * 取得测量值，EXACTLY 或 AT_MOST 时为 size，否则为 0
     */
    private int measuredActualValue(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            result = size;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //画布宽高
        int mViewHeight = getHeight();
        int mViewWidth = getWidth();
        //外部圆半径
        mOuterRadius = Math.min(mViewHeight, mViewWidth) / 2 - mPadding;
        //内圆半径
        mInnerRadius = mOuterRadius / 2;
        // 计算中心点
        calCenterPoint();
        //画外圆
        drawOuterCircle(canvas);
        //画十字线
        if (mShowLine) {
            drawLine(canvas);
        }

        //画点选后的区域
        if (isClicked) {
            // The pressed quarter is painted over the disc and under the inner layers, which cover
            // its point. For CENTER it paints nothing and only swaps the color that
            // drawInnerCircle uses below.
            drawOnClickColor(canvas);
        }
        //画内圆背景线
        if (mShowInnerCircleLine) {
            // A disc in the divider color, larger than the inner circle by mGapWidth, shows as a
            // ring once the inner circle is drawn on top of it.
            drawInnerCircleBackground(canvas);
        }

        //画中轴
        drawInnerCircle(canvas);
        //画箭头
        drawArrow(canvas);
    }

    Path arrowPath;

    /**
     * 画箭头
     */
    private void drawArrow(Canvas canvas) {

        //箭头到中心点的距离
        int arrowCircle = (int) (mOuterRadius - mArrowLocation);
        //画笔颜色
        mPaint.setColor(mDividerColor);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setStrokeWidth(2);


        //画4个箭头(上下左右),利用path
        for (int i = 0; i < 8; i++) {
            // 重置画笔,防止影响接下来的 背景
            mPaint.reset();
            if (i % 2 == 0) {
                // 根据点击动作改变箭头背景
                getArrowColor(i);
                //画笔填充类型
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeWidth(2);
                arrowPath.reset();
                //定点画箭头
                double x = mCenterPoint.x + arrowCircle * Math.cos(Math.toRadians(45 * i));
                double y = mCenterPoint.y - arrowCircle * Math.sin(Math.toRadians(45 * i));
                arrowPath.moveTo((float) x, (float) y);
                // The two base corners lie mArrowBranchLength back from the tip, 45 degrees to
                // either side of the inward direction, so each triangle points away from the
                // center. For i = 0 the corners sit below-left and above-left of the tip.
                arrowPath.lineTo((float) (x - mArrowBranchLength * Math.cos(Math.toRadians(45 * (i + 1)))), (float) (y + mArrowBranchLength * Math.sin(Math.toRadians(45 * (i + 1)))));
                arrowPath.lineTo((float) (x - mArrowBranchLength * Math.cos(Math.toRadians(45 * (i - 1)))), (float) (y + mArrowBranchLength * Math.sin(Math.toRadians(45 * (i - 1)))));
                arrowPath.close();
                canvas.drawPath(arrowPath, mPaint);
            }
        }
    }

    /**
     * Index i matches the arrow at 45 * i degrees: 0 right, 2 up, 4 left, 6 down. Only the arrow
     * of the pressed region gets the click color, and a CENTER press leaves all four in the main
     * color.
     */
    private void getArrowColor(int index) {
        if (!isClicked) {
            mPaint.setColor(mArrowColorMain);
        } else {
            if (index == 0 && mDirection == ClickedDirection.RIGHT) {

                mPaint.setColor(mArrowColorClick);
            } else if (index == 2 && mDirection == ClickedDirection.UP) {
                mPaint.setColor(mArrowColorClick);
            } else if (index == 4 && mDirection == ClickedDirection.LEFT) {
                mPaint.setColor(mArrowColorClick);
            } else if (index == 6 && mDirection == ClickedDirection.DOWN) {
                mPaint.setColor(mArrowColorClick);
            } else {
                mPaint.setColor(mArrowColorMain);
            }
        }
    }


    /**
     * 画中轴箭头
     */
    private void drawInnerArrow(Canvas canvas) {

        // Draws with the paint as it stands: a 315-degree arc of radius 2/5 of the inner radius,
        // plus two short strokes from the arc's start at the right. Example: inner radius 45 gives
        // offset 18.
        int offset = mInnerRadius * 2 / 5;

        float startX = mCenterPoint.x + offset;
        float startY = mCenterPoint.y;
        float branch = mArrowBranchLength / 2;


        RectF oval = new RectF(mCenterPoint.x - offset, mCenterPoint.y - offset, mCenterPoint.x + offset, mCenterPoint.y + offset);
        canvas.drawArc(oval, 0, 315, false, mPaint);
        arrowPath.moveTo(startX, startY);
        arrowPath.lineTo((float) (startX - (branch) * Math.sqrt(2) / 2), (float) (startY + (branch) * Math.sqrt(2) / 2));
        arrowPath.moveTo(startX, mCenterPoint.y);
        arrowPath.lineTo((float) (startX + (branch) * Math.sqrt(2) / 2), (float) (startY + branch * Math.sqrt(2) / 2));
        canvas.drawPath(arrowPath, mPaint);

    }


    /**
     * 画中轴box,主要是为了单击事件的中轴颜色
     */
    private void drawInnerCircleBackground(Canvas canvas) {
        mPaint.reset();
        mPaint.setColor(mDividerColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius + mGapWidth, mPaint);

    }

    /**
     * 取得中心点坐标
     */
    private void calCenterPoint() {
        // The center follows the latest measured size, so later size changes move it.
        if (mCenterPoint == null) {
            mCenterPoint = new Point();
        }
        mCenterPoint.x = mWidth / 2;
        mCenterPoint.y = mHeight / 2;
    }

    /**
     * 画外圆
     */
    private void drawOuterCircle(Canvas canvas) {
        mPaint.setColor(mDefaultColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mOuterRadius, mPaint);

    }

    /**
     * 画十字交叉线，四次
     */
    private void drawLine(Canvas canvas) {
        mPaint.setColor(mDividerColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mGapWidth);
        linePath.reset();
        for (int i = 0; i < 4; i++) {
            // The angles are 45, 135, 225 and 315 degrees: the diagonals that bound the four
            // regions getClickedDirection uses, drawn from the inner edge to the outer edge.
            double angle = Math.toRadians(90 * i + 45);
            linePath.moveTo(mCenterPoint.x + (float) (mInnerRadius * Math.cos(angle)), mCenterPoint.y - (float) (mInnerRadius * Math.sin(angle)));
            linePath.lineTo(mCenterPoint.x + (float) (mOuterRadius * Math.cos(angle)), mCenterPoint.y - (float) (mOuterRadius * Math.sin(angle)));
        }
        canvas.drawPath(linePath, mPaint);

    }

    /**
     * 画中轴
     */
    private void drawInnerCircle(Canvas canvas) {
        // The reset clears a pressed-gradient shader, so the inner circle is painted in a solid
        // color.
        mPaint.reset();
        mPaint.setColor(mInnerCircleColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mCenterPoint.x, mCenterPoint.y, mInnerRadius, mPaint);


    }

    /**
     * 是否在外圆内
     *
     * @return true 在外圆内， false 在外圆外
     */
    private boolean isInOuterCircle(double touchX, double touchY) {
        // Arguments are offsets from the center with y pointing up. A touch exactly on the edge
        // counts as inside.
        return (Math.sqrt(touchX * touchX + touchY * touchY) <= mOuterRadius);
    }

    /**
     * 是否在内圆内
     *
     * @return true 在内圆内，false 在内圆外
     */
    private boolean isInInnerCircle(double touchX, double touchY) {
        return (Math.sqrt(touchX * touchX + touchY * touchY) <= mInnerRadius);
    }

    /**
     * 画点击所在区域的颜色
     */
    private void drawOnClickColor(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        if (mIsRadialGradient) {
            // The gradient runs outward from the center through mPressedColor, mPressedColor3 and
            // mPressedColor2, spaced evenly because the positions are null.
            RadialGradient shader = new RadialGradient(mCenterPoint.x, mCenterPoint.y, mOuterRadius, new int[]{mPressedColor, mPressedColor3, mPressedColor2}, null, Shader.TileMode.CLAMP);
            mPaint.setShader(shader);
        }else {
            mPaint.setColor(mPressedColor);
        }

        RectF rectF = new RectF(mCenterPoint.x - mOuterRadius, mCenterPoint.y - mOuterRadius, mCenterPoint.x + mOuterRadius, mCenterPoint.y + mOuterRadius);

        switch (mDirection) {
            case RIGHT:

                // drawArc angles run clockwise from 3 o'clock. RIGHT sweeps 315 to 405 degrees, UP
                // 225 to 315, LEFT 135 to 225 and DOWN 45 to 135, each centered on its arrow.
                canvas.drawArc(rectF, (360 - 90 / 2), 90, true, mPaint);
                break;
            case UP:

                canvas.drawArc(rectF, (360 - 90 * 3 / 2), 90, true, mPaint);
                break;
            case LEFT:

                canvas.drawArc(rectF, (360 - 90 * 5 / 2), 90, true, mPaint);
                break;
            case DOWN:

                canvas.drawArc(rectF, (360 - 90 * 7 / 2), 90, true, mPaint);
                break;

            case CENTER:


                // The new color takes effect in this same pass, because drawInnerCircle runs later
                // in onDraw.
                mInnerCircleColor = mPressedColor;

                break;
            default:
                break;
        }
    }

    /**
     * 根据点击位置获取其所处的区域
     */
    private ClickedDirection getClickedDirection(double touchX, double touchY) {
        if (isInInnerCircle(touchX, touchY)) {

            return ClickedDirection.CENTER;
        }
        // The inner-circle test runs first, so the distance is non-zero here. acos gives 0 to 180
        // degrees, and below the center (touchY < 0) the angle is mirrored to 180 to 360. Example:
        // (0, -50) gives 90, mirrored to 270, which is DOWN.
        double angle = Math.toDegrees(Math.acos(touchX / Math.sqrt(touchX * touchX + touchY * touchY)));
        Log.e(TAG, angle + "");
        if (touchY < 0) {
            angle = 360 - angle;
        }
        // Lower bounds are inclusive, so 45 is UP, 135 is LEFT, 225 is DOWN and 315 is
        // RIGHT.
        if (angle >= 0 && angle < 45 || angle >= 315 && angle < 360) {

            return ClickedDirection.RIGHT;
        } else if (angle >= 45 && angle < 45 * 3) {

            return ClickedDirection.UP;
        } else if (angle >= 45 * 3 && angle < 45 * 5) {

            return ClickedDirection.LEFT;
        } else if (angle >= 45 * 5 && angle < 45 * 7) {

            return ClickedDirection.DOWN;
        } else
            return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //标记点选状态
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                double touchX = event.getX() - mCenterPoint.x;
                double touchY = mCenterPoint.y - event.getY();
                if (isInOuterCircle(touchX, touchY)) {
                    mDirection = getClickedDirection(touchX, touchY);
                    isClicked = true;
                } else {
                    // 在外圆外面
                    isClicked = false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 松开
                isClicked = false;
                mInnerCircleColor = mInnerDefeatCircleColor;
                break;

            default:
                break;

        }

        //执行外部接口
        if (mOnPieViewTouchListener != null) {
            // The listener is called for every action, including moves, and receives the direction
            // stored at the last press.
            mOnPieViewTouchListener.onTouch(this, event, mDirection);
        }
        invalidate();
        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }


    /**
     * 触摸事件的监听
     */
    public void setOnPieViewTouchListener(OnPieViewTouchListener listener) {
        mOnPieViewTouchListener = listener;
    }

    public interface OnPieViewTouchListener {
        void onTouch(View view, MotionEvent event, ClickedDirection direction);
    }

    /**
     * CENTER covers touches inside the inner circle; the other four values are the quarter rings
     * between the inner and outer circles.
     */
    public enum ClickedDirection {
        LEFT, RIGHT, UP, DOWN, CENTER
    }

}
