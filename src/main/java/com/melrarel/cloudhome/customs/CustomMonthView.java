/*
 * Draws each day cell of a month calendar: a filled circle for the selected day, an outline around
 * today when it is not selected, a bottom dot for days with a scheme, and the day number in a
 * paint chosen by state. Positions come from the base view's cell size fields, and onPreviewHook
 * sets the circle radius from them.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.utils.DensitiyUtil;

public class CustomMonthView extends MonthView {

    private Paint mCurrentDayPaint = new Paint();

    private Paint mPointPaint = new Paint();
    private float mPointRadius;
    private int mRadius;

    public CustomMonthView(Context context) {
        super(context);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setColor(context.getResources().getColor(R.color.bg_blue));
        mCurrentDayPaint.setStrokeWidth(DensitiyUtil.dip2px(context, 1f));
        mCurrentDayPaint.setStyle(Paint.Style.STROKE);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(context.getResources().getColor(R.color.c_txt_red));
        mPointPaint.setStrokeWidth(DensitiyUtil.dip2px(context, 1f));
        mPointPaint.setStyle(Paint.Style.FILL);
        // The dot radius is 2 dp converted to pixels once here, while mRadius depends on
        // mItemWidth and mItemHeight and is set in onPreviewHook.
        mPointRadius = DensitiyUtil.dip2px(context, 2f);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        boolean isSelected = isSelected(calendar);
        int cx = x + mItemWidth / 2;
        // Subtracting the radius puts the dot's lowest point exactly on the cell's bottom edge.
        float cy = y + mItemHeight - mPointRadius;
        canvas.drawCircle(cx, cy, mPointRadius, mPointPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy =  mItemHeight / 2 + y;
        // The text is lifted by a twenty-second of the cell height, for example 4 px for an 88 px
        // tall cell (88 / 22 = 4).
        final int top =y- mItemHeight / 22;
        // This is skipped for the selected day, because onDrawSelected already marks it with a
        // filled circle.
        if (calendar.isCurrentDay()&&!isSelected) {
            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);
        }
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

        } else {
            // Without a scheme, a day outside the calendar's range uses the other-month paint even
            // in the current month; today's paint takes precedence.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            isInRange(calendar) ? calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint :
                                    mOtherMonthTextPaint);
        }
    }

    @Override
    protected void onPreviewHook() {
        super.onPreviewHook();
        // Integer division runs first: a 110×88 cell gives 88 / 11 = 8, times 4 = 32 px, so the
        // circle spans about 8/11 of the shorter side.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11*4;
    }
}
