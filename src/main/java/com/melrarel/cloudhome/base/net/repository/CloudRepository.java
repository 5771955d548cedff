/*
 * Exposes CloudService's account, device, push, cloud-playback, sharing and update endpoints as
 * RxJava Observables, all reached through one lazily created shared instance. Each method hands
 * its parameter map unchanged to the CloudService method of the same name, which it gets from
 * getService(). It then passes the resulting Observable through one helper inherited from
 * BaseRepository. Results typed as BaseEntity always go through checkNet, while other entity and
 * list types go through sepaCheckNet, noDeal or, for the playback date list, checkDateList. The
 * class holds no state of its own besides the singleton reference, so its calls carry no required
 * order among themselves.
 */
package com.melrarel.cloudhome.base.net.repository;

import com.melrarel.cloudhome.base.net.service.CloudService;
import com.melrarel.cloudhome.entity.AlaramResultEntity;
import com.melrarel.cloudhome.entity.AppMessageEntity;
import com.melrarel.cloudhome.entity.CamreaShareInfoEntity;
import com.melrarel.cloudhome.entity.CloudDownBaseEntity;
import com.melrarel.cloudhome.entity.CloudIvideoPlayEntity;
import com.melrarel.cloudhome.entity.CloudPlayTokenBaseEntity;
import com.melrarel.cloudhome.entity.CloudTimeEntity;
import com.melrarel.cloudhome.entity.PushTagEntity;
import com.melrarel.cloudhome.entity.SharedPermissionEntity;
import com.melrarel.cloudhome.entity.SystemMsgEntity;
import com.melrarel.cloudhome.entity.UnSubscribeEntity;
import com.melrarel.cloudhome.entity.UpdateVersionEntity;
import com.melrarel.cloudhome.entity.UserInfo;
import com.melrarel.cloudhome.entity.VerificationAccountEntity;
import com.melrarel.cloudhome.entity.base.BaseDateList;
import com.melrarel.cloudhome.entity.base.BaseEntity;
import com.melrarel.cloudhome.entity.cloudbackplay.ActivateCloudEntity;
import com.melrarel.cloudhome.entity.cloudbackplay.HardUpBaseEntity;
import com.melrarel.cloudhome.entity.cloudbackplay.NoActivateServiceEntity;
import com.melrarel.cloudhome.entity.cloudbackplay.NvrFirmUpBaseEntity;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;
import com.melrarel.cloudhome.entity.greendao.ServerEntity;
import com.melrarel.cloudhome.entity.login.LoginEntity;
import com.melrarel.cloudhome.entity.login.RegistContryEntity;
import com.melrarel.cloudhome.entity.login.ValidCodeEntity;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudRepository extends BaseRepository<CloudService> {
    /**
     * The shared instance. It stays null until the first getIns call creates it, and nothing here
     * ever resets it.
     */
    private static CloudRepository sInstance;
    @Override
    public Class<CloudService> bindService() {
        // The service class handed to BaseRepository, matching the CloudService type argument on
        // the class declaration.
        return CloudService.class;
    }
    /**
     * Returns the shared repository, creating it on the first call.
     */
    public static CloudRepository getIns(){
        if(sInstance==null){
            // The unlocked check above skips the lock once the instance exists. The second check
            // under the class lock stops a thread that was waiting here from creating another
            // instance after a racing thread has already made one.
            synchronized (CloudRepository.class){
                if (sInstance==null){
                    sInstance=new CloudRepository();
                }
            }
        }
        return sInstance;
    }
    //验证码
    public Observable<BaseEntity> getCode(Map<String,String> map){
        // The result is typed as plain BaseEntity, so checkNet is the helper applied, the same as
        // for every other BaseEntity result in this class.
        return checkNet(getService().getCode(map));
    }
    /**
     * Unlike getCode, login yields a LoginEntity rather than a BaseEntity wrapper and goes through
     * sepaCheckNet. That is the helper used here for each non-BaseEntity result apart from the
     * noDeal and checkDateList cases.
     */
    public Observable<LoginEntity> login(Map<String,String> map){
        return sepaCheckNet(getService().login(map));
    }

    /**
     * Takes no parameters: the registration country list is requested without any map.
     */
    public Observable<List<RegistContryEntity>> queryRegistContry(){
        return sepaCheckNet(getService().queryRegistContry());
    }
    /* 修改注册邮箱账号密码，验证码，权限验证等
    * */
    public Observable<BaseEntity> getVerificationCode(Map<String,String> map){
        return checkNet(getService().getVerificationCode(map));
    }
    /**
     * The only BaseEntity here with a type argument. It still goes through checkNet like the
     * untyped BaseEntity results, and the account data rides inside the wrapper.
     */
    public Observable<BaseEntity<VerificationAccountEntity>> verificationAccount(Map<String,String> map){
        return checkNet(getService().verificationAccount(map));
    }
    public Observable<BaseEntity> registerAccount(Map<String,String> map){
        return checkNet(getService().registerAccount(map));
    }
    public Observable<List<RegistContryEntity>> queryAccountCountry(){
        return sepaCheckNet(getService().queryAccountCountry());
    }
    public Observable<ValidCodeEntity>  codeValid(Map<String,String> map){
        return sepaCheckNet(getService().codeValid(map));
    }
    public Observable<BaseEntity>  resetPassword(Map<String,String> map){
        return checkNet(getService().resetPassword(map));
    }

    public Observable<BaseEntity>  resetPhonePassword(Map<String,String> map){
        return checkNet(getService().resetPhonePassword(map));
    }
    /*设备相关
    * */
    public Observable<BaseEntity>  addOemDevice(Map<String,String> map){
        return checkNet(getService().addOemDevice(map));
    }
    public Observable<BaseEntity>  addNvrDevice(Map<String,String> map){
        return checkNet(getService().addNvrDevice(map));
    }
    public Observable<BaseEntity>  delOemDeviceByMac(Map<String,String> map){
        return checkNet(getService().delOemDeviceByMac(map));
    }
    public Observable<BaseEntity>  delOemNvrById(Map<String,String> map){
        return checkNet(getService().delOemNvrById(map));
    }
    public Observable<BaseEntity>  updateOemDevice(Map<String,String> map){
        return checkNet(getService().updateOemDevice(map));
    }
    public Observable<BaseEntity>  updateNvrUpdate(Map<String,String> map){
        return checkNet(getService().updateNvrUpdate(map));
    }
    /**
     * Delivered as a List of the greendao DeviceEntity, the same type that queryDeviceByMac
     * returns for a single device.
     */
    public Observable<List<DeviceEntity>>  getOemDeviceByUser(Map<String,String> map){
        return sepaCheckNet(getService().getOemDeviceByUser(map));
    }
    public Observable<DeviceEntity>  queryDeviceByMac(Map<String,String> map){
        return sepaCheckNet(getService().queryDeviceByMac(map));
    }
    public Observable<ServerEntity>  queryServerInfo(Map<String,String> map){
        return sepaCheckNet(getService().queryServerInfo(map));
    }
    public Observable<BaseEntity>  queryVideoRecord(Map<String,String> map){
        return checkNet(getService().queryVideoRecord(map));
    }
    public Observable<BaseEntity>  loginJpush(Map<String,String> map){
        return checkNet(getService().loginJpush(map));
    }
    public Observable<BaseEntity>  loginOutJpush(Map<String,String> map){
        return checkNet(getService().loginOutJpush(map));
    }

    /* 用户相关
    * */
    public Observable<UserInfo>  queryUserMsg(Map<String,String> map){
        return sepaCheckNet(getService().queryUserMsg(map));
    }
    public Observable<BaseEntity>  updateUserInfo(Map<String,String> map){
        return checkNet(getService().updateUserInfo(map));
    }
    public Observable<BaseEntity>  modifyAppPassword(Map<String,String> map){
        return checkNet(getService().modifyAppPassword(map));
    }
    public Observable<BaseEntity>  loginOutAccount(Map<String,String> map){
        return checkNet(getService().loginOutAccount(map));
    }
    /*核查订阅相关
    * */
    public Observable<ArrayList<UnSubscribeEntity>>  checkService(Map<String,String> map){
        return sepaCheckNet(getService().checkService(map));
    }
    public  Observable<BaseEntity>  deleteAccount(Map<String,String> map){
        return checkNet(getService().deleteAccount(map));
    }

/*
 *  固件版本更新
 */
    public Observable<HardUpBaseEntity>  queryFirmVersion(Map<String,String> map){
        // One of six calls routed through noDeal rather than checkNet or sepaCheckNet. The others
        // are the NVR firmware query, the cloud time and play-URL queries, the play token and the
        // download URL. Each one's entity type, such as HardUpBaseEntity here, is handed straight
        // to that helper.
        return noDeal(getService().queryFirmVersion(map));
    }
    public Observable<NvrFirmUpBaseEntity>  queryNvrFirmVersion(Map<String,String> map){
        return noDeal(getService().queryNvrFirmVersion(map));
    }

    /*
     *  激活云服务
     */
    public Observable<ActivateCloudEntity> activateCloudService(Map<String,String> map){
        // Returns an ActivateCloudEntity through sepaCheckNet. By contrast, permissionActive
        // further down is also an activation call, but its result is a plain BaseEntity checked by
        // checkNet.
        return sepaCheckNet(getService().activateCloudService(map));
    }
    /*获取推送信息
    * */
    public Observable<List<PushTagEntity>>  queryDevicePushTag(Map<String,String> map){
        return sepaCheckNet(getService().queryDevicePushTag(map));
    }
     /*关闭设备推送消息
     * */
    public Observable<BaseEntity>  closeDevicePush(Map<String,String> map){
        return checkNet(getService().closeDevicePush(map));
    }
     /*打开设备推送消息
     * */
    public Observable<BaseEntity>  openDevicePush(Map<String,String> map){
        return checkNet(getService().openDevicePush(map));
    }
      /*查询报警信息
    * */
    public Observable<AlaramResultEntity>  queryAlarm(Map<String,String> map){
        return sepaCheckNet(getService().queryAlarm(map));
    }
    /*查询云回放日期数据
   * */
    public Observable<BaseDateList<ArrayList<String>>>  queryDateVideoData(Map<String,String> map){
        // The single use of checkDateList. It matches the BaseDateList wrapper, whose payload here
        // is an ArrayList of date strings.
        return checkDateList(getService().queryDateVideoData(map));
    }
    /*查询云回放时间集合数据
   * */
    public Observable<CloudTimeEntity> queryCloudTimeData(Map<String,String> map){
        return noDeal(getService().queryCloudTimeData(map));
    }
    /*查询云回放播放地址
  * */
    public Observable<CloudIvideoPlayEntity> queryCloudUrlData(Map<String,String> map){
        return noDeal(getService().queryCloudUrlData(map));
    }
    /*查询未激活的云服务
 * */
    public Observable<List<NoActivateServiceEntity>> queryNoActivateService(Map<String,String> map){
        return sepaCheckNet(getService().queryNoActivateService(map));
    }

    /*激活云服务
   * */
    public Observable<BaseEntity> permissionActive(Map<String,String> map){
        return checkNet(getService().permissionActive(map));
    }

    public Observable<CloudPlayTokenBaseEntity> queryCloudToken(Map<String,String> map){
        // The cloud-playback token, delivered through noDeal like the cloud time and play-URL
        // queries above.
        return noDeal(getService().queryCloudToken(map));
    }
    public Observable<AppMessageEntity> queryAppMessage(Map<String,String> map){
        return sepaCheckNet(getService().queryAppMessage(map));
    }
    public Observable<BaseEntity> modifyAppMessage(Map<String,String> map){
        return checkNet(getService().modifyAppMessage(map));
    }
    public Observable<CloudDownBaseEntity> queryDownlodaUrl(Map<String,String> map){
        return noDeal(getService().queryDownlodaUrl(map));
    }
    public Observable<UpdateVersionEntity> appUpdate(Map<String,String> map){
        return sepaCheckNet(getService().appUpdate(map));
    }
    public Observable<List<SystemMsgEntity>> querySystemMsg(Map<String,String> map){
        return sepaCheckNet(getService().querySystemMsg(map));
    }
    /**
     * In the sharing calls that follow, the share and cancel actions return plain BaseEntity
     * through checkNet. The two lookups, getSharedCamerInfo and getSharedDevicePermission, return
     * typed entities through sepaCheckNet.
     */
    public Observable<BaseEntity> shareUser(Map<String,String> map){
        return checkNet(getService().shareUser(map));
    }
    public Observable<CamreaShareInfoEntity>  getSharedCamerInfo(Map<String,String> map){
        return sepaCheckNet(getService().getSharedCamerInfo(map));
    }
    public Observable<BaseEntity>  cancleShareUser(Map<String,String> map){
        return checkNet(getService().cancleShareUser(map));
    }
    public Observable<BaseEntity>  cancleShareCamera(Map<String,String> map){
        return checkNet(getService().cancleShareCamera(map));
    }
    public Observable<SharedPermissionEntity>  getSharedDevicePermission(Map<String,String> map){
        return sepaCheckNet(getService().getSharedDevicePermission(map));
    }
    public Observable<BaseEntity>  getRichMediaServerDomain(Map<String,String> map){
        // Returns a raw BaseEntity through checkNet, unlike the typed lookups above, so the caller
        // receives no entity type specific to a domain.
        return checkNet(getService().getRichMediaServerDomain(map));
    }
}
