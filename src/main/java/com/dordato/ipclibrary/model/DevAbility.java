/*
 * Holds a camera's feature flags as public booleans and decodes most of them from the three raw
 * words in abilityArray. A caller stores the words in abilityArray and then calls
 * getAbilityProperty. For each positive word, that method turns it into a bit string and copies
 * chosen bits into the flags; until then every flag is false. model, appVer, enableSmartHome and
 * enableOMLPedestrianDetect are not touched by the decoding and keep whatever is assigned
 * directly. toString dumps every field, including the raw words, for logging.
 */
package com.dordato.ipclibrary.model;

import java.util.Arrays;

public class DevAbility {

    /**
     * Not read or written by getAbilityProperty; only printed by toString.
     */
    public int model;
    /** 是否支持插入SD卡 **/
    public boolean sdFlag;
    /** 是否为户外设备 **/
    public boolean outdoorFlag;
    /** 是否支持ptz **/
    public boolean isEnablePTZ;
    /** 是否支持zoom **/
    public boolean zoomFlag;
    /** 是否支持rs485 **/
    public boolean rs485Flag;
    /** 是否支持ioalarm **/
    public boolean ioAlarmFlag;
    /** 是否支持onvif **/
    public boolean onvifFlag;
    /** 是否支持p2p **/
    public boolean p2pFlag;
    /** 是否支持wps **/
    public boolean wpsFlag;
    /** 是否支持音频 **/
    public boolean audioFlag;
    /** 是否支持双向对讲 **/
    public boolean talkFlag;
    /** 是否支持双向语音  **/
    public boolean bDuplexVoice;
    /** 是否有网络适配器 **/
    public boolean bNetworkAdapter;
    /** 是否有流模式 **/
    public boolean bStreamMode;
    /** 是否支持移动侦测区域设置 **/
    public boolean bMotionArea;
    /** 是否支持一键呼叫 **/
    public boolean bOneKeyCall;
    /** 是否支持夜视时间段设置 **/
    public boolean bNightVisionSchedule;
    /** app版本号 **/
    public String appVer;

    /** 是否支持音频检测功能 **/
    public boolean isEnableAudioDetect;
    /** 是否支持温度检测功能 **/
    public boolean isEnableTemperatureDetect;
    /** 是否支持湿度检测功能 **/
    public boolean isEnableHumidityDetect;
    /** 是否支持pir功能 **/
    public boolean isEnablePIRDetect;
    /** 是否支持led灯关闭 **/
    public boolean isEnableLedOnOff;
    /** 是否支持夜灯 **/
    public boolean isEnableNightLight;
    /** 是否支持IPC语音 **/
    public boolean isEnableIpcTipVoice;
    /** 是否支持update语音变换功能 **/
    public boolean isEnableChangeVoice;
    /** 是否支持wdr功能 **/
    public boolean isEnableWdr;
    /** 是否支持格式化SD卡 **/
    public boolean isEnableSDCardFormat;
    /** 是否支持从厂商变音语言选择 **/
    public boolean isEnableMinorLanguage;
    /** 是否支持Refocus是否自动复位**/
    public boolean isRefocus;
    /** 是否支持sd卡时间轴**/
    public boolean isEnableSDCardTimeLine;
    /** 是否支持音量设置功能 **/
    public boolean isEnableSpeakVolume;
    /** 能力集合数据 **/
    public long[] abilityArray = new long[3];
    /** 是否显示设备名称 **/
    public boolean isEnableSHowDeviceName;
    /** 是否显示设备时间 **/
    public boolean isEnableShowDeviceTime;
    /** 视频是否支持镜像、翻转 **/
    public boolean isEnableMirror;
    /**
     * Decoded from bit 29 of abilityArray[0], next to isEnableMirror at bit 28.
     */
    public boolean isEnableFlip;
    /** 是否支持人脸算法 */
    public boolean isEnableOMLFaceAlgorithm;
    /** 是否支持全双工数据透传 */
    public boolean isEnableSMFullDuplex;


