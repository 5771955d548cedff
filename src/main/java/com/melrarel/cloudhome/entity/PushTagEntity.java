/*
 * Read-only pair of a device MAC and whether push notifications are subscribed for it, exposed
 * only through getters.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * A device's push subscription (/push/subscribe_status).
 */
public class PushTagEntity implements Serializable {

    private String ipcMac;
    private boolean subscribed;

    public String getIpcMac() {
        return ipcMac;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
