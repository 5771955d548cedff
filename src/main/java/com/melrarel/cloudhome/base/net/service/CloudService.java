/*
 * Declares, for Retrofit, the account, push, device, firmware, cloud playback and device sharing
 * HTTP calls the app makes, one method per endpoint. Each method returns an RxJava Observable
 * that, once subscribed, performs the request and emits the parsed response body. POST methods
 * marked @FormUrlEncoded send their Map as form fields, while GET methods append the Map as query
 * parameters after any fixed service= parameter already in the path. Most responses arrive wrapped
 * in BaseEntity, sometimes with a typed payload; firmware, record and download calls use their own
 * top-level response types instead.
 */
package com.melrarel.cloudhome.base.net.service;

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

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CloudService {


    //登录
    @POST("/gateway?service=oauth.authorize")
    @FormUrlEncoded
    Observable<BaseEntity<LoginEntity>> login(@FieldMap Map<String, String> params);

    //注销登录
    @POST("gateway?service=oauth.invalid_access_token")
    @FormUrlEncoded
    Observable<BaseEntity> loginOutAccount(@FieldMap Map<String, String> params);

    //注册获取验证码
    @POST("user/sms")
    @FormUrlEncoded
    Observable<BaseEntity> getCode(@FieldMap Map<String, String> params);

    //用户名是否存在
    @GET("user/is_username_exists")
    Observable<BaseEntity<VerificationAccountEntity>> verificationAccount(@QueryMap Map<String, String> params);

    //注册
    @POST("user/regist_v2")
    @FormUrlEncoded
    Observable<BaseEntity> registerAccount(@FieldMap Map<String, String> params);

    //重置密码获取验证码
    @POST("user/gen_resetpwd_code")
    @FormUrlEncoded
    Observable<BaseEntity> getVerificationCode(@FieldMap Map<String, String> params);

    //重置密码验证码是否有效
    @GET("user/is_resetpwd_code_valid")
    Observable<BaseEntity<ValidCodeEntity>> codeValid(@QueryMap Map<String, String> params);

    //重置密码
    @POST("user/resetpwd")
    @FormUrlEncoded
    Observable<BaseEntity> resetPassword(@FieldMap Map<String, String> params);

    //手机号重置密码
    @POST("user/reset_pwd_by_sms")
    @FormUrlEncoded
    Observable<BaseEntity> resetPhonePassword(@FieldMap Map<String, String> params);



    //注销登录
    @GET("/jpush_logout")
    Observable<BaseEntity> loginOutJpush(@QueryMap Map<String, String> params);

    //发送推送 id映射
    @GET("/jpush_login")
    Observable<BaseEntity> loginJpush(@QueryMap Map<String, String> params);
    //修改推送消息状态
    @GET("/cloudHome/read")
    Observable<BaseEntity> modifyAppMessage(@QueryMap Map<String, String> params);

    //修改用户信息
    @POST("gateway?service=user.modify_user_info")
    @FormUrlEncoded
    Observable<BaseEntity<UserInfo>> updateUserInfo(@FieldMap Map<String, String> params);

    //修改密码
    @POST("gateway?service=user.modify_password")
    @FormUrlEncoded
    Observable<BaseEntity> modifyAppPassword(@FieldMap Map<String, String> params);

    //注销账号
    @POST("gateway?service=user.delete_account_delay")
    @FormUrlEncoded
    Observable<BaseEntity> deleteAccount(@FieldMap Map<String, String> params);
    //设备静音
    @POST("/push/open")
    @FormUrlEncoded
    Observable<BaseEntity> openDevicePush(@FieldMap Map<String, String> params);
    //查看系统消息
    @GET("/system_message/get_system_message")
    Observable<BaseEntity<List<SystemMsgEntity>>> querySystemMsg(@QueryMap Map<String, String> params);


    //关闭静音
    @POST("/push/close")
    @FormUrlEncoded
    Observable<BaseEntity> closeDevicePush(@FieldMap Map<String, String> params);

    //查询设备静音状态
    @GET("/push/subscribe_status")
    Observable<BaseEntity<List<PushTagEntity>>> queryDevicePushTag(@QueryMap Map<String, String> params);


    //添加OEM设备 - 添加nvr

    @POST("gateway?service=user_nvr.add")
    @FormUrlEncoded
    Observable<BaseEntity> addNvrDevice(@FieldMap Map<String, String> params);


    //添加OEM设备 - 更新nvr
    @POST("gateway?service=user_nvr.update")
    @FormUrlEncoded
    Observable<BaseEntity> updateNvrUpdate(@FieldMap Map<String, String> params);

    //根据nvrid 和 key 删除OEM设备
    @POST("gateway?service=user_nvr.del")
    @FormUrlEncoded
    Observable<BaseEntity> delOemNvrById(@FieldMap Map<String, String> params);

    //添加OEM设备 - 添加camera

    @POST("gateway?service=user_ipc_setting_v2_0.add")
    @FormUrlEncoded
    Observable<BaseEntity> addOemDevice(@FieldMap Map<String, String> params);

    //添加OEM设备 - 更新camera

    @POST("gateway?service=user_ipc_setting_v2_0.updateOemDevice")
    @FormUrlEncoded
    Observable<BaseEntity> updateOemDevice(@FieldMap Map<String, String> params);

    //根据cameramac 和 key 删除OEM设备

    @POST("gateway?service=user_ipc_setting_v2_0.delOemDeviceByMac")
    @FormUrlEncoded
    Observable<BaseEntity> delOemDeviceByMac(@FieldMap Map<String, String> params);


    //查询家庭用户注册设备 user_ipc_setting_v2_0
    @GET("gateway?service=user_ipc_setting_v2_0.getOemDeviceByUser")
    Observable<BaseEntity<List<DeviceEntity>>> getOemDeviceByUser(@QueryMap Map<String, String> params);

    //查询单个设备
    @GET("gateway?service=user_ipc_setting_v2_0.getOemDeviceByUserAndMac")
    Observable<BaseEntity<DeviceEntity>> queryDeviceByMac(@QueryMap Map<String, String> params);


    //查询服务器信息
    @GET("gateway?service=center.getServerInfo")
    Observable<BaseEntity<ServerEntity>> queryServerInfo(@QueryMap Map<String, String> params);

    //查询用户信息
    @GET("gateway?service=user.get_user_info")
    Observable<BaseEntity<UserInfo>> queryUserMsg(@QueryMap Map<String, String> params);

    /**
     * Asks the host-root /version path for update data with the given query parameters; because of
     * the leading slash this call ignores any path segment in the base URL, as do the /jpush,
     * /push, /cloudHome, /push-msg and /share-device calls. The payload is an UpdateVersionEntity
     * inside BaseEntity. The two register-country queries below take no parameters at all: one
     * uses the user/ path and the other the gateway service, and both yield a list of
     * RegistContryEntity.
     */
    @GET("/version")
    Observable<BaseEntity<UpdateVersionEntity>> appUpdate(@QueryMap Map<String, String> params);

    //设备升级
    @GET("gateway?service=firmware.latest")
    Observable<HardUpBaseEntity> queryFirmVersion(@QueryMap Map<String, String> params);

    //nvr固件升级
    @GET("gateway?service=firmware.nvr-upgrade")
    Observable<NvrFirmUpBaseEntity> queryNvrFirmVersion(@QueryMap Map<String, String> params);

    //查询注册地
    @GET("user/get_regist_country")
    Observable<BaseEntity<List<RegistContryEntity>>> queryAccountCountry();
    //查询注册地
    @GET("gateway?service=user.get_regist_country")
    Observable<BaseEntity<List<RegistContryEntity>>> queryRegistContry();



    //查询视云回放时间
    @GET("stream?service=record.query")
    Observable<CloudTimeEntity> queryCloudTimeData(@QueryMap Map<String, String> params);

    //查询视云回放IVIDEO
    @GET("stream?service=record.play")
    Observable<CloudIvideoPlayEntity> queryCloudUrlData(@QueryMap Map<String, String> params);

    //获取ivideo数据token
    @GET("gateway?service=center.getSign")
    Observable<CloudPlayTokenBaseEntity> queryCloudToken(@QueryMap Map<String, String> params);

    //查询视云录像日期
    @GET("/stream?service=record.date.query")
    Observable<BaseEntity> queryVideoRecord(@QueryMap Map<String, String> params);

    //查询视云有录像日期
    @GET("stream?service=record.date.query")
    Observable<BaseDateList<ArrayList<String>>> queryDateVideoData(@QueryMap Map<String, String> params);

    //获取云回放下载地址
    @GET("stream?service=record.download")
    Observable<CloudDownBaseEntity> queryDownlodaUrl(@QueryMap Map<String, String> params);

    //查询设备未激活的云服务
    @GET("gateway?service=permission.query_user_not_active")
    Observable<BaseEntity<List<NoActivateServiceEntity>>> queryNoActivateService(@QueryMap Map<String, String> params);

    //激活视云服务
    @GET("gateway?service=fcmall.get_current_service")
    Observable<BaseEntity<ActivateCloudEntity>> activateCloudService(@QueryMap Map<String, String> params);

    //权限激活通知
    @POST("gateway?service=permission.active")
    @FormUrlEncoded
    Observable<BaseEntity> permissionActive(@FieldMap Map<String, String> params);

    /**
     * Calls the gateway service permission.query_user_ipcs_valid with the given query parameters
     * and expects the payload as an ArrayList of UnSubscribeEntity inside BaseEntity. Like the
     * other gateway and stream paths without a leading slash, it resolves relative to the base
     * URL. The record.date.query service is declared twice above: queryVideoRecord uses a
     * host-root path and leaves the payload untyped in BaseEntity, while queryDateVideoData uses a
     * relative path and parses a BaseDateList of date strings, so the two only hit the same URL
     * when the base URL has no path.
     */
    @GET("gateway?service=permission.query_user_ipcs_valid")
    Observable<BaseEntity<ArrayList<UnSubscribeEntity>>> checkService(@QueryMap Map<String, String> params);


    //请求报警数据
    @GET("/push-msg/queryDevicesLatest")
    Observable<BaseEntity<AlaramResultEntity>> queryAlarm(@QueryMap Map<String, String> params);

    //查询用户消息
    @GET("/cloudHome/getMsg")
    Observable<BaseEntity<AppMessageEntity>> queryAppMessage(@QueryMap Map<String, String> params);
    //查询用户app接入地址
    @GET("gateway?service=push.getRichMediaServerDomain")
    Observable<BaseEntity> getRichMediaServerDomain(@QueryMap Map<String, String> params);

    //查询共享用户的摄像头权限
    @GET("/share-device/getSharedDevicePermission")
    Observable<BaseEntity<SharedPermissionEntity>> getSharedDevicePermission(@QueryMap Map<String, String> params);

    //查询分享给其他用户摄像头的信息
    @GET("/share-device/getSharedCamerInfo")
    Observable<BaseEntity<CamreaShareInfoEntity>> getSharedCamerInfo(@QueryMap Map<String, String> params);

    //添加分享用户
    @POST("/share-device/add-shareuser")
    @FormUrlEncoded
    Observable<BaseEntity> shareUser(@FieldMap Map<String, String> params);

    //取消分享用户
    @POST("/share-device/delete-shareuser")
    @FormUrlEncoded
    Observable<BaseEntity> cancleShareUser(@FieldMap Map<String, String> params);

    //取消分享摄像头
    @POST("/share-device/delete-sharedCamera")
    @FormUrlEncoded
    Observable<BaseEntity> cancleShareCamera(@FieldMap Map<String, String> params);


}
