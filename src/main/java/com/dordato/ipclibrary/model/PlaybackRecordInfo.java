package com.dordato.ipclibrary.model;

/**
 * A record of a playback list: PlaybackRecordListInfoArgsType0 (time range) or
 * PlaybackRecordListInfoArgsType1 (record path).
 */
public interface PlaybackRecordInfo {
}
