package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * /version. buildVersion is "versionName versionCode", e.g. "2.3.1 45"; forceUpdate 1 hides the
 * dialog's cancel button.
 */
public class UpdateVersionEntity implements Serializable {

    private String buildVersion;
    private String description;
    private Integer forceUpdate;

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getDescription() {
        return description;
    }

    public Integer getForceUpdate() {
        return forceUpdate;
    }
}
