package com.melrarel.cloudhome.entity;

import com.melrarel.cloudhome.vms.BaseSource;

/**
 * VMS DeviceGetPicAddress: the address of the camera's current picture.
 */
public class ImageUrlRspEntity extends BaseSource {

    private AddressDTO address;

    public AddressDTO getAddress() {
        return address;
    }

    public static class AddressDTO {
        private String picUrl;

        public String getPicUrl() {
            return picUrl;
        }
    }
}
