/*
 * Declares, for Retrofit, the calls to a single VMS2Service.cgi endpoint, where each method
 * selects its command through the fixed Cmd query parameter in the path. The POST methods send a
 * request object as the body, turned into JSON by the configured converter, and each method
 * returns an RxJava Observable emitting the command's typed response.
 */
package com.melrarel.cloudhome.base.net.service;

import com.melrarel.cloudhome.base.net.request.EpidemicListReq;
import com.melrarel.cloudhome.entity.AppQueryIPCListByNearPosReq;
import com.melrarel.cloudhome.entity.CatalogMessage;
import com.melrarel.cloudhome.entity.EpidemicListEntity;
import com.melrarel.cloudhome.entity.EpidemicPosListEntity;
import com.melrarel.cloudhome.entity.ImageUrlRspEntity;
import com.melrarel.cloudhome.entity.QuertCatalogDateReq;
import com.melrarel.cloudhome.entity.VmsLiveEntity;
import com.melrarel.cloudhome.entity.VmsLiveReq;
import com.melrarel.cloudhome.entity.setting.ImageUrlReq;
import com.melrarel.cloudhome.vms.BaseSource;
import com.melrarel.cloudhome.vms.LoginEntity_Vms;
import com.melrarel.cloudhome.vms.LoginType;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface VmsService {


    //登录
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=UserLogin")
    Observable<LoginEntity_Vms> login(@Body LoginType s);

    //设备状态变更
    @GET("VMS2Service.cgi?Cmd=DeviceQueryListStateChange")
    @Headers("Content-Type: application/json")
    Observable<BaseSource> deviceQueryListStateChange(@QueryMap HashMap<String, String> params);

    //获取摄像头通道地址
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=DeviceGetStreamAddress")
    Observable<VmsLiveEntity>  DeviceGetStreamAddress(@Body VmsLiveReq vmsreq);

    //设备快照
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=DeviceGetPicAddress")
    Observable<ImageUrlRspEntity>  DeviceGetPicAddress(@Body ImageUrlReq imageReq);

    //获取播放日历列表
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=AppGetCatalogData")
    Observable<CatalogMessage>   AppGetCatalogData(@Body QuertCatalogDateReq   quertCatalog);

    /**
     * Sends EpidemicListReq as the body: with new EpidemicListReq(0, 20) the startIndex and
     * totalNum fields carry 0 and 20, and the reply is parsed into EpidemicListEntity.
     */
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=DeviceQueryIPCList")
    Observable<EpidemicListEntity>  queryEpidemicList(@Body EpidemicListReq epidemicListReq);

    /**
     * Follows the same pattern for AppQueryIPCListByNearPos: the request object's fields form the
     * JSON body, and the reply is parsed into EpidemicPosListEntity.
     */
    @Headers("Content-Type: application/json")
    @POST("VMS2Service.cgi?Cmd=AppQueryIPCListByNearPos")
    Observable<EpidemicPosListEntity>  appQueryIPCListByNearPos(@Body AppQueryIPCListByNearPosReq epidemicPosListReq);


}
