/*
 * Plain holder whose fields all start at 0 until a caller sets them.
 */
package com.dordato.ipclibrary.model;

/**
 * On-screen display flags (0/1) and position.
 */
public class OSDSetting {
    public int isEnableTimeStamp;
    public int isEnableDevName;
    public int isEnableTempAndHumid;
    public int isEnableOSDMask;
    public int dispPos;
}
