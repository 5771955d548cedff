/*
 * Live-stream answer that adds, on top of the BaseSource fields, a nested address object whose url
 * is the stream to open.
 */
package com.melrarel.cloudhome.entity;

import com.melrarel.cloudhome.vms.BaseSource;

/**
 * VMS DeviceGetStreamAddress: the live stream's address.
 */
public class VmsLiveEntity extends BaseSource {

    private AddressDTO address;

    public AddressDTO getAddress() {
        return address;
    }

    public static class AddressDTO {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
