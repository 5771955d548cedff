package com.dordato.ipclibrary.model;

/**
 * A picture on the device, as downloadPictureFile asks for it.
 */
public class PictureDetail {
    public int format;
    public int time;
    public int type;
    public int weight;
    public int direction;
}
