package com.melrarel.cloudhome.entity;

import com.dordato.ipclibrary.model.DiscoveryDev;

import java.io.Serializable;

/**
 * A device found on the LAN, with what the add flows learn about it: the login to use and
 * whether the account has it already (onLine: bound).
 */
public class DiscoverStatueDev extends DiscoveryDev implements Serializable {

    public String userName;
    private String password;
    private boolean onLine;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }
}