    // 是否支持门铃
    public boolean isEnableRingBell;
    // 是否支持有人体感应和无人体感应模式
    public boolean isEnablelV1PIR;
    /**
     * Bit 4 of abilityArray[1]; isEnablelV1PIR above comes from bit 3 of the same word.
     */
    public boolean isEnablelV3PIR;
    // 是否支持白光灯
    public boolean isEnableWhiteLight;
    // 是否支持保存到Dropbox
    public boolean isEnableDropboxStorage;
    // 是否支持百度推送
    public boolean enableBaiduPush;
    // 是否支持Foscam推送
    public boolean enableFoscamPush;
    // 是否支持Foscam云存储
    public boolean enableFoscamStorage;
    // 是否支持富媒体推送
    public boolean enableFoscamRichPush;
    // 是否支持alexa
    public boolean enableAlexa;
    // 是否支持24小时存储
    public boolean enable24HStorage;
    // 是否支持‘录像时间’设置
    public boolean enableRecordTimeSet;
    // 是否支持预置点巡航
    public boolean enablePresetCruise;
    // 是否支持SmartHome
    public boolean enableSmartHome;
    // 是否支持户外设备检测
    public boolean enableOutSideDetect;
    /**
     * Bit 20 of abilityArray[1].
     */
    public boolean enableIVDetect;
    // aiwinn 人体检测
    public boolean enableHumanDetect_aiwinn;
    // sanko 人体检测
    public boolean enableHumanDetect_sanko;
    // 行人检测
    public boolean enableOMLPedestrianDetect;
    // 是否支持童谣
    public boolean enableBabyMusic;

     //将补光灯模式和HDR划归到属性
     public boolean isEnableNightIRCut;
     /**
      * Bit 30 of abilityArray[2].
      */
     public boolean isEnableDualLampSource;
     /**
      * Bit 4 of abilityArray[2].
      */
     public boolean isEnableHDR;

     /**
      * Bit 31 of abilityArray[1], the highest bit index any of the three words is read at.
      */
     public boolean isEnableTimingReboot;//定时重启功能
    // 是否支持切换H264/H265编码
     public boolean isEnableSwitchH264H265;
     /**
      * The flags from here to isEnableAlarmRecordingDuration come from abilityArray[2], except
      * isEnablePrivacyMask (bit 20 of abilityArray[0]) and isEnableCameraLensOcclusion (bit 1 of
      * abilityArray[1]).
      */
     public boolean isEnableSleepMode;
     public boolean isEnableSiren; //警笛功能
     public boolean isEnableHumanoidTracking;
     public boolean isEnablePrivacyMask;
     public boolean isEnableCameraLensOcclusion;//镜头遮挡
     public boolean isEnableAlertSensitivity_3;
     public boolean isEnableAlarmArea_2;
     public boolean isEnableCustomAlarmTone;
     public boolean isEnableAlarmRecordingDuration;//报警录像时间

    /** 白光灯控制**/
     public boolean isEnableWhiteLightSetting;
     /**
      * Bit 5 of abilityArray[2]; isEnableWhiteLightSetting above also uses bit 5, but of
      * abilityArray[1].
      */
     public boolean isEnableAutoFocus;

    /**
     * Bit 21 of abilityArray[0].
     */
    public boolean isEnableNewPictureType;


