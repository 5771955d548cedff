/*
 * Holds the start index and count sent as the JSON body of VmsService.queryEpidemicList.
 */
package com.melrarel.cloudhome.base.net.request;

public class EpidemicListReq {


    public EpidemicListReq(int startIndex, int totalNum) {
        this.startIndex = startIndex;
        this.totalNum = totalNum;
    }

    public int startIndex;
    public int totalNum;

}
