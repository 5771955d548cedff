/*
 * Serializable wrapper holding an errorCode string, a CloudPlayTokenEntity payload in data, and a
 * subsign string, with plain accessors. errorCode is kept as text, so callers must compare it as a
 * string.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

public class CloudPlayTokenBaseEntity implements Serializable {

    private String errorCode;
    private CloudPlayTokenEntity data;
    private String subsign;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public CloudPlayTokenEntity getData() {
        return data;
    }

    public void setData(CloudPlayTokenEntity data) {
        this.data = data;
    }

    public String getSubsign() {
        return subsign;
    }

    public void setSubsign(String subsign) {
        this.subsign = subsign;
    }
}