    /**
     * Decodes the three words independently. A word that is zero or negative is skipped, so the
     * flags it maps keep their previous values rather than being reset to false. For a positive
     * word every mapped flag is overwritten, and bit i, counted from the least significant bit, is
     * read as character i of the reversed binary string. A non-null abilityArray must hold at
     * least three elements, or the index reads throw ArrayIndexOutOfBoundsException; a null array
     * leaves every flag untouched.
     */
    public void getAbilityProperty(){
        if (abilityArray != null) {


            //获取第一位能力集合
            if (abilityArray[0] > 0) {

                // Long.toBinaryString puts the most significant bit first with no leading zeros,
                // so 5 becomes "101".
                StringBuilder abilityBinary = new StringBuilder(Long.toBinaryString(abilityArray[0]));
                // Padding only happens below 32 digits; a word of 2^31 or more already has at
                // least 32 digits, so charAt up to 31 stays in range either way.
                if (abilityBinary.length() < 32) {
                    // 如果二进制位数小于32位，则高位补 0 至33位,主要用于接收 ability 的所有位来判断属性
                    int binaryLength = abilityBinary.length();
                    // 32 - length + 1 zeros bring the string to 33 characters, one more than
                    // indexes 0 to 31 need; "101" gets 30 zeros.
                    int appendLength = 32 - binaryLength + 1;
                    for (int index = 0; index < appendLength; index++) {
                        // Padding digits are '0', so a small word such as 5 reports bits 3 to 31
                        // as unsupported instead of throwing StringIndexOutOfBoundsException.
                        abilityBinary.insert(0, "0");
                    }
                }

                // toCharArray gives a separate array that can be swapped in place, since String
                // itself is immutable.
                String binary2String = abilityBinary.toString();

                char [] binaryChar = binary2String.toCharArray();
                int binaryLength = binary2String.length();
                // Swapping index i with length - 1 - i for i below mid reverses the digits, so
                // index 0 becomes the least significant bit; with 33 characters mid is 16 and the
                // middle character stays put.
                int mid = binaryLength / 2;

                for (int index = 0;index < mid;index ++){
                    char temp = binaryChar[index];
                    binaryChar[index] = binaryChar[binaryLength - index - 1];
                    binaryChar[binaryLength - index - 1] = temp;
                }
                binary2String = String.valueOf(binaryChar);
                StringBuilder binaryString = new StringBuilder(binary2String);

                // Worked example: abilityArray[0] = 5 (binary 101) reverses to "1010...", so
                // sdFlag and isEnablePTZ become true and outdoorFlag and zoomFlag become false.
                this.sdFlag = binaryString.charAt(0) == '1';
                this.outdoorFlag = binaryString.charAt(1) == '1';
                this.isEnablePTZ = binaryString.charAt(2) == '1';
                this.zoomFlag = binaryString.charAt(3) == '1';
                this.rs485Flag = binaryString.charAt(4) == '1';
                this.ioAlarmFlag = binaryString.charAt(5) == '1';
                this.onvifFlag = binaryString.charAt(6) == '1';
                this.p2pFlag = binaryString.charAt(7) == '1';
                this.wpsFlag = binaryString.charAt(8) == '1';
                this.audioFlag = binaryString.charAt(9) == '1';
                this.talkFlag = binaryString.charAt(10) == '1';
                this.bDuplexVoice = binaryString.charAt(11) == '1';
                this.bNetworkAdapter = binaryString.charAt(12) == '1';
                this.bStreamMode = binaryString.charAt(13) == '1';
                this.bMotionArea = binaryString.charAt(14) == '1';
                this.bOneKeyCall = binaryString.charAt(15) == '1';
                this.bNightVisionSchedule = binaryString.charAt(16) == '1';

                // Bits 17, 19 and 22 of this word are not read.
                this.isEnableLedOnOff = binaryString.charAt(18) == '1';
                this.isEnablePrivacyMask = binaryString.charAt(20) == '1';
                this.isEnableNewPictureType = binaryString.charAt(21) == '1';
                this.isEnableWdr = binaryString.charAt(23) == '1';
                this.isEnableIpcTipVoice = binaryString.charAt(24) == '1';
                this.isEnableSHowDeviceName = binaryString.charAt(25) == '1';
                this.isEnableShowDeviceTime = binaryString.charAt(26) == '1';
                this.isEnableChangeVoice = binaryString.charAt(27) == '1';
                this.isEnableMirror = binaryString.charAt(28) == '1';//是否支持镜像
                this.isEnableFlip = binaryString.charAt(29) == '1';//是否支持翻转
                // 是否支持人脸算法
                this.isEnableOMLFaceAlgorithm = binaryString.charAt(30) == '1';
                // 全双工数据透传
                this.isEnableSMFullDuplex = binaryString.charAt(31) == '1';
            }

            // Decoded with the same padding and reversal as the first word; only the bit-to-flag
            // mapping differs.
            if(abilityArray[1] > 0){

                StringBuilder abilityBinary = new StringBuilder(Long.toBinaryString(abilityArray[1]));
                if (abilityBinary.length() < 32) {
                    // 如果二进制位数小于32位，则高位补 0 至33位,主要用于接收 ability 的所有位来判断属性
                    int binaryLength = abilityBinary.length();
                    int appendLength = 32 - binaryLength + 1;
                    for (int index = 0; index < appendLength; index++) {
                        abilityBinary.insert(0, "0");
                    }
                }

                String binary2String = abilityBinary.toString();

                char [] binaryChar = binary2String.toCharArray();
                int binaryLength = binary2String.length();
                int mid = binaryLength / 2;

                for (int index = 0;index < mid;index ++){
                    char temp = binaryChar[index];
                    binaryChar[index] = binaryChar[binaryLength - index - 1];
                    binaryChar[binaryLength - index - 1] = temp;
                }
                binary2String = String.valueOf(binaryChar);
                StringBuilder binaryString = new StringBuilder(binary2String);

                // Example: abilityArray[1] = 4 sets only bit 2, so isEnableRingBell becomes true
                // and every other flag in this block false. Bits 0, 23 to 26, 29 and 30 are not
                // read.
                this.isEnableRingBell = binaryString.charAt(2) == '1';
                this.isEnablelV1PIR = binaryString.charAt(3) == '1';
                this.isEnablelV3PIR = binaryString.charAt(4) == '1';
                this.isEnableWhiteLightSetting = binaryString.charAt(5) == '1';
                this.isEnableDropboxStorage = binaryString.charAt(6) == '1';
                this.enableBaiduPush = binaryString.charAt(7) == '1';
                this.enableFoscamPush = binaryString.charAt(8) == '1';
                this.enableFoscamStorage = binaryString.charAt(9) == '1';
                this.enableFoscamRichPush = binaryString.charAt(10) == '1';
                this.enableAlexa = binaryString.charAt(11) == '1';
                this.enable24HStorage = binaryString.charAt(12) == '1';
                this.enableRecordTimeSet = binaryString.charAt(13) == '1';
                this.enablePresetCruise = binaryString.charAt(14) == '1';
                this.enableOutSideDetect = binaryString.charAt(15) == '1';
                this.isEnableAudioDetect = binaryString.charAt(16) == '1';
                this.isEnableTemperatureDetect = binaryString.charAt(17) == '1';
                this.isEnableHumidityDetect = binaryString.charAt(18) == '1';
                this.isEnablePIRDetect = binaryString.charAt(19) == '1';
                this.enableIVDetect = binaryString.charAt(20) == '1';
                this.enableHumanDetect_aiwinn = binaryString.charAt(21) == '1';
                // Bit 1 is decoded here, after bit 21, though it is the lowest bit this word maps.
                this.isEnableCameraLensOcclusion = binaryString.charAt(1) == '1';

                this.enableBabyMusic = binaryString.charAt(22) == '1';
                this.isEnableNightIRCut = binaryString.charAt(27) == '1'; //IR和Visible
                this.isEnableWhiteLight = binaryString.charAt(28) == '1'; //白光灯
                this.isEnableTimingReboot = binaryString.charAt(31) == '1';//定时重启功能
            }

            // Third word, with the same padding and reversal as the other two.
            if (abilityArray[2] > 0){
                StringBuilder abilityBinary = new StringBuilder(Long.toBinaryString(abilityArray[2]));
                if (abilityBinary.length() < 32) {
                    // 如果二进制位数小于32位，则高位补 0 至33位,主要用于接收 ability 的所有位来判断属性
                    int binaryLength = abilityBinary.length();
                    int appendLength = 32 - binaryLength + 1;
                    for (int index = 0; index < appendLength; index++) {
                        abilityBinary.insert(0, "0");
                    }
                }

                String binary2String = abilityBinary.toString();

                char [] binaryChar = binary2String.toCharArray();
                int binaryLength = binary2String.length();
                int mid = binaryLength / 2;

                for (int index = 0;index < mid;index ++){
                    char temp = binaryChar[index];
                    binaryChar[index] = binaryChar[binaryLength - index - 1];
                    binaryChar[binaryLength - index - 1] = temp;
                }
                binary2String = String.valueOf(binaryChar);
                StringBuilder binaryString = new StringBuilder(binary2String);

                // Example: abilityArray[2] = 48 (binary 110000) sets bits 4 and 5, so isEnableHDR
                // and isEnableAutoFocus become true. Bits 0, 1, 3, 14, 16, 17, 19 to 22, 25, 26,
                // 29 and 31 are not read.
                this.isEnableHDR  = binaryString.charAt(4) == '1'; //HDR模式支持
                this.isEnableNightLight = binaryString.charAt(2) == '1'; //夜灯
                this.isEnableAutoFocus = binaryString.charAt(5) == '1'; //自动对焦
                this.isEnableSDCardFormat = binaryString.charAt(6) == '1';
                this.isRefocus = binaryString.charAt(7) == '1';
                this.isEnableSwitchH264H265 = binaryString.charAt(8) == '1'; //是否支持切换编码
                this.isEnableSleepMode = binaryString.charAt(9) == '1';
                this.isEnableMinorLanguage = binaryString.charAt(10) == '1'; //是否支持从厂家变音语言
                this.isEnableSpeakVolume = binaryString.charAt(11) == '1';
                this.isEnableAlertSensitivity_3 = binaryString.charAt(12) == '1';
                this.isEnableAlarmArea_2 = binaryString.charAt(13) == '1';
                this.isEnableSDCardTimeLine = binaryString.charAt(15) == '1';
                this.enableHumanDetect_sanko = binaryString.charAt(18) == '1';
                this.isEnableAlarmRecordingDuration = binaryString.charAt(23) == '1';
                this.isEnableCustomAlarmTone = binaryString.charAt(24) == '1';
                this.isEnableSiren = binaryString.charAt(27) == '1';  //警笛功能
                this.isEnableHumanoidTracking = binaryString.charAt(28) == '1';//人形追踪
                this.isEnableDualLampSource = (binaryString.charAt(30) == '1');//双光源摄像机功能
            }

        }
    }

