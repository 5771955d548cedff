/*
 * Holds app-wide constants and shared mutable state: preference or extra key names, file suffixes,
 * storage path fragments, and integer request codes for activity results. The token fields and the
 * flags are plain mutable statics, so any code can read or overwrite them and every reader sees
 * the last write.
 */
package com.melrarel.cloudhome.base.base.contants;

import android.os.Environment;

public class Constant {
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";

    public static final String JPG = ".jpg";
    public static final String GIF = ".gif";
    public static final String HASAGREETAG = "has_agree";

    /**
     * Only token starts as an empty string; ACCESSTOKEN, REFRESHTOKEN, VMS_ACCESSTOKEN and OPENID
     * stay null until assigned, so reading them before login needs a null check.
     */
    public static String token = "";//企业访问的token
    public static String ACCESSTOKEN;//用户的accessToken
    public static String REFRESHTOKEN;//用户的refreshToken
    public static String VMS_ACCESSTOKEN;//vms的accessToken
    public static String OPENID;
    //存储卡路径
    public static final String VIDEO_PARENT_DOWN_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/DCIM/Camera/";
    //APP存储路径
    public static String VIDEO_PARENT_PATH = "/Videos/";
    /**
     * Each app path fragment starts and ends with a slash, so root + fragment + file name gives
     * exactly one separator at each join.
     */
    public static String IMAGE_PARENT_PATH = "/Images/";
    public static String IMAGE_COVER_PARENT_PATH = "/CoverImages/";
    //OLD PATH
    public static String OLD_PATH = "/CloudHome/";
    public static String IMAGE_ALARM_PATH = "/AlarmCapture/";
    public static String COLLECTION_IMAGE_PARENT_PATH = "/CollectionImages/";
    public static String LOG_PATH = "/Crash/";
    public static String IVYAPP_LOG_PATH = "/IvyApp/";
    public static String IVYSDK_LOG_PATH = "/IvySdk/";
    public static String APK_PATH = "/Apk/";
    public static String DEVICE_ID = "";
    public static String VIDEO_RECORD_LIST = "";
    /**
     * These request codes must stay distinct when handled by one result callback; the groups
     * 21–27, 50, 79–84 and 100–108 currently do not overlap, and every value fits the 16-bit limit
     * Android places on request codes.
     */
    public static final int SETTING_CAMERA_NAME = 100;   //设置摄像头名称requestCode
    public static String OPEN_NOTIFICATION = "open_notification";
    public static boolean ISBACKGROUND = false;

    public static final int ALARM_PLAN_REQUEST = 101; //布防计划设置RequestCode
    public static final int ALARM__PLAN_ADD_REQUEST = 102;   //布防计划添加RequestCode
    public static final int ALARM__PLAN_REPEAT = 103;   //布防计划重复星期周期RequestCode
    public static final int FRIM_UPDATE_REQUEST = 104;       //固件升级RequestCode
    public static final int CHOICE_CHANNEL_REQUEST = 105;   //多通道选择RequestCode
    public static final int CHANNEL_SENSITIVITY_REQUEST = 106;      //通道灵敏度设置RequestCode
    public static final int CHANNEL_PLAN_REQUEST = 107;             //通道布防RequestCode
    public static final int CHANNEL_AREA_REQUEST = 108;          //通道布防区域RequestCode


    public static final int MOVE_SETTING_REQUEST = 21;
    public static final int MOVE_SENSE_REQUEST = 22;
    public static final int MOVE_INTERVAL_REQUEST = 23;
    public static final int MOVE_PLAN_REQUEST = 24;
    public static final int MOVE_AREA_REQUEST = 25;
    public static final int MOVE_SENSE_PLAN_ADD_REQUEST = 26;
    public static final int MOVE_SENSE_PLAN_REPEAT = 27;


    public static final int VOICE_SENSE_SETTING_REQUEST = 79;
    public static final int VOICE_SENSE_REQUEST = 80;
    public static final int VOICE_SENSE_PLAN_REQUEST = 81;
    public static final int VOICE_SENSE_PLAN_ADD_REQUEST = 82;
    public static final int VOICE_SENSE_PLAN_REPEAT = 83;
    public static final int SD_CARD_BACK_PLAY = 84;

    public static final int OPERATOR_SETTING = 50;   //操作员设置RequestCode

    /**
     * The two id keys are different strings, so a remote and a local message id can sit in one
     * key-value map without overwriting each other.
     */
    public static final String ALARM_MESSAGE_ID = "msgId";
    public static final String LOCAL_ALARM_MESSAGE_ID = "local_msgId";

}
