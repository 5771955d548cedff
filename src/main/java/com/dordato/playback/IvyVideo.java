/*
 * Immutable record span with start and end seconds and a type; TimeLineView draws it and
 * convertToIvyVideo returns these same instances from its list.
 */
package com.dordato.playback;

/**
 * 一段云录像，时间为秒级时间戳。不重写 equals：列表按实例查找。
 */
public class IvyVideo {
    private final long startTime;
    private final long endTime;
    private final EVideoType videoType;

    public IvyVideo(long startTime, long endTime, EVideoType videoType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.videoType = videoType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public EVideoType getVideoType() {
        return videoType;
    }
}
