// Stand-in for AMap's AMapLocationClientOption (see AMapLocationClient): the stand-in reads the
// update interval; the other settings tune AMap's own lookup and are kept for the callers only.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationPurpose { Sport }

    public enum AMapLocationMode { Battery_Saving }

    private long interval = 2000;

    public AMapLocationClientOption setLocationPurpose(AMapLocationPurpose purpose) {
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
