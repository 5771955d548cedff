/*
 * Builds one fixed-width cell per day, from the earlier of six days before today and the earliest
 * record date, up to today, and draws the cells in one row. Scrolling uses the View's own scroll
 * offset, clamped so the row never moves past either end. A single tap maps touch x plus the
 * offset to a cell index. setDataList rebuilds the days, selects today again and scrolls to the
 * end without calling the listener.
 */
package com.dordato.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 横向日期条：从最早有录像的日期（至少近 7 天）到今天，有录像的日期下方带圆点，
 * 横向拖动，点选日期回调 OnDateChangeListener。初始选中今天。
 */
public class DateLine extends View {
    private static final String TAG = "DateLine";

    public interface OnDateChangeListener {
        void onDateChange(CustomDateCalendar dateCalendar);
    }

    /**
     * The cells shown, oldest first; the last one is always today.
     */
    private final List<CustomDateCalendar> days = new ArrayList<>();
    /**
     * The dates that have records, with 1-based months, as given to setDataList.
     */
    private final List<CustomDateCalendar> dataList = new ArrayList<>();
    /**
     * Index into days; buildDays resets it to the last cell.
     */
    private int selected = -1;
    private OnDateChangeListener onDateChangeListener;
    /**
     * 56 dp in pixels; at density 2 a cell is 112 px.
     */
    private final float cellWidth;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public DateLine(Context context) {
        this(context, null);
    }

    public DateLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        cellWidth = 56 * density;
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setColor(0xFF4D9BFF);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector receive the later scroll and tap
                // events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which raises the offset and
                // shows later days.
                scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Example: with 112 px cells, a tap at x 50 with offset 300 gives (50 + 300) / 112
                // = 3, the fourth day. Taps past the last cell are ignored.
                int index = (int) ((e.getX() + getScrollX()) / cellWidth);
                if (index >= 0 && index < days.size()) {
                    selected = index;
                    invalidate();
                    if (onDateChangeListener != null) onDateChangeListener.onDateChange(days.get(index));
                }
                return true;
            }
        });
        // Built at once so the row shows the last seven days before any data arrives.
        buildDays();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.onDateChangeListener = listener;
    }

    /**
     * 解析 record.date.query 的应答（BaseDateList 经 Gson 转回的 JSON）：
     * {"dateList": ["2024-01-05", "2024-01-06", ...], "errorCode": "", ...}，日期为 "yyyy-MM-dd"。
     */
    public List<CustomDateCalendar> analyseCloudDateData(String json) {
        List<CustomDateCalendar> list = new ArrayList<>();
        try {
            // A missing dateList gives an empty list. An unparsable date ends the loop, keeping
            // the dates already read.
            JSONArray dates = new JSONObject(json).optJSONArray("dateList");
            for (int i = 0; dates != null && i < dates.length(); i++) {
                list.add(CalendarUtils.setChoseDayIsOutDate(dates.getString(i)));
            }
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "analyseCloudDateData: " + e.getMessage());
        }
        return list;
    }

    public void setDataList(List<CustomDateCalendar> list) {
        dataList.clear();
        dataList.addAll(list);
        buildDays();
        // Integer.MAX_VALUE clamps to the largest offset, which brings today into view.
        scrollTo(clampScroll(Integer.MAX_VALUE), 0);
        invalidate();
    }

    private void buildDays() {
        Calendar day = Calendar.getInstance();
        long today = DateAndTimeUtils.dateToUTC(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Going back six days gives at least seven cells including today.
        day.add(Calendar.DAY_OF_MONTH, -6);
        // Moves the start back to any record date earlier than it, converting the month to 0-based
        // for Calendar.
        for (CustomDateCalendar date : dataList) {
            if (DateAndTimeUtils.dateToUTC(date.year, date.month - 1, date.day) < day.getTimeInMillis() / 1000) {
                day.clear();
                day.set(date.year, date.month - 1, date.day);
            }
        }
        days.clear();
        // Compares local midnights in seconds, so the time of day held in day does not matter.
        // With no records this adds seven days.
        while (DateAndTimeUtils.dateToUTC(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) <= today) {
            CustomDateCalendar date = new CustomDateCalendar();
            date.year = day.get(Calendar.YEAR);
            date.month = day.get(Calendar.MONTH) + 1;
            date.day = day.get(Calendar.DAY_OF_MONTH);
            days.add(date);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Selecting the last cell means today is selected after every rebuild.
        selected = days.size() - 1;
    }

    private int clampScroll(int x) {
        // The limit is content width minus view width: 10 cells of 112 px in a 720 px view give
        // 400. A row narrower than the view gives a negative limit, which Math.max turns into 0.
        return Math.max(0, Math.min(x, (int) (days.size() * cellWidth) - getWidth()));
    }

    private boolean hasRecord(CustomDateCalendar date) {
        for (CustomDateCalendar d : dataList) {
            // A linear scan over the record dates, run once for each drawn cell.
            if (d.year == date.year && d.month == date.month && d.day == date.day) return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The limit depends on getWidth, which is 0 before layout, so the offset is clamped again
        // once the size is known.
        scrollTo(clampScroll(Integer.MAX_VALUE), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f;
        for (int i = 0; i < days.size(); i++) {
            CustomDateCalendar date = days.get(i);
            float x = i * cellWidth + cellWidth / 2;
            textPaint.setColor(i == selected ? 0xFF4D9BFF : Color.DKGRAY);
            textPaint.setFakeBoldText(i == selected);
            // Month and day as two digits each, without the year.
            canvas.drawText(String.format("%02d-%02d", date.month, date.day), x, baseline, textPaint);
            if (hasRecord(date)) {
                // The dot sits 0.8 text size below the baseline, with a radius of one sixth of the
                // text size.
                canvas.drawCircle(x, baseline + textPaint.getTextSize() * 0.8f, textPaint.getTextSize() / 6, dotPaint);
            }
        }
    }
}