    @Override
    public String toString() {
        // Lists every field by name; abilityArray goes through Arrays.toString, which prints the
        // word values, or "null", rather than the array's identity hash.
        return "DevAbility{" +
                "model=" + model +
                ", sdFlag=" + sdFlag +
                ", outdoorFlag=" + outdoorFlag +
                ", isEnablePTZ=" + isEnablePTZ +
                ", zoomFlag=" + zoomFlag +
                ", rs485Flag=" + rs485Flag +
                ", ioAlarmFlag=" + ioAlarmFlag +
                ", onvifFlag=" + onvifFlag +
                ", p2pFlag=" + p2pFlag +
                ", wpsFlag=" + wpsFlag +
                ", audioFlag=" + audioFlag +
                ", talkFlag=" + talkFlag +
                ", bDuplexVoice=" + bDuplexVoice +
                ", bNetworkAdapter=" + bNetworkAdapter +
                ", bStreamMode=" + bStreamMode +
                ", bMotionArea=" + bMotionArea +
                ", bOneKeyCall=" + bOneKeyCall +
                ", bNightVisionSchedule=" + bNightVisionSchedule +
                ", appVer='" + appVer + '\'' +
                ", isEnableAudioDetect=" + isEnableAudioDetect +
                ", isEnableTemperatureDetect=" + isEnableTemperatureDetect +
                ", isEnableHumidityDetect=" + isEnableHumidityDetect +
                ", isEnablePIRDetect=" + isEnablePIRDetect +
                ", isEnableLedOnOff=" + isEnableLedOnOff +
                ", isEnableNightLight=" + isEnableNightLight +
                ", isEnableIpcTipVoice=" + isEnableIpcTipVoice +
                ", isEnableChangeVoice=" + isEnableChangeVoice +
                ", isEnableWdr=" + isEnableWdr +
                ", isEnableSDCardFormat=" + isEnableSDCardFormat +
                ", isEnableMinorLanguage=" + isEnableMinorLanguage +
                ", isRefocus=" + isRefocus +
                ", isEnableSDCardTimeLine=" + isEnableSDCardTimeLine +
                ", isEnableSpeakVolume=" + isEnableSpeakVolume +
                ", abilityArray=" + Arrays.toString(abilityArray) +
                ", isEnableSHowDeviceName=" + isEnableSHowDeviceName +
                ", isEnableShowDeviceTime=" + isEnableShowDeviceTime +
                ", isEnableMirror=" + isEnableMirror +
                ", isEnableFlip=" + isEnableFlip +
                ", isEnableOMLFaceAlgorithm=" + isEnableOMLFaceAlgorithm +
                ", isEnableSMFullDuplex=" + isEnableSMFullDuplex +
                ", isEnableRingBell=" + isEnableRingBell +
                ", isEnablelV1PIR=" + isEnablelV1PIR +
                ", isEnablelV3PIR=" + isEnablelV3PIR +
                ", isEnableWhiteLight=" + isEnableWhiteLight +
                ", isEnableDropboxStorage=" + isEnableDropboxStorage +
                ", enableBaiduPush=" + enableBaiduPush +
                ", enableFoscamPush=" + enableFoscamPush +
                ", enableFoscamStorage=" + enableFoscamStorage +
                ", enableFoscamRichPush=" + enableFoscamRichPush +
                ", enableAlexa=" + enableAlexa +
                ", enable24HStorage=" + enable24HStorage +
                ", enableRecordTimeSet=" + enableRecordTimeSet +
                ", enablePresetCruise=" + enablePresetCruise +
                ", enableSmartHome=" + enableSmartHome +
                ", enableOutSideDetect=" + enableOutSideDetect +
                ", enableIVDetect=" + enableIVDetect +
                ", enableHumanDetect_aiwinn=" + enableHumanDetect_aiwinn +
                ", enableHumanDetect_sanko=" + enableHumanDetect_sanko +
                ", enableOMLPedestrianDetect=" + enableOMLPedestrianDetect +
                ", enableBabyMusic=" + enableBabyMusic +
                ", isEnableNightIRCut=" + isEnableNightIRCut +
                ", isEnableDualLampSource=" + isEnableDualLampSource +
                ", isEnableHDR=" + isEnableHDR +
                ", isEnableTimingReboot=" + isEnableTimingReboot +
                ", isEnableSwitchH264H265=" + isEnableSwitchH264H265 +
                ", isEnableSleepMode=" + isEnableSleepMode +
                ", isEnableSiren=" + isEnableSiren +
                ", isEnableHumanoidTracking=" + isEnableHumanoidTracking +
                ", isEnablePrivacyMask=" + isEnablePrivacyMask +
                ", isEnableCameraLensOcclusion=" + isEnableCameraLensOcclusion +
                ", isEnableAlertSensitivity_3=" + isEnableAlertSensitivity_3 +
                ", isEnableAlarmArea_2=" + isEnableAlarmArea_2 +
                ", isEnableCustomAlarmTone=" + isEnableCustomAlarmTone +
                ", isEnableAlarmRecordingDuration=" + isEnableAlarmRecordingDuration +
                ", isEnableWhiteLightSetting=" + isEnableWhiteLightSetting +
                ", isEnableAutoFocus=" + isEnableAutoFocus +
                ", isEnableNewPictureType=" + isEnableNewPictureType +
                '}';

    }
}
