package com.melrarel.cloudhome.entity.cloudbackplay;

import java.io.Serializable;

/**
 * firmware.nvr-upgrade: errorCode empty is success; firmware is null when there is no newer one.
 */
public class NvrFirmUpBaseEntity implements Serializable {

    private String errorCode;
    private FirmwareDTO firmware;

    public String getErrorCode() {
        return errorCode;
    }

    public FirmwareDTO getFirmware() {
        return firmware;
    }

    public static class FirmwareDTO implements Serializable {
        private String downloadUri;
        private String version;

        public String getDownloadUri() {
            return downloadUri;
        }

        public String getVersion() {
            return version;
        }
    }
}
