/*
 * Plain holder of a device's identity and hardware details, with no logic of its own; the trailing
 * comments pair most fields with a DEV_ key, while platType and sensorType carry none.
 */
package com.dordato.ipclibrary.model;

public class DevInfo {

    public String productName;      //DEV_PRODUCTNAME
    public String serialNo;         //DEV_SerialNo
    public String mac;              //DEV_MAC
    public String firmwareVersion;  //DEV_FIRMWARE_VER
    public String hardwareVersion;  //DEV_HARDWARE_VER
    public int platType;
    public int sensorType;
    public String uid;              //DEV_UID
    public int oemCode;             //DEV_OEM_CODE
    public int devType;             //DEV_TYPE
    public String devName;          //DEV_NAME
    public int channels;            //DEV_CHANNEL
    public int language;            //DEV_FACTORY_LANG
    public int wifiType;            //DEV_WIFI_TYPE
}
