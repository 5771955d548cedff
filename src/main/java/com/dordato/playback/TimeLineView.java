/*
 * Turns record.query JSON into IvyVideo spans, groups them by type, and draws one day around a
 * centre time in epoch seconds. analyseCloudTimeLineData filters and parses, analyseRecodeList
 * groups in first-seen type order, and setTimeLineData stores the groups for drawing and a flat
 * copy for lookups. Playback moves the centre through minToMiddle then updateTimeLine, a
 * one-finger drag moves it through onTouchEvent clamped to the day, and convertToIvyVideo jumps to
 * another day. scaleMode sets seconds per tick for both drawing and dragging; pinches step it one
 * level at a time, calculateDuration sets it directly.
 */
package com.dordato.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一天的时间轴：中线指向当前时间（getValue，秒级时间戳），拖动滚动，双指缩放切换刻度，
 * 按类型着色画出有录像的时段（颜色在 ITimeLineListener.onSetCloudVideoColor 中经 setCloudVideoColor 设置）。
 */
public class TimeLineView extends View {
    private static final String TAG = "TimeLineView";
    private static final int DAY = 24 * 60 * 60;
    /** 各刻度模式下一小格的秒数：0 = 1 小时，1 = 10 分钟，2 = 10 秒，3（最大）= 2 秒 */
    private static final int[] SECONDS_PER_TICK = {3600, 600, 10, 2};
    /**
     * Ticks between labelled ticks per mode: mode 0 labels every 4 hours, mode 1 every hour (600 s
     * × 6), mode 2 every minute, mode 3 every 10 s.
     */
    private static final int[] TICKS_PER_LABEL = {4, 6, 6, 5};
    private static final int MAX_SCALE_MODE = SECONDS_PER_TICK.length - 1;

    /**
     * Starts at 10-minute ticks.
     */
    private int scaleMode = 1;
    /**
     * Epoch second where the shown day begins; it bounds dragging and the ticks drawn.
     */
    private long dayStart;
    /**
     * Centre-line time in epoch seconds, returned by getValue.
     */
    private long value;
    /**
     * Base that updateTimeLine adds playback seconds to.
     */
    private long playStart;
    /**
     * Fraction of a second left over from drag moves, carried so slow drags still add up; at mode
     * 3 and density 1 (0.2 s per px) five 1 px moves make one second.
     */
    private double pendingSeconds;
    /**
     * NaN means no usable previous x, so the next move only records its position.
     */
    private float lastX = Float.NaN;
    private boolean dragging;
    /**
     * Pinch growth since the last mode step.
     */
    private float scaleFactor = 1f;
    /**
     * Pixels per tick, 10 dp.
     */
    private final float tickSpace;

