package com.dordato.ipclibrary.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a record list: startNo is the offset asked for, curCnt the records on this page.
 */
public class PlaybackRecordList {
    public int curCnt;
    public int totalCount;
    public int startNo;
    public List<PlaybackRecordInfo> recordList = new ArrayList<>();
}
