package com.dordato.ipclibrary.sdk;

import org.json.JSONObject;

/**
 * Reply to a device command: result 0 is success; json is the reply body, null when there is none.
 */
public class SDKResponse {
    public int result;
    public JSONObject json;
}
