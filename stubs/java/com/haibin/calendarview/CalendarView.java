// Stand-in for CalendarView (com.haibin.calendarview, served by no registry): a month calendar that
// shows one month at a time within a range of days. The month view class comes from the layout
// attribute app:month_view (the class name, e.g. "com.melrarel.cloudhome.customs.CustomMonthView";
// declare <attr name="month_view" format="string"/>); without it, plain day numbers are drawn.
// Tapping a day in range selects it (onCalendarSelect with isClick true; out of range:
// onCalendarOutOfRange); moving to another month reports onMonthChange and selects a day of it
// (onCalendarSelect with isClick false).
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private final MonthView monthView;
    private final List<Calendar> monthDays = new ArrayList<>();
    private Map<String, Calendar> schemeDates = Collections.emptyMap();
    private Calendar today;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private int minKey = 19000101;
    private int maxKey = 20991231;
    private OnCalendarSelectListener onCalendarSelectListener;
    private OnMonthChangeListener onMonthChangeListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String monthViewClass = null;
        // This stub reads only the raw month_view attribute by name. The library reads its styled
        // attributes, which also set colours, sizes and modes, and this stub applies none of them.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                monthViewClass = attrs.getAttributeValue(i);
            }
        }
        monthView = createMonthView(context, monthViewClass);
        monthView.mCalendarView = this;
        // Only the month grid is added. This stub has no bar of weekday names, which the library
        // shows above the month by default.
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        today = day(java.util.Calendar.getInstance());
        selected = today;
        show(today.getYear(), today.getMonth());
    }

    private static MonthView createMonthView(Context context, String className) {
        if (className == null) {
            return new MonthView.Plain(context);
        }
        try {
            return (MonthView) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + className, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        onMonthChangeListener = listener;
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = minYear * 10000 + minMonth * 100 + minDay;
        maxKey = maxYear * 10000 + maxMonth * 100 + maxDay;
        monthView.invalidate();
    }

    /** Marks the days whose Calendar.toString() is a key of the map. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates = schemeDates;
        monthView.invalidate();
    }

    /** Takes a new "today" after the date has changed. */
    public void updateCurrentDate() {
        today = day(java.util.Calendar.getInstance());
        show(shownYear, shownMonth);
    }

    public void scrollToCurrent() {
        scrollToCalendar(today.getYear(), today.getMonth(), today.getDay(), false);
    }

    /**
     * The smoothScroll argument is ignored here and in scrollToNext and scrollToCalendar, so the
     * month changes at once; the library animates the change when the argument is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        moveToMonth(year, month, daysIn(year, month));
    }

    public void scrollToNext(boolean smoothScroll) {
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        moveToMonth(year, month, 1);
    }

    /** Shows the month of the given day and selects it; a day out of range is ignored. */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        Calendar target = day(year, month, day);
        if (!isInRange(target)) {
            return;
        }
        boolean monthChanged = year != shownYear || month != shownMonth;
        select(target, false);
        if (monthChanged) {
            show(year, month);
            if (onMonthChangeListener != null) {
                onMonthChangeListener.onMonthChange(year, month);
            }
        }
    }

    /** Moves to year/month if any of it lies in range, selecting its day nearest to edgeDay. */
    private void moveToMonth(int year, int month, int edgeDay) {
        int first = year * 10000 + month * 100 + 1;
        int last = year * 10000 + month * 100 + daysIn(year, month);
        if (last < minKey || first > maxKey) {
            return;
        }
        int key = Math.max(minKey, Math.min(maxKey, year * 10000 + month * 100 + edgeDay));
        scrollToCalendar(key / 10000, key / 100 % 100, key % 100, true);
    }

    Calendar getSelectedCalendar() {
        return selected;
    }

    List<Calendar> getMonthDays() {
        return monthDays;
    }

    boolean isInRange(Calendar calendar) {
        return calendar.key() >= minKey && calendar.key() <= maxKey;
    }

    boolean hasScheme(Calendar calendar) {
        return schemeDates.containsKey(calendar.toString());
    }

    void onDayTapped(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (onCalendarSelectListener != null) {
                onCalendarSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (calendar.getYear() != shownYear || calendar.getMonth() != shownMonth) {
            show(calendar.getYear(), calendar.getMonth());
            if (onMonthChangeListener != null) {
                onMonthChangeListener.onMonthChange(calendar.getYear(), calendar.getMonth());
            }
        }
        select(calendar, true);
    }

    private void select(Calendar calendar, boolean isClick) {
        selected = calendar;
        monthView.invalidate();
        if (onCalendarSelectListener != null) {
            onCalendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    /** Fills the six weeks (Sunday first) around year/month. */
    private void show(int year, int month) {
        shownYear = year;
        shownMonth = month;
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(year, month - 1, 1);
        cursor.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - cursor.get(java.util.Calendar.DAY_OF_WEEK));
        monthDays.clear();
        for (int i = 0; i < MonthView.ROWS * 7; i++) {
            Calendar day = day(cursor);
            day.currentMonth = day.getYear() == year && day.getMonth() == month;
            monthDays.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        monthView.invalidate();
    }

    private Calendar day(java.util.Calendar source) {
        return day(source.get(java.util.Calendar.YEAR), source.get(java.util.Calendar.MONTH) + 1,
                source.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private Calendar day(int year, int month, int dayOfMonth) {
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        day.setDay(dayOfMonth);
        day.currentDay = today != null && day.equals(today);
        return day;
    }

    private static int daysIn(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }
}
