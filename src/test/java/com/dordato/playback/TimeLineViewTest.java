/*
 * Tests TimeLineView's parsing of cloud record JSON for one day and its lookup of a time among the
 * parsed spans. parseDay builds four records around the day's start in seconds and parses them
 * against that day. The first test checks which records are kept and their types; the second loads
 * the result with setTimeLineData and then looks times up.
 */
package com.dordato.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeLineViewTest {
    private final long day = DateAndTimeUtils.dateToUTC(2024, 0, 5);
    private final TimeLineView timeLine = new TimeLineView(RuntimeEnvironment.getApplication());

    private List<IvyVideo> parseDay() {
        // One record starts 60 s before the day, one gives its times as strings, one has type 99
        // and one starts a full day later; only the first three come back, type 1 as MOTION and
        // type 99 as LIVE.
        String json = "{\"errorCode\":\"\",\"recordList\":["
                + "{\"recordSt\":" + (day - 60) + ",\"recordEt\":" + (day + 60) + ",\"recordType\":0},"
                + "{\"recordSt\":\"" + (day + 3600) + "\",\"recordEt\":\"" + (day + 3660) + "\",\"recordType\":1},"
                + "{\"recordSt\":" + (day + 7200) + ",\"recordEt\":" + (day + 7230) + ",\"recordType\":99},"
                + "{\"recordSt\":" + (day + 86400) + ",\"recordEt\":" + (day + 86460) + ",\"recordType\":2}]}";
        return timeLine.analyseCloudTimeLineData(json, day);
    }

    @Test
    public void parsesTheRecordsOfTheDay() {
        List<IvyVideo> list = parseDay();
        assertEquals(3, list.size());
        assertEquals(day - 60, list.get(0).getStartTime());
        assertEquals(day + 3660, list.get(1).getEndTime());
        assertEquals(EVideoType.MOTION, list.get(1).getVideoType());
        assertEquals(EVideoType.LIVE, list.get(2).getVideoType());
    }

    @Test
    public void mapsATimeToTheSpanHoldingItOrTheNextOne() {
        List<IvyVideo> list = parseDay();
        timeLine.setTimeLineData(timeLine.analyseRecodeList(list), list);
        // Clearing the list after loading means the lookups below pass only from data the view
        // holds itself.
        list.clear();
        CustomDateCalendar date = CalendarUtils.setChoseDayIsOutDate("2024-01-05");
        // day + 3630 lies in the span from day + 3600 to day + 3660, and the same object must come
        // back for that time three days later.
        IvyVideo holding = timeLine.convertToIvyVideo(day + 3630, date);
        assertSame(holding, timeLine.convertToIvyVideo(day + 3630 + 86400 * 3, date));
        assertEquals(day + 3630, timeLine.getValue());
        assertEquals(day + 3600, holding.getStartTime());
        // day + 5000 falls between spans, so the next one, starting at day + 7200, is returned;
        // day + 8000 is past the last span's end at day + 7230, so null.
        assertEquals(day + 7200, timeLine.convertToIvyVideo(day + 5000, date).getStartTime());
        assertNull(timeLine.convertToIvyVideo(day + 8000, date));
    }
}
