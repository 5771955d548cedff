/*
 * Both calls block the calling thread inside the SDK until it answers, for up to TIMEOUT unless
 * sendCmd is given another timeout.
 */
package com.dordato.ipclibrary.sdk;

import com.dordato.ipclibrary.common.Logs;
import com.ivyio.sdk.IvyIoSdkJni;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends JSON commands (by command code) and CGI queries through a device handle.
 */
public class CmdHelper {
    /**
     * Thirty seconds expressed in milliseconds.
     */
    private static final int TIMEOUT = 30 * 1000;

    public static SDKResponse sendCmd(int handle, int cmd, String json) {
        return sendCmd(handle, cmd, json, TIMEOUT);
    }

    public static SDKResponse sendCmd(int handle, int cmd, String json, int timeout) {
        SDKResponse response = new SDKResponse();
        StringBuilder out = new StringBuilder();
        response.result = IvyIoSdkJni.sendCommand(handle, cmd, json, out, timeout);
        Logs.d("sendCmd handle=" + handle + ",cmd=" + cmd + ",result=" + response.result);
        // The reply is parsed only on result 0 with a non-empty body. A body that is not JSON is
        // logged and leaves json null while result stays 0, so callers must check json as well as
        // result.
        if (response.result == 0 && out.length() > 0) {
            try {
                response.json = new JSONObject(out.toString());
            } catch (JSONException e) {
                Logs.e("sendCmd cmd=" + cmd + " reply is not JSON: " + out);
            }
        }
        return response;
    }

    public static String doCGI(int handle, String query) throws Exception {
        StringBuilder out = new StringBuilder();
        int result = IvyIoSdkJni.doCGI(handle, query, out, TIMEOUT);
        // Unlike sendCmd, a non-zero result throws here, and the reply text is returned unparsed.
        if (result != 0) {
            throw new Exception("CGI failed, result=" + result);
        }
        return out.toString();
    }
}
