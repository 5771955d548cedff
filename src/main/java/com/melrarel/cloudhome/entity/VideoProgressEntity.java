/*
 * Immutable value object: both times are set once in the constructor and only read afterwards, so
 * one instance describes a single moment of playback.
 */
package com.melrarel.cloudhome.entity;

/**
 * A playing video's duration and position, in milliseconds.
 */
public class VideoProgressEntity {

    private final float total;
    private final float current;

    public VideoProgressEntity(float total, float current) {
        this.total = total;
        this.current = current;
    }

    public float getTotal() {
        return total;
    }

    public float getCurrent() {
        return current;
    }
}
