/*
 * Request holder with public fields for a start index, a count and a catalog id, all set by the
 * constructor.
 */
package com.melrarel.cloudhome.entity;

public class QuertCatalogDateReq {
    public int startIndex;
    public int totalNum;
    public String catalogId;
    public QuertCatalogDateReq(int startIndex,int totalNum,String catalogId){
        this.startIndex = startIndex;
        this.totalNum = totalNum;
        this.catalogId = catalogId;
    }
}
