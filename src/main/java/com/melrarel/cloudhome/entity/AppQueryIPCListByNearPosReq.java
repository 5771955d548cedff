/*
 * Request object holding two coordinates converted to strings, plus a range always set to
 * "20000.0".
 */
package com.melrarel.cloudhome.entity;

public class AppQueryIPCListByNearPosReq {

    public AppQueryIPCListByNearPosReq( double posx,double posy) {
        this.posX=posx+"";
        this.posY=posy+"";
        this.range="20000.0";
    }

    public String posX;
    public String posY;
    public String range;
}
