/*
 * Wraps VmsService calls as RxJava Observables behind a lazily created shared instance, building
 * each request object from the method's arguments. Only login uses the service from
 * getServiceVms(); every other call goes through getLoginServiceVms(). Results pass through
 * checkNet2, except deviceQueryListStateChange, the one call routed through noDeal.
 */
package com.melrarel.cloudhome.base.net.repository;

import com.melrarel.cloudhome.base.net.request.EpidemicListReq;
import com.melrarel.cloudhome.base.net.service.VmsService;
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

public class VmsRepository  extends BaseRepository<VmsService> {
    private static VmsRepository sInstance;
    @Override
    public Class<VmsService> bindService() {
        return VmsService.class;
    }
    /**
     * Same lazy creation as CloudRepository: the second null check under the class lock keeps a
     * thread that waited for the lock from creating a second instance.
     */
    public static VmsRepository getIns(){
        if(sInstance==null){
            synchronized (VmsRepository.class){
                if (sInstance==null){
                    sInstance=new VmsRepository();
                }
            }
        }
        return sInstance;
    }
    public Observable<LoginEntity_Vms> login(){
        // A fresh LoginType is built on every call, so the request carries nothing supplied by the
        // caller.
        return checkNet2(getServiceVms().login(new LoginType()));
    }

    public Observable<EpidemicListEntity> queryEpidemicList(int start,int total){
        // start and total go straight into EpidemicListReq, with no range check here.
        return checkNet2(getLoginServiceVms().queryEpidemicList(new EpidemicListReq(start,total)));
    }
    public Observable<ImageUrlRspEntity> DeviceGetPicAddress(String deviceId,int protocol,int channel){
        return checkNet2(getLoginServiceVms().DeviceGetPicAddress(new ImageUrlReq(deviceId,protocol,channel)));
    }
    public Observable<BaseSource> deviceQueryListStateChange(HashMap map){
        // Takes a raw HashMap passed through unchanged. Unlike its neighbours, it goes through
        // noDeal and yields a BaseSource.
        return noDeal(getLoginServiceVms().deviceQueryListStateChange(map));
    }
    public Observable<VmsLiveEntity> DeviceGetStreamAddress(VmsLiveReq reqData){
        return checkNet2(getLoginServiceVms().DeviceGetStreamAddress(reqData));
    }
    public Observable<EpidemicPosListEntity> appQueryIPCListByNearPos(AppQueryIPCListByNearPosReq reqData){
        return checkNet2(getLoginServiceVms().appQueryIPCListByNearPos(reqData));
    }
    /*查询vms录像
    * */
    public Observable<CatalogMessage>  AppGetCatalogData(QuertCatalogDateReq reqData){
        return checkNet2(getLoginServiceVms().AppGetCatalogData(reqData));
    }



}
