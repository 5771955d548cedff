package com.dordato.playback;

/**
 * 云录像类型。服务器 record.query 的 recordType 即本枚举的序号（0 = LIVE，1 = MOTION …）。
 */
public enum EVideoType {
    LIVE, MOTION, SOUND, TEMPERATURE, HUMIDITY, IO, HUMAN, FACE, DoorBellLeave
}
