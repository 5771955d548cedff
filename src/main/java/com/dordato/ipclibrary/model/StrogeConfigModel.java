package com.dordato.ipclibrary.model;

/**
 * Storage settings of an NVR.
 */
public class StrogeConfigModel {
    public int diskRewrite;
    public int previewTime;
    public int smartMode;
}
