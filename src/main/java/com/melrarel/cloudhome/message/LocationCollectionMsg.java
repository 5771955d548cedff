/*
 * Carries a photo name and a request code as public fields set by the constructor; the class is
 * serializable.
 */
package com.melrarel.cloudhome.message;

import java.io.Serializable;

public class LocationCollectionMsg implements Serializable {
    public LocationCollectionMsg(String photoName,int req){
        this.photoName = photoName;
        this.req = req;
    }
    public String photoName;
    public int req;
}
