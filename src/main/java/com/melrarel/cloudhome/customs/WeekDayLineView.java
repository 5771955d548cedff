/*
 * Draws one day as a grey track with a blue block for each set bit among the low 48 bits of
 * planTime, where bit i covers the i-th 48th of the width counted from the left. It adds an
 * optional translucent cover on top, and forwards clicks to the registered WeekDayClick if one is
 * set.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一天的计划条：与 PeriodTimeView 同一掩码，低 48 位中第 i 位为第 i 个半小时（0 = 00:00-00:30），
 * 横向从左到右画出。选中时盖一层半透明色，点击回调 WeekDayClick。
 */
public class WeekDayLineView extends View {

    public interface WeekDayClick {
        void click();
    }

    private long planTime;
    private boolean coverVisible;
    private WeekDayClick weekDayClick;
    private final Paint trackPaint = new Paint();
    private final Paint planPaint = new Paint();
    private final Paint coverPaint = new Paint();

    public WeekDayLineView(Context context) {
        this(context, null);
    }

    public WeekDayLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE5E5E5);
        planPaint.setColor(0xFF4D9BFF);
        coverPaint.setColor(0x334D9BFF);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setWeekDayClick can be called at any
                // point; with no listener set, a click does nothing.
                if (weekDayClick != null) weekDayClick.click();
            }
        });
    }

    public void setWeekDayClick(WeekDayClick weekDayClick) {
        this.weekDayClick = weekDayClick;
    }

    public void setPlanTime(long planTime) {
        this.planTime = planTime;
        invalidate();
    }

    public void setCoverVisible(boolean coverVisible) {
        this.coverVisible = coverVisible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        for (int i = 0; i < 48; i++) {
            // Shift binds tighter than &, so this tests bit i; bits 48 and above are never drawn.
            if ((planTime >> i & 1) == 1) {
                // Float division keeps blocks adjacent without gaps: with width 480, bit 3 spans
                // 30 to 40 px.
                canvas.drawRect(width * i / 48f, 0, width * (i + 1) / 48f, height, planPaint);
            }
        }
        // The cover is drawn last, so it tints both the track and the plan blocks.
        if (coverVisible) canvas.drawRect(0, 0, width, height, coverPaint);
    }
}
