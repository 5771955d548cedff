package com.melrarel.cloudhome.entity;

import com.google.gson.JsonElement;

/**
 * record.query: errorCode (empty is success, "50102" no recording) and data, the day's records.
 * The screen turns this back into JSON for TimeLineView, so data keeps the records exactly as
 * the server sent them.
 */
public class CloudTimeEntity {

    private String errorCode;
    private JsonElement data;

    public String getErrorCode() {
        return errorCode;
    }
}
