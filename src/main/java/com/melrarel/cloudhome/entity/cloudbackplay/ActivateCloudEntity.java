package com.melrarel.cloudhome.entity.cloudbackplay;

import java.io.Serializable;

/**
 * fcmall.get_current_service: the device's cloud service; status 3 is an active service.
 */
public class ActivateCloudEntity implements Serializable {

    private int status;

    public int getStatus() {
        return status;
    }
}
