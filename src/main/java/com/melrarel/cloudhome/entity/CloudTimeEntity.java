package com.melrarel.cloudhome.entity;

import com.google.gson.JsonElement;

/**
 * record.query: errorCode (empty is success, "50102" no recording) and recordList, the day's
 * records. The screen turns this back into JSON for TimeLineView.analyseCloudTimeLineData, so
 * recordList keeps the records exactly as the server sent them.
 */
public class CloudTimeEntity {

    private String errorCode;
    private JsonElement recordList;

    public String getErrorCode() {
        return errorCode;
    }
}
