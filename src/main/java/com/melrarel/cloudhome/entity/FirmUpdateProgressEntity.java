package com.melrarel.cloudhome.entity;

/**
 * The device's upgrade progress event (42019) as JSON: errno, state and progress in percent.
 */
public class FirmUpdateProgressEntity {

    private int errno;
    private int state;
    private int progress;

    public int getErrno() {
        return errno;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }
}
