package com.dordato.ipclibrary.model;

/**
 * Storage settings of an NVR, as setDiskIntelligentInfo sends them.
 */
public class GetStorageConfigModel {
    public int diskRewrite;
    public int previewTime;
    public int smartMode;
}
