package com.dordato.ipclibrary.model;

/**
 * The PTZ preset points of a camera, by name.
 */
public class ResetPointList {
    public String[] pointName = new String[0];
    public int pointCnt;
}
