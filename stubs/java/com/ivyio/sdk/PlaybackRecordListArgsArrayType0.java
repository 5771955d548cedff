// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): holder of a record page (list[0]).
package com.ivyio.sdk;

public class PlaybackRecordListArgsArrayType0 {
    public PlaybackRecordListArgsType0[] list;
}