    private Map<EVideoType, List<IvyVideo>> cloudVideoMap;
    /**
     * Flat copy of the spans, searched by convertToIvyVideo.
     */
    private final List<IvyVideo> videoList = new ArrayList<>();
    private ITimeLineListener timeLineListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint videoPaint = new Paint();
    private final Paint middlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        tickSpace = 10 * density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        videoPaint.setColor(0xFF4D9BFF);
        middlePaint.setColor(Color.RED);
        middlePaint.setStrokeWidth(2 * density);
        Calendar now = Calendar.getInstance();
        value = now.getTimeInMillis() / 1000;
        // Calendar.MONTH is zero-based, the form dateToUTC receives here and in convertToIvyVideo
        // (date.month - 1).
        dayStart = DateAndTimeUtils.dateToUTC(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaleFactor = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor *= detector.getScaleFactor();
                // A pinch must grow past 1.5× or shrink below 0.67× since the last step to change
                // one level; resetting to 1 lets a long pinch step several levels.
                if (scaleFactor > 1.5f && scaleMode < MAX_SCALE_MODE) {
                    scaleMode++;
                    scaleFactor = 1f;
                    invalidate();
                } else if (scaleFactor < 0.67f && scaleMode > 0) {
                    scaleMode--;
                    scaleFactor = 1f;
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setTimeLineListener(ITimeLineListener listener) {
        this.timeLineListener = listener;
    }

    public void setCloudVideoColor(int colorRes) {
        // colorRes is a color resource id, not a color value.
        videoPaint.setColor(getResources().getColor(colorRes));
    }

    /**
     * 解析 record.query 的应答（CloudTimeEntity 经 Gson 转回的 JSON），形如
     * <pre>
     * {"errorCode": "", "failureDetails": "",
     *  "recordList": [{"recordSt": 1700000000, "recordEt": 1700000060, "recordType": 1}, ...]}
     * </pre>
     * recordSt / recordEt：一段录像的起止，秒级时间戳（数字或数字串），recordSt 原样用作 record.play 的参数；
     * recordType：EVideoType 的序号（0 LIVE，1 MOTION，2 SOUND，3 TEMPERATURE，4 HUMIDITY，5 IO，6 HUMAN，
     * 7 FACE，8 DoorBellLeave），其他值按 LIVE。
     * 按服务器顺序（从早到晚）返回与 [dayStart, dayStart + 1 天) 有交集的录像。
     */
    public List<IvyVideo> analyseCloudTimeLineData(String json, long dayStart) {
        List<IvyVideo> list = new ArrayList<>();
        EVideoType[] types = EVideoType.values();
        try {
            // A missing recordList gives null, which the loop condition turns into an empty
            // result.
            JSONArray records = new JSONObject(json).optJSONArray("recordList");
            for (int i = 0; records != null && i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // optLong accepts a number or numeric string and yields 0 when absent or
                // unparsable.
                long st = record.optLong("recordSt");
                long et = record.optLong("recordEt");
                // Keeps spans that overlap the day even partly, unclipped: with dayStart 1000 a
                // span 900..1100 stays; spans whose end is not after their start are dropped.
                if (et <= dayStart || st >= dayStart + DAY || et <= st) continue;
                int type = record.optInt("recordType");
                list.add(new IvyVideo(st, et, type >= 0 && type < types.length ? types[type] : EVideoType.LIVE));
            }
        } catch (JSONException e) {
            Log.e(TAG, "analyseCloudTimeLineData: " + e.getMessage());
        }
        return list;
    }

    /**
     * 按类型分组，绘制时每类设置一次颜色
     */
    public Map<EVideoType, List<IvyVideo>> analyseRecodeList(List<IvyVideo> list) {
        // LinkedHashMap keeps first-seen type order, which is the order onDraw paints, so later
        // types cover earlier ones where they overlap.
        Map<EVideoType, List<IvyVideo>> map = new LinkedHashMap<>();
        for (IvyVideo video : list) {
            List<IvyVideo> group = map.get(video.getVideoType());
            if (group == null) {
                group = new ArrayList<>();
                map.put(video.getVideoType(), group);
            }
            group.add(video);
        }
        return map;
    }

    /**
     * 列表复制保存（调用方之后会倒序原列表），元素仍是同一批实例
     */
    public void setTimeLineData(Map<EVideoType, List<IvyVideo>> map, List<IvyVideo> list) {
        cloudVideoMap = map;
        videoList.clear();
        videoList.addAll(list);
        invalidate();
    }

    /**
     * 传 null 清空当天的录像
     */
    public void setCloudVideoMap(Map<EVideoType, List<IvyVideo>> map) {
        cloudVideoMap = map;
        // A non-null map replaces only the drawn groups; videoList stays as it was for
        // convertToIvyVideo.
        if (map == null) videoList.clear();
        invalidate();
    }

    /**
     * 把时间轴移到 date 这一天的 time（不在当天时取同一时刻），返回包含该时刻的录像，
     * 没有则返回其后最早的一段，再没有返回 null。返回的是 setTimeLineData 所给列表中的实例。
     */
    public IvyVideo convertToIvyVideo(long time, CustomDateCalendar date) {
        // dateToUTC takes a zero-based month while date.month is one-based.
        long start = DateAndTimeUtils.dateToUTC(date.year, date.month - 1, date.day);
        if (time < start || time >= start + DAY) {
            // Keeps the time of day measured from the old dayStart; the double modulo keeps the
            // offset in 0..DAY-1 when time is earlier, so dayStart - 60 becomes start + 86340.
            time = start + ((time - dayStart) % DAY + DAY) % DAY;
        }
        dayStart = start;
        value = time;
        invalidate();
        IvyVideo next = null;
        // First containing span in list order wins, with the end exclusive; otherwise the span
        // with the earliest later start is kept.
        for (IvyVideo video : videoList) {
            if (video.getStartTime() <= time && time < video.getEndTime()) return video;
            if (video.getStartTime() > time && (next == null || video.getStartTime() < next.getStartTime())) {
                next = video;
            }
        }
        return next;
    }

    public long getValue() {
        return value;
    }

    /**
     * 开始播放：time 移到中线，之后的 updateTimeLine 从这里计时
     */
    public void minToMiddle(long time) {
        playStart = time;
        value = time;
        invalidate();
    }

    /**
     * 播放进度（毫秒）推动时间轴，拖动中不动
     */
    public void updateTimeLine(int position, int duration) {
        // dragging is set from touch down to up or cancel, so playback cannot pull the line from
        // under the finger.
        if (dragging) return;
        if (duration > 0 && position > duration) position = duration;
        // Integer division drops partial seconds: position 2500 ms gives playStart + 2.
        value = playStart + position / 1000;
        invalidate();
    }

    public boolean isMaxScaleMode() {
        return scaleMode == MAX_SCALE_MODE;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    /**
     * 选最细的刻度，使从中线起的半个宽度能放下这段录像
     */
    public void calculateDuration(long startTime, long endTime) {
        float halfWidth = getWidth() / 2f;
        int mode = 0;
        // Steps to a finer mode while the span still fits in half the width at that mode; a 60 s
        // span on 1080 px at density 3 (tickSpace 30) needs 3 px at mode 1, 180 px at mode 2 and
        // 900 px at mode 3, above 540, so mode 2.
        while (mode < MAX_SCALE_MODE && (endTime - startTime) * tickSpace / SECONDS_PER_TICK[mode + 1] <= halfWidth) {
            mode++;
        }
        scaleMode = mode;
        invalidate();
    }

    public void updatePosition(long time) {
        value = time;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches and drags share one stream.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Blocks updateTimeLine until the finger lifts.
                dragging = true;
                lastX = event.getX();
                pendingSeconds = 0;
                if (timeLineListener != null) timeLineListener.onTimeScrollStart();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger going down or up makes the next move only re-read x, so the pointer
                // change does not jump the line.
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && !Float.isNaN(lastX)) {
                    // Moving right goes back in time: seconds = -dx / tickSpace × seconds per
                    // tick.
                    pendingSeconds -= (event.getX() - lastX) / tickSpace * SECONDS_PER_TICK[scaleMode];
                    // The cast truncates toward zero, so whole seconds apply and the signed
                    // remainder stays pending.
                    long whole = (long) pendingSeconds;
                    pendingSeconds -= whole;
                    value = Math.max(dayStart, Math.min(dayStart + DAY - 1, value + whole));
                    if (timeLineListener != null) timeLineListener.onTimeScrollMove(value);
                    invalidate();
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel also reports an end, with the last value.
                dragging = false;
                if (timeLineListener != null) timeLineListener.onTimeScrollEnd(value);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float middle = getWidth() / 2f;
        int tick = SECONDS_PER_TICK[scaleMode];
        float secondsPerPixel = tick / tickSpace;
        // Visible window: half the width in seconds on each side of value.
        long left = value - (long) (middle * secondsPerPixel);
        long right = value + (long) (middle * secondsPerPixel);
        if (cloudVideoMap != null) {
            for (Map.Entry<EVideoType, List<IvyVideo>> entry : cloudVideoMap.entrySet()) {
                // The listener sets videoPaint before each type's spans; without one every span
                // uses the last color set.
                if (timeLineListener != null) timeLineListener.onSetCloudVideoColor(entry.getKey());
                for (IvyVideo video : entry.getValue()) {
                    // Only spans wholly outside the window are skipped; partly visible ones are
                    // drawn with coordinates past the edges.
                    if (video.getEndTime() < left || video.getStartTime() > right) continue;
                    // x = middle + seconds offset / secondsPerPixel; at mode 1 and density 1 (60 s
                    // per px) a span starting 600 s after value begins 10 px right of centre.
                    canvas.drawRect(middle + (video.getStartTime() - value) / secondsPerPixel, height * 0.5f,
                            middle + (video.getEndTime() - value) / secondsPerPixel, height, videoPaint);
                }
            }
        }
        // Rounds left down to the tick grid counted from dayStart, the double modulo covering left
        // before dayStart; at mode 1 dayStart + 1000 gives dayStart + 600.
        long first = left - ((left - dayStart) % tick + tick) % tick;
        // Ticks are drawn only within the day, including the closing midnight.
        for (long t = Math.max(first, dayStart); t <= right && t <= dayStart + DAY; t += tick) {
            float x = middle + (t - value) / secondsPerPixel;
            // A tick is labelled when its index from day start is a multiple of the mode's
            // TICKS_PER_LABEL.
            boolean label = ((t - dayStart) / tick) % TICKS_PER_LABEL[scaleMode] == 0;
            canvas.drawLine(x, 0, x, height * (label ? 0.25f : 0.12f), linePaint);
            if (label) {
                canvas.drawText(DateAndTimeUtils.getDateString(scaleMode >= 2 ? "HH:mm:ss" : "HH:mm", t * 1000),
                        x, height * 0.42f, textPaint);
            }
        }
        // Drawn last so the centre line lies over spans and ticks.
        canvas.drawLine(middle, 0, middle, height, middlePaint);
    }
}
