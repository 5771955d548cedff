/*
 * Carries one recording's download address; secureUrl has no setter and is only read here.
 */
package com.melrarel.cloudhome.entity;

import java.io.Serializable;

/**
 * record.download: the recording's download address.
 */
public class CloudDownBaseEntity implements Serializable {

    private String secureUrl;

    public String getSecureUrl() {
        return secureUrl;
    }
}
