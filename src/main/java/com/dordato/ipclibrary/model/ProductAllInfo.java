/*
 * Plain holder with no constructor. The int flags start at 0, the boolean abilities at false, and
 * both arrays at null until filled, so code reading reserve or reserveFlag must check for null
 * first.
 */
package com.dordato.ipclibrary.model;

/**
 * The ability of an NVR (22029 val0..val8).
 */
public class ProductAllInfo {
    public int[] reserve;
    public int[] reserveFlag;
    public int isEnableFoscamCloudPush;
    public int isEnableAudioDetect;
    public int isEnableTemperatureDetect;
    public int isEnableHumidityDetect;
    public int isEnablePIRDetect;
    public int isEnableLedOnOff;
    public int isEnableNightLight;
    public int isEnableIpcTipVoice;
    public int isEnableChangeVoice;
    public int sdFlag;
    public int outdoorFlag;
    public int ptFlag;
    public int zoomFlag;
    public int rs485Flag;
    public int ioAlarmFlag;
    public int onvifFlag;
    public int p2pFlag;
    public int wpsFlag;
    public int audioFlag;
    public int talkFlag;
    public boolean bDuplexVoice;
    public boolean bNetworkAdapter;
    public boolean bStreamMode;
    public boolean bMotionArea;
    public boolean bOneKeyCall;
    public boolean bNightVisionSchedule;
    public int model;
}
