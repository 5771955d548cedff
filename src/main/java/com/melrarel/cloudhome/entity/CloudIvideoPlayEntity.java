package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * record.play: the recording's play address; errorCode empty or "200" is success.
 */
public class CloudIvideoPlayEntity implements Serializable {

    private String errorCode;
    private String secureUrl;

    public String getErrorCode() {
        return errorCode;
    }

    public String getSecureUrl() {
        return secureUrl;
    }
}
