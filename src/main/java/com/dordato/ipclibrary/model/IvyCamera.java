/*
 * Wraps one network camera reached through the native IvyIoSdkJni layer: it keeps the SDK handle,
 * logs in on demand and exposes device commands as asynchronous calls. Nearly every public method
 * queues a Runnable on Global.es (SD card downloads use Global.single_es), calls login() first,
 * then makes either a direct JNI call or a numbered JSON command through CmdHelper.sendCmd, and
 * hands the outcome to an ISdkCallback on the main thread through postSuccess, postError or
 * postLoginError. When postLoginError gets any code other than 15 it destroys the handle, so the
 * next login() creates a fresh one. Device info and ability replies are cached in fields until
 * resetConfiguration clears them, and the cached ability decides which picture structures and
 * rename path later calls use. While at least one Observer is registered, a background thread
 * polls device events, keeps stream-parameter state from them and forwards every event to
 * observers as an android.os.Message.
 */
package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.ivyio.sdk.DownloadRecord;
import com.ivyio.sdk.Event;
import com.ivyio.sdk.GetMultiPictureType0;
import com.ivyio.sdk.GetMultiPictureType1;
import com.ivyio.sdk.GetPlaybackListArgsType0;
import com.ivyio.sdk.GetPlaybackListArgsType2;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.PictureFile;
import com.ivyio.sdk.PictureFileArrayType0;
import com.ivyio.sdk.PictureInfo;
import com.ivyio.sdk.PictureInfoEx;
import com.ivyio.sdk.PictureList;
import com.ivyio.sdk.PictureListType0;
import com.ivyio.sdk.PictureListType1;
import com.ivyio.sdk.PlaybackRecordListArgsArrayType0;
import com.ivyio.sdk.PlaybackRecordListArgsType2;
import com.ivyio.sdk.SearchPictureType0;
import com.ivyio.sdk.SearchPictureType1;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.dordato.ipclibrary.util.CommonUtil;
import com.dordato.ipclibrary.util.DateUtil;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IvyCamera extends Observable implements Serializable {
    private static final String TAG = "IvyCamera";
    /**
     * Accepted device names: 1 to 20 characters, each a space, ASCII letter, digit, underscore,
     * hyphen or other whitespace. updateDeviceName tests the trimmed, underscored name against it
     * to choose the plain Base64 command over the CGI path.
     */
    private static final String reg_need_modify_device_name = "[ 0-9a-zA-Z_\\-\\s]{1,20}";
    /**
     * Credentials handed to createEx only when a handle is first made; changing them has no effect
     * on a live handle until it is destroyed and recreated by the next login().
     */
    public String uid;
    public String usrName;
    public String password;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever executor thread finished the work.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created when the first observer registers and stopped when the last one leaves; null while
     * no observer is attached.
     */
    private EventMessageThread eventMessageThread;//事件线程

    /**
     * SDK handle, 0 when none exists. create() makes a new one whenever it is 0 or lower, and each
     * destroy variant sets it back to 0 after releasing it, so the next login() starts from a
     * fresh handle.
     */
    private int handle = 0;
    /**
     * Caches filled by getDevInfo and getDevAbility; once set they are posted back without asking
     * the device again until resetConfiguration nulls them.
     */
    private DevInfo devInfo;
    private DevAbility ability;
    /**
     * Handed to IvyIoSdkJni.openAudio; only setStreamType changes it.
     */
    private int streamType = 0;
    /**
     * Milliseconds given to IvyIoSdkJni.login, 60000 unless setLoginTimeout changes it; formatSD
     * doubles it for its own command.
     */
    private int LOGIN_TIMEOUT = 60 * 1000;

    /**
     * Last payload of event 42033 or 42034, stored by the event thread; doStreamTypeEventChg reads
     * its param array to map a stream index to a bit rate and resolution.
     */
    private String strStreamParam;//分辨率事件消息参数
    /**
     * Set from IvyIoSdkJni.devSdkVer only when login() reaches the SDK login call; an early return
     * for handle state 2 or 11 leaves it as it was. It picks the SD card download path and the
     * 42046 payload rewrite.
     */
    private boolean isIvySmartDevice = false;//设备SDK版本是否为0

    /**
     * Leaves uid and the credentials null; they must be assigned before the first login, since
     * create() passes them to createEx as they are.
     */
    public IvyCamera() {
    }

    public IvyCamera(String uid, String usrName, String password) {
        this.uid = uid;
        this.usrName = usrName;
        this.password = password;
    }

    /**
     * 创建设备
     *
     * @return handle
     */
    private int create() {
        // Fast path without the lock: an existing positive handle is reused as is.
        if (handle > 0) {
            return handle;
        }
        synchronized (this) {
            // Re-checked under the lock so a thread that waited here reuses the handle another
            // thread just created instead of making a second one.
            if (handle > 0) {
                return handle;
            }

            // The nulls, 0 and 1000 go to the SDK unchanged. Whatever createEx returns is stored,
            // so a result of 0 or below makes the next call try again.
            handle = IvyIoSdkJni.createEx(null, uid, null, usrName, password, 0, 1000);
            Logs.d("\n" + "=================== IPC create info ===================" + "\n"
                    + "===== handler        = " + handle + "\n"
                    + "===== uid            = " + uid + "\n"
                    + "===== usrName        = " + usrName + "\n"
                    + "===== password       = " + "******" + ""
                    + "\n" + "=======================================================" + "\n");
            return handle;
        }
    }

    public int getHandle() {
        return handle;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * 登录设备
     *
     * @return 0——成功 其它——失败
     */
    public int login() {
        // Every command path enters here, so this is where a handle is created on first use or
        // after a destroy.
        handle = create();
        Logs.d("login start.handle=" + handle);
        // States 2 and 11 count as already usable and return 0 at once with no login call; state 6
        // returns 3 without trying; any other state falls through to a real login.
        int handleState = IvyIoSdkJni.checkHandle(handle);
        Logs.d("login check.handleState=" + handleState);
        if (handleState != 2 && handleState != 11) {
            if (handleState == 6) {
                return 3;
            }
        } else {
            return 0;
        }

        // Blocks the calling thread for up to LOGIN_TIMEOUT ms; every caller shown here runs it
        // inside an executor task.
        int result = IvyIoSdkJni.login(handle, LOGIN_TIMEOUT);
        Logs.d("login end.handle=" + handle + ",result=" + result);
        // Refreshed after every SDK login call, whatever result that call returned.
        isIvySmartDevice = (IvyIoSdkJni.devSdkVer(handle) == 0);
        return result;
    }

    /**
     * Takes milliseconds; it applies to later login calls and to the doubled timeout formatSD
     * uses.
     */
    public void setLoginTimeout(int loginTimeout) {
        LOGIN_TIMEOUT = loginTimeout;
    }

    /**
     * 登出设备
     */
    public void logout() {
        // Logs out but keeps the handle, so the next login() reuses it rather than calling
        // createEx.
        Logs.d("logout start.handle=" + handle);
        IvyIoSdkJni.logout(handle);
        Logs.d("logout end.handle=" + handle);
    }

    /**
     * 销毁句柄
     */
    public void destroy(final ISdkCallback callback) {
        // The release runs on the executor; handle is reset to 0 only after destroy returns, and
        // the callback then gets onSuccess with null, as nothing is read back from the destroy
        // call.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("callback destroy start.handle=" + handle);
                IvyIoSdkJni.destroy(handle);
                Logs.d("callback destroy end.handle=" + handle);
                handle = 0;
                postSuccess(callback, null);
            }
        });
    }

    /**
     * 销毁句柄
     */
    public void destroy() {
        // Same release as the callback variant, with no notification when it finishes.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("void destroy start.handle=" + handle);
                IvyIoSdkJni.destroy(handle);
                Logs.d("void destroy end.handle=" + handle);
                handle = 0;
            }
        });
    }

    /**
     * 销毁句柄
     */
    public void destroyBySyn() {
        // Releases the handle on the calling thread, so by the time postLoginError posts the
        // failure the handle is already gone and the next login() creates a new one.
        Logs.d("destroyBySyn destroy start.handle=" + handle);
        IvyIoSdkJni.destroy(handle);
        Logs.d("destroyBySyn destroy end.handle=" + handle);
        handle = 0;
    }

    /**
     * 检查句柄状态
     *
     * @return 句柄状态
     */
    public int checkHandle() {

        // Reports the raw state of the current handle without creating one; with no handle the SDK
        // receives 0.
        return IvyIoSdkJni.checkHandle(handle);
    }


    /**
     * 登录设备
     *
     * @param callback callback
     */
    public void loginDevice(final ISdkCallback callback) {

        // Any non-zero result goes through postLoginError, which destroys the handle unless the
        // code is 15.
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postLoginError(callback, result);
                }
            }
        });
    }

    /**
     * 打开音频
     *
     * @param callback callback
     */
    public void openAudio(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // Login comes first, as in every command below; a failure ends the task through
                // postLoginError before any SDK call is made.
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("openAudio start.handle=" + handle);
                // Audio opens on the streamType chosen by setStreamType.
                result = IvyIoSdkJni.openAudio(handle, streamType, 30000, 0);
                Logs.d("openAudio end.handle=" + handle + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 关闭音频
     *
     * @param callback callback
     */
    public void closeAudio(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // Closing also logs in first, so calling it after a destroy creates and logs in a
                // new handle before the close call.
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("closeAudio start.handle=" + handle);
                result = IvyIoSdkJni.closeAudio(handle, 30000, 0);
                Logs.d("closeAudio end.handle=" + handle + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 打开双向语音
     *
     * @param callback callback
     */
    public void openTalk(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // A failed login reports through onLoginError and skips the talk call.
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("openTalk start.handle=" + handle);
                result = IvyIoSdkJni.openTalk(handle, 30000, 0);
                Logs.d("openTalk end.handle=" + handle + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 关闭双向语音
     */
    public void closeTalk(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // Same login-then-call pattern; only the SDK result decides between onSuccess and
                // onError.
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("closeTalk start.handle=" + handle);
                result = IvyIoSdkJni.closeTalk(handle, 30000, 0);
                Logs.d("closeTalk end.handle=" + handle + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 分页获取回放列表
     *
     * @param startTime
     * @param endTime
     * @param startNo   开始序号
     */
    public void getPBList(final int startTime, final int endTime, final int recordType,
                          final int startNo, final ISdkCallback<PlaybackRecordList> callback) {
        // The SDK version is read fresh from the handle here rather than from isIvySmartDevice:
        // version 0 uses time-range pages of 40 typed records, other versions return record path
        // strings.
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                if (IvyIoSdkJni.devSdkVer(handle) == 0) {
                    getIvyPBListForPage(startTime, endTime, recordType, startNo, callback);
                } else {
                    getFosPBListForPage(startTime, endTime, recordType, startNo, callback);
                }
            }
        });
    }

    /**
     * 获取回放列表
     *
     * @param startTime
     * @param endTime
     */
    public void getPBList(final int startTime, final int endTime, final int recordType, final ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        // Same dispatch as the paged variant, but the chosen helper reads every page before
        // posting a single list.
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                if (IvyIoSdkJni.devSdkVer(handle) == 0) {
                    getIvyPBList(startTime, endTime, recordType, callback);
                } else {
                    getFosPBList(startTime, endTime, recordType, callback);
                }
            }
        });
    }

    /**
     * Pages through the record list until startNo reaches the reported total or a page brings no
     * records, then posts every record path in one list. Any page error aborts with onError and
     * discards the pages already read.
     */
    private void getFosPBList(int startTime, int endTime, int recordType, ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        ArrayList<PlaybackRecordInfo> retList = new ArrayList<>();
        int maxCount = 0;
        int result;
        // retList is still empty, so paging starts at record 0.
        int startNo = retList.size();
        while (true) {
            GetPlaybackListArgsType2 inArgs = new GetPlaybackListArgsType2();
            inArgs.startNo = startNo;
            // Start and end are shifted by the default zone's raw offset in seconds, daylight
            // saving excluded; at UTC+8 the offset is 28800000 ms, so a start of 1000 becomes
            // 29800.
            inArgs.startTime = (int) (startTime + (TimeZone.getDefault().getRawOffset() / 1000));
            inArgs.endTime = (int) (endTime + (TimeZone.getDefault().getRawOffset() / 1000));
            inArgs.recordType = recordType;
            // Each page builds a new request, so only startNo differs between pages; recordPath
            // always goes out as the string "0".
            inArgs.recordPath = "0";

            PlaybackRecordListArgsType2 outArgs = new PlaybackRecordListArgsType2();
            Logs.d("getPlaybackRecordList start.handle=" + handle);
            result = IvyIoSdkJni.getPlaybackRecordList(handle, inArgs, outArgs, 30000, 0);
            Logs.d("getPlaybackRecordList end.handle=" + handle + ",result=" + result);
            if (result == 0) {
                // totalCnt is re-read on every page, so the stop test always uses the latest
                // total. With totalCnt 25 and pages of 10, 10 and 5, startNo moves to 10, 20 and
                // 25 and the loop ends after the third request.
                maxCount = outArgs.totalCnt;
                startNo += outArgs.curCnt;

                if (null != outArgs.recordInfo) {
                    // Each path string becomes a PlaybackRecordListInfoArgsType1, the type
                    // downloadSDCardRecord casts to on this SDK branch.
                    for (String str : outArgs.recordInfo) {
                        PlaybackRecordListInfoArgsType1 info = new PlaybackRecordListInfoArgsType1();
                        info.recordPath = str;
                        retList.add(info);
                    }
                }
            } else {
                postError(callback, result);
                return;
            }
            // A page with no records (curCnt 0) also ends the loop, as startNo would not move.
            if (startNo >= maxCount || outArgs.curCnt <= 0) {
                break;
            }
        }

        postSuccess(callback, retList);
    }

    /**
     * 分页获取回放列表（Fos）
     *
     * @param startTime
     * @param endTime
     */
    private void getFosPBListForPage(int startTime, int endTime, int recordType, int startNo, ISdkCallback<PlaybackRecordList> callback) {
        PlaybackRecordList playbackRecordList;
        GetPlaybackListArgsType2 inArgs = new GetPlaybackListArgsType2();
        inArgs.startNo = startNo;
        // Times are shifted by the default zone's raw offset, as in the full-list helper.
        inArgs.startTime = (int) (startTime + (TimeZone.getDefault().getRawOffset() / 1000));
        inArgs.endTime = (int) (endTime + (TimeZone.getDefault().getRawOffset() / 1000));
        inArgs.recordType = recordType;
        inArgs.recordPath = "0";
        PlaybackRecordListArgsType2 outArgs = new PlaybackRecordListArgsType2();
        Logs.d("getPlaybackRecordList start.handle=" + handle);
        int result = IvyIoSdkJni.getPlaybackRecordList(handle, inArgs, outArgs, 30000, 0);
        Logs.d("getPlaybackRecordList end.handle=" + handle + ",result=" + result);

        if (result == 0) {
            String[] recordList = outArgs.recordInfo;
            // A success with no record array is still reported through onError, carrying code 0
            // because result is 0 here.
            if (null == recordList) {
                postError(callback, result);
                return;
            }

            playbackRecordList = new PlaybackRecordList();
            playbackRecordList.curCnt = outArgs.curCnt;
            playbackRecordList.totalCount = outArgs.totalCnt;
            // startNo is the value requested, not the next offset; the next page begins at startNo
            // plus curCnt.
            playbackRecordList.startNo = startNo;
            for (String recordPath : recordList) {
                PlaybackRecordListInfoArgsType1 arg = new PlaybackRecordListInfoArgsType1();
                arg.recordPath = recordPath;
                playbackRecordList.recordList.add(arg);
            }
            postSuccess(callback, playbackRecordList);
        } else {
            postError(callback, result);
        }
    }

    /**
     * Pages of up to 40 records are requested, and each new page starts at the number collected so
     * far. The loop stops once that count reaches the latest totalCnt, or a page adds nothing.
     */
    private void getIvyPBList(int startTime, int endTime, int fileType, ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {
        ArrayList<PlaybackRecordInfo> retList = new ArrayList<>();
        int result;
        int maxCount = 0;
        while (true) {
            GetPlaybackListArgsType0 inArgs = new GetPlaybackListArgsType0();
            // The offset is the number collected so far, e.g. 0, then 40, then 80.
            inArgs.startNo = retList.size();
            inArgs.sTime = (int) (startTime + (TimeZone.getDefault().getRawOffset() / 1000));
            inArgs.eTime = (int) (endTime + (TimeZone.getDefault().getRawOffset() / 1000));
            // At most 40 records are asked for per page; curCnt says how many actually came back.
            inArgs.cnt = 40;
            inArgs.type = fileType;

            PlaybackRecordListArgsArrayType0 outArgs = new PlaybackRecordListArgsArrayType0();
            Logs.d("getPlaybackRecordList start.handle=" + handle);
            result = IvyIoSdkJni.getPlaybackRecordList(handle, inArgs, outArgs, 30000, 0);
            Logs.d("getPlaybackRecordList end.handle=" + handle + ",result=" + result);
            if (result != 0) {
                postError(callback, result);
                return;
            }

            // A null list[0] adds nothing, so the loop ends below with the records collected so
            // far.
            if (outArgs.list[0] != null) {
                // With totalCnt 90 the pages bring 40, 40 and 10 records, retList reaches 90 and
                // the loop stops.
                maxCount = outArgs.list[0].totalCnt;
                int curCnt = outArgs.list[0].curCnt;
                for (int j = 0; j < curCnt; j++) {
                    PlaybackRecordListInfoArgsType0 playbackRecordInfo = new PlaybackRecordListInfoArgsType0();
                    // Only the first curCnt entries of the inner array are read; each SDK record
                    // is copied into this package's PlaybackRecordListInfoArgsType0, the type
                    // downloadSDCardRecord casts to for version 0 devices.
                    com.ivyio.sdk.PlaybackRecordListInfoArgsType0 recordListInfoArgs = outArgs.list[0].list[j];
                    playbackRecordInfo.channel = recordListInfoArgs.channel;
                    playbackRecordInfo.recordType = recordListInfoArgs.recordType;
                    playbackRecordInfo.eTime = recordListInfoArgs.eTime;
                    playbackRecordInfo.sTime = recordListInfoArgs.sTime;
                    retList.add(playbackRecordInfo);
                }
            }

            // A page that added nothing ends the loop too, as the next page would start at the
            // same place.
            if (retList.size() >= maxCount || retList.size() == inArgs.startNo) {
                break;
            }
        }

        postSuccess(callback, retList);
    }

    /**
     * Reads one page of up to 40 records from a version 0 device starting at startNo and posts it
     * as a PlaybackRecordList with totalCnt, curCnt and the requested startNo. A null first list
     * entry is reported through onError with code 0, since result is still 0 there.
     */
    private void getIvyPBListForPage(int startTime, int endTime, int fileType, int startNo, ISdkCallback<PlaybackRecordList> callback) {

        GetPlaybackListArgsType0 inArgs = new GetPlaybackListArgsType0();
        inArgs.startNo = startNo;
        // Times are shifted by the default zone's raw offset in seconds, as in getIvyPBList.
        inArgs.sTime = (int) (startTime + (TimeZone.getDefault().getRawOffset() / 1000));
        inArgs.eTime = (int) (endTime + (TimeZone.getDefault().getRawOffset() / 1000));
        inArgs.cnt = 40;
        inArgs.type = fileType;

        PlaybackRecordListArgsArrayType0 outArgs = new PlaybackRecordListArgsArrayType0();
        Logs.d("getPlaybackRecordList start.handle=" + handle);
        int result = IvyIoSdkJni.getPlaybackRecordList(handle, inArgs, outArgs, 30000, 0);
        Logs.d("getPlaybackRecordList end.handle=" + handle + ",result=" + result);
        if (result == 0) {

            if (outArgs.list[0] != null) {
                PlaybackRecordList playbackRecordList = new PlaybackRecordList();
                playbackRecordList.totalCount = outArgs.list[0].totalCnt;
                playbackRecordList.curCnt = outArgs.list[0].curCnt;
                playbackRecordList.startNo = startNo;
                int curCnt = outArgs.list[0].curCnt;
                for (int j = 0; j < curCnt; j++) {
                    PlaybackRecordListInfoArgsType0 playbackRecordInfo = new PlaybackRecordListInfoArgsType0();
                    com.ivyio.sdk.PlaybackRecordListInfoArgsType0 recordListInfoArgs = outArgs.list[0].list[j];
                    playbackRecordInfo.channel = recordListInfoArgs.channel;
                    playbackRecordInfo.recordType = recordListInfoArgs.recordType;
                    playbackRecordInfo.eTime = recordListInfoArgs.eTime;
                    playbackRecordInfo.sTime = recordListInfoArgs.sTime;
                    playbackRecordList.recordList.add(playbackRecordInfo);
                }
                postSuccess(callback, playbackRecordList);
            } else {
                postError(callback, result);
            }
        } else {
            postError(callback, result);
        }
    }

    /**
     * 获取设备信息
     *
     * @param callback
     */
    public void getDevInfo(final ISdkCallback<DevInfo> callback) {
        // A cached devInfo is posted without logging in; the callback still arrives later through
        // the main handler, not during this call.
        if (devInfo != null) {
            postSuccess(callback, devInfo);
        } else {
            Global.es.execute(
                    new Runnable() {
                        public void run() {
                            int result = login();
                            if (result != 0) {
                                postLoginError(callback, result);
                                return;
                            }
                            // Command 22025 takes an empty body; each reply field is copied only
                            // when present and non-null, so absent fields keep DevInfo's defaults.
                            SDKResponse response = CmdHelper.sendCmd(handle, 22025, "");
                            if (response.result == 0) {
                                if (response.json != null) {
                                    JSONObject object = response.json;
                                    try {
                                        // The cache is assigned before parsing, so a JSONException
                                        // leaves a partly filled DevInfo cached and posted as
                                        // success.
                                        devInfo = new DevInfo();
                                        if (!object.isNull("devType")) {
                                            devInfo.devType = object.getInt("devType");
                                        }
                                        if (!object.isNull("platType")) {
                                            devInfo.platType = object.getInt("platType");
                                        }
                                        if (!object.isNull("sensorType")) {
                                            devInfo.sensorType = object.getInt("sensorType");
                                        }
                                        if (!object.isNull("wifiType")) {
                                            devInfo.wifiType = object.getInt("wifiType");
                                        }
                                        if (!object.isNull("language")) {
                                            devInfo.language = object.getInt("language");
                                        }
                                        if (!object.isNull("productName")) {
                                            devInfo.productName = object.getString("productName");
                                        }
                                        if (!object.isNull("devName")) {
                                            // devName arrives Base64 encoded and is decoded into a
                                            // String with the platform default charset.
                                            devInfo.devName = new String(Base64.decode(object.getString("devName"), Base64.DEFAULT));
                                        }
                                        if (!object.isNull("firmwareVersion")) {
                                            devInfo.firmwareVersion = object.getString("firmwareVersion");
                                        }
                                        if (!object.isNull("hardwareVersion")) {
                                            devInfo.hardwareVersion = object.getString("hardwareVersion");
                                        }
                                        if (!object.isNull("serialNo")) {
                                            devInfo.serialNo = object.getString("serialNo");
                                        }
                                        if (!object.isNull("uid")) {
                                            devInfo.uid = object.getString("uid");
                                        }
                                        if (!object.isNull("mac")) {
                                            devInfo.mac = object.getString("mac");
                                        }
                                        if (!object.isNull("oemCode")) {
                                            devInfo.oemCode = object.getInt("oemCode");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // With no JSON in the reply devInfo stays null, and onSuccess
                                // receives null.
                                postSuccess(callback, devInfo);
                            } else {
                                postError(callback, response.result);
                            }
                        }
                    });
        }
    }

    /**
     * 重置配置信息
     */
    public void resetConfiguration() {
        // Dropping both caches makes the next getDevInfo or getDevAbility ask the device again;
        // until the ability is fetched again, getPictureList and downloadPictureFile use their
        // Type0 structures and updateDeviceName has no CGI path.
        if (null != devInfo) {
            devInfo = null;
        }
        if (null != ability) {
            ability = null;
        }
    }

    /**
     * 获取设备能力
     *
     * @param callback
     */
    public void getDevAbility(final ISdkCallback<DevAbility> callback) {
        // A cached ability is posted without any device round trip.
        if (ability != null) {
            postSuccess(callback, ability);
        } else {
            Global.es.execute(
                    new Runnable() {
                        public void run() {
                            int result = login();
                            if (result != 0) {
                                postLoginError(callback, result);
                                return;
                            }
                            JSONObject object = new JSONObject();
                            try {
                                object.put("standardization", 1);
                                Logs.d("setNetworkAutoAdapt start.");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //获取设备能力
                            SDKResponse response = CmdHelper.sendCmd(handle, 22029, object.toString());
                            if (response.result == 0) {
                                if (response.json != null) {
                                    ability = new DevAbility();
                                    JSONObject resultJson = response.json;
                                    try {
                                        if (!resultJson.isNull("ability")) {
                                            JSONArray array = resultJson.getJSONArray("ability");
                                            // abilityArray mirrors the reply array in size and
                                            // order, and getAbilityProperty runs only after it is
                                            // filled. Fields such as bStreamMode,
                                            // isEnableNewPictureType and isEnableMinorLanguage are
                                            // read from this object elsewhere in this class.
                                            ability.abilityArray = new long[array.length()];
                                            for (int i = 0; i < array.length(); i++) {
                                                ability.abilityArray[i] = array.getLong(i);
                                            }
                                            ability.getAbilityProperty();
                                            Logs.i(" productAllInfo  : " + ability.toString());
                                        }

                                        // 获取model信息
                                        IvyIoInteger model = new IvyIoInteger(0);
                                        // The model comes from a separate JNI call whose return
                                        // code is only logged; on failure model keeps the
                                        // IvyIoInteger's initial 0.
                                        int ret = IvyIoSdkJni.getModel(handle, model, 30000);
                                        Logs.d("getModel re:" + ret + "," + "," + "model:" + model);
                                        if (null != ability) {
                                            ability.model = model.intValue();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // With no JSON in the reply ability stays null and onSuccess
                                // receives null; a JSONException leaves a partly filled ability
                                // cached.
                                postSuccess(callback, ability);
                            } else {
                                postError(callback, response.result);
                            }
                        }
                    });
        }
    }

    /**
     * 修改用户名与密码
     *
     * @param newUsrName
     * @param newPwd
     * @param callback
     */
    public void modifyUsrNameAndPwd(final String newUsrName, final String newPwd, final ISdkCallback callback) {

        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                // Result 15 is let through as well as 0, so this command is sent even after that
                // login result; every other command here stops on any non-zero result.
                if (result != 0 && result != 15) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // usr and pwd come from the fields used when the handle was created; newUsr
                    // and newPwd carry the requested values.
                    object.put("usr", usrName);
                    object.put("newUsr", newUsrName);
                    object.put("pwd", password);
                    object.put("newPwd", newPwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 22023, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });

    }

    /**
     * 获取WiFi列表
     *
     * @param callback
     */
    public void getWiFiList(final ISdkCallback<ArrayList<DevWiFiDetail>> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        ArrayList<DevWiFiDetail> devWiFiList = new ArrayList<>();
                        int startNo = 0;//开始位置
                        int pageCount = 10;//每页数量
                        int totalCount = 0;//总数
                        // Pages of 10 access points until startNo reaches totalCnt. The do-while
                        // always sends at least one request, and if totalCnt is missing,
                        // totalCount stays 0 and only one page is read. A page that does not move
                        // startNo (curCnt 0 or missing) ends the loop too.
                        int lastStartNo;
                        do {
                            lastStartNo = startNo;
                            JSONObject object = new JSONObject();
                            try {
                                // Each request asks for 10 entries beginning at startNo.
                                object.put("cnt", pageCount);
                                object.put("startNo", startNo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SDKResponse response = CmdHelper.sendCmd(handle, 30029, object.toString());
                            if (response.result == 0) {
                                if (response.json != null) {
                                    JSONObject jsonObj = response.json;
                                    try {
                                        if (!jsonObj.isNull("totalCnt")) {
                                            totalCount = jsonObj.getInt("totalCnt");
                                        }
                                        if (!jsonObj.isNull("curCnt")) {
                                            startNo += jsonObj.getInt("curCnt");
                                        }
                                        // getJSONArray throws when APInfo is missing; the catch
                                        // below swallows it, so that page adds no access points
                                        // although startNo has already moved.
                                        JSONArray array = jsonObj.getJSONArray("APInfo");
                                        for (int i = 0; i < array.length(); i++) {
                                            DevWiFiDetail wiFiDetail = new DevWiFiDetail();
                                            JSONObject json = array.getJSONObject(i);
                                            if (!json.isNull("ssid")) {
                                                // ssid is Base64 on the wire and decoded with the
                                                // default charset; encryption becomes true only for
                                                // the value 1.
                                                wiFiDetail.ssid = new String(Base64.decode(json.getString("ssid"), Base64.DEFAULT));
                                            }
                                            if (!json.isNull("mac")) {
                                                wiFiDetail.mac = json.getString("mac");
                                            }
                                            if (!json.isNull("encryption")) {
                                                wiFiDetail.encryption = 1 == json.getInt("encryption");
                                            }
                                            if (!json.isNull("quality")) {
                                                wiFiDetail.quality = json.getInt("quality");
                                            }
                                            if (!json.isNull("encryptType")) {
                                                wiFiDetail.encryType = json.getInt("encryptType");
                                            }
                                            devWiFiList.add(wiFiDetail);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // An error on any page discards the access points already read;
                                // the caller sees only the code.
                                postError(callback, response.result);
                                return;
                            }
                        } while (startNo < totalCount && startNo > lastStartNo);
                        postSuccess(callback, devWiFiList);
                    }
                });
    }

    /**
     * 获取WiFi设置
     *
     * @param callback
     */
    public void getWiFiSetting(final ISdkCallback<DevWiFiDetail> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        SDKResponse response = CmdHelper.sendCmd(handle, 30025, "");
                        if (response.result == 0) {
                            DevWiFiDetail wiFiDetail = null;
                            if (response.json != null) {
                                JSONObject object = response.json;
                                try {
                                    wiFiDetail = new DevWiFiDetail();
                                    // A missing ret throws and leaves an empty DevWiFiDetail to be
                                    // posted; a ret other than 0 also posts an empty detail rather
                                    // than an error.
                                    int ret = object.getInt("ret");

                                    if (ret == 0) {
                                        if (!object.isNull("ssid")) {
                                            wiFiDetail.ssid = new String(Base64.decode(object.getString("ssid"), Base64.DEFAULT));
                                        }

                                        if (!object.isNull("encType")) {
                                            wiFiDetail.encryType = object.getInt("encType");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // wiFiDetail is null only when the reply had no JSON.
                            postSuccess(callback, wiFiDetail);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 设置Wi-Fi热点
     *
     * @param wiFiDetail 选择的热点信息
     * @param password   wifi密码
     * @param callback   callback
     */
    public void setWiFiSetting(final DevWiFiDetail wiFiDetail, final String password, final ISdkCallback<DevWiFiDetail> callback) {
        Global.es.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        JSONObject object = new JSONObject();
                        try {
                            // wiFiDetail.ssid and password must be non-null; their default-charset
                            // bytes are Base64 encoded without line breaks, the same form
                            // getWiFiList and getWiFiSetting decode.
                            object.put("ssid", Base64.encodeToString(wiFiDetail.ssid.getBytes(), Base64.NO_WRAP));
                            object.put("password", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
                            // mode 0 and authMode 2 are fixed; only ssid, password and encType
                            // come from the arguments.
                            object.put("mode", 0);
                            object.put("encType", wiFiDetail.encryType);
                            object.put("authMode", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKResponse response = CmdHelper.sendCmd(handle, 30023, object.toString());
                        if (response.result == 0) {
                            // The object passed in is posted back on success; nothing is read back
                            // from the device.
                            postSuccess(callback, wiFiDetail);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 获取时间
     *
     * @param callback
     */
    public void getSystemTime(final ISdkCallback<DevSystemTime> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        DevSystemTime systemTime = new DevSystemTime();
                        // The private overload fills the new DevSystemTime in place and returns
                        // only the command result.
                        result = getSystemTime(systemTime);
                        if (result == 0) {
                            postSuccess(callback, systemTime);
                        } else {
                            postError(callback, result);
                        }
                    }
                });
    }

    /**
     * 设置时间
     *
     * @param devSystemTime
     * @param callback
     */
    public void setSystemTime(final DevSystemTime devSystemTime, final ISdkCallback<DevSystemTime> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        // Every field of devSystemTime is sent, and the same object is echoed back
                        // on success.
                        result = setSystemTime(devSystemTime);
                        if (result == 0) {
                            postSuccess(callback, devSystemTime);
                        } else {
                            postError(callback, result);
                        }
                    }
                });
    }

    /**
     * 同步时间
     *
     * @param callback
     */
    public void syncSystemTime(final ISdkCallback<DevSystemTime> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        boolean isDst;//当前是否处于夏令时

                        DevSystemTime systemTime = new DevSystemTime();
                        // The device time is read first so fields the sync does not set, such as
                        // dateFormat and ntpServer, keep the device's values in the set call.
                        result = getSystemTime(systemTime);
                        if (result == 0) {
                            // timeSource and timeFormat are forced to 1 before sending.
                            systemTime.timeSource = 1;
                            systemTime.timeFormat = 1;
                            // The string is split on '-' and its first six parts are parsed as
                            // year, month, day, hour, minute and second; fewer parts or a
                            // non-number would throw inside the task.
                            String timeString = DateUtil.getUTCTime();
                            String[] times = timeString.split("-");
                            systemTime.year = Integer.parseInt(times[0]);
                            systemTime.mon = Integer.parseInt(times[1]);
                            systemTime.day = Integer.parseInt(times[2]);
                            systemTime.hour = Integer.parseInt(times[3]);
                            systemTime.minute = Integer.parseInt(times[4]);
                            systemTime.sec = Integer.parseInt(times[5]);
                            TimeZone tz = TimeZone.getDefault();
                            isDst = tz.inDaylightTime(new Date(System.currentTimeMillis()));
                            // getRawOffset is in milliseconds, so timeZone here is in seconds.
                            int timeZone = tz.getRawOffset() / 1000;
                            // During daylight time the savings are added to the zone and dst
                            // carries them in minutes, while isDst goes out as 0 either way. At
                            // UTC+1 with one hour of DST: dstRawOffset 3600, dst 60, timeZone
                            // -(3600 + 3600) = -7200; outside DST at UTC+8 timeZone is -28800, the
                            // opposite sign to the usual offset.
                            if (isDst) {
                                int dstRawOffset = tz.getDSTSavings() / 1000;//单位秒
                                systemTime.dst = dstRawOffset / 60;
                                systemTime.isDst = 0;
                                systemTime.timeZone = -(timeZone + dstRawOffset);
                            } else {
                                systemTime.dst = 0;
                                systemTime.isDst = 0;
                                systemTime.timeZone = -timeZone;
                            }
                            result = setSystemTime(systemTime);
                            if (result == 0) {
                                postSuccess(callback, systemTime);
                            } else {
                                postError(callback, result);
                            }
                        } else {
                            postError(callback, result);
                        }
                    }
                });
    }

    /**
     * 设置翻转
     *
     * @param flip     是否翻转
     * @param callback callback
     */
    public void setFlip(final int flip, final ISdkCallback<Integer> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        // Flip and mirror share command 24035 and each sends only its own key,
                        // e.g. flip 1 gives {"flip":1}; the value posted back is the argument, not
                        // a device reading.
                        String devCmd = "{\"flip\":" + flip + "}";
                        SDKResponse response = CmdHelper.sendCmd(handle, 24035, devCmd);
                        if (response.result == 0) {
                            postSuccess(callback, flip);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 设置镜像
     *
     * @param mirror   是否镜像
     * @param callback callback
     */
    public void setMirror(final int mirror, final ISdkCallback<Integer> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        // Same command as setFlip, carrying only the mirror key.
                        String devCmd = "{\"mirror\":" + mirror + "}";
                        SDKResponse response = CmdHelper.sendCmd(handle, 24035, devCmd);
                        if (response.result == 0) {
                            postSuccess(callback, mirror);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 获取镜像和翻转
     *
     * @param callback callback
     */
    public void getMirrorAndFlip(final ISdkCallback<Integer[]> callback) {
        Global.es.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }

                        SDKResponse response = CmdHelper.sendCmd(handle, 24037, "");
                        if (response.result == 0) {
                            // The result array is [mirror, flip]; a key absent from the reply
                            // leaves its slot null, and a reply without JSON posts null instead of
                            // the array.
                            Integer[] flipAndMirrors = null;
                            if (response.json != null) {
                                flipAndMirrors = new Integer[2];
                                JSONObject object = response.json;
                                try {
                                    if (!object.isNull("mirror")) {
                                        flipAndMirrors[0] = object.getInt("mirror");
                                    }
                                    if (!object.isNull("flip")) {
                                        flipAndMirrors[1] = object.getInt("flip");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            postSuccess(callback, flipAndMirrors);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 获取红外灯的开关和模式
     *
     * @param callback callback
     */
    public void getInfraredLed(final ISdkCallback<Integer[]> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // The request body is a literal JSON string selecting channel 0.
                String strUrl = "{\"channel\":  0}";
                SDKResponse response = CmdHelper.sendCmd(handle, 24055, strUrl);
                if (response.result == 0) {
                    Integer[] modeInfos = null;
                    if (response.json != null) {
                        // Order is [mode, onoff], the same order setInfraredLed posts back; absent
                        // keys leave null slots.
                        modeInfos = new Integer[2];
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("mode")) {
                                modeInfos[0] = object.getInt("mode");
                            }
                            if (!object.isNull("onoff")) {
                                modeInfos[1] = object.getInt("onoff");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, modeInfos);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取SD卡信息
     *
     * @param callback
     */
    public void getSDInfo(final ISdkCallback<DevSDInfo> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        SDKResponse response = CmdHelper.sendCmd(handle, 26037, "");
                        if (response.result == 0) {
                            DevSDInfo edInfo = null;
                            if (response.json != null) {
                                JSONObject object = response.json;
                                try {
                                    edInfo = new DevSDInfo();
                                    // isExist is true only for 1, while sdFormatError is true for
                                    // any non-zero value; both space values are read as long.
                                    if (!object.isNull("isExist")) {
                                        edInfo.isExist = object.getInt("isExist") == 1;
                                    }
                                    if (!object.isNull("totalSpace")) {
                                        edInfo.totalSpace = object.getLong("totalSpace");
                                    }
                                    if (!object.isNull("freeSpace")) {
                                        edInfo.freeSpace = object.getLong("freeSpace");
                                    }
                                    if (!object.isNull("sdFormatError")) {
                                        edInfo.sdFormatError = object.getInt("sdFormatError") != 0;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // edInfo is null only when the reply had no JSON.
                            postSuccess(callback, edInfo);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 格式化SD卡
     *
     * @param callback
     */
    public void formatSD(final ISdkCallback callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        // Formatting gets twice the login timeout, 120000 ms by default, passed as
                        // sendCmd's fourth argument.
                        int timeout = LOGIN_TIMEOUT * 2;
                        SDKResponse response = CmdHelper.sendCmd(handle, 26039, "", timeout);
                        if (response.result == 0) {
                            postSuccess(callback, null);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 云台控制
     *
     * @param ptzCmd
     * @param callback
     */
    public void ptzControl(final int ptzCmd, final ISdkCallback<Integer> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        // The command code goes into a hand-built body, e.g. ptzCmd 3 gives
                        // {"cmd":3}, and the same value is posted back on success.
                        String devCmd = "{\"cmd\":" + ptzCmd + "}";
                        SDKResponse response = CmdHelper.sendCmd(handle, 26029, devCmd);
                        if (response.result == 0) {
                            postSuccess(callback, ptzCmd);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 获取预置点位列表
     *
     * @param callback
     */
    public void getPTZPresetList(final ISdkCallback<ResetPointList> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        JSONObject object = new JSONObject();
                        try {
                            // Preset and cruise calls reuse ptzControl's command 26029 with other
                            // cmd values: 24 in this list request, 22 to go to a preset, 21 to
                            // add, 23 to delete, 27 and 28 to start and stop a cruise.
                            object.put("cmd", 24);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                        if (response.result == 0) {
                            ResetPointList list = null;
                            if (response.json != null) {
                                JSONObject jsonObject = response.json;
                                try {
                                    list = new ResetPointList();
                                    if (!jsonObject.isNull("point")) {
                                        JSONArray array = jsonObject.getJSONArray("point");
                                        // pointName and pointCnt are both sized from the reply's
                                        // point array; without that key the list keeps what the
                                        // ResetPointList constructor set.
                                        list.pointName = new String[array.length()];
                                        list.pointCnt = array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            list.pointName[i] = array.getString(i);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            postSuccess(callback, list);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }


    /**
     * 转到预置点位
     *
     * @param pointName 点位名
     * @param callback  callback
     */
    public void goToPTZPresetPoint(final String pointName, final ISdkCallback callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        JSONObject object = new JSONObject();
                        try {
                            // The preset to move to is chosen by name.
                            object.put("cmd", 22);
                            object.put("name", pointName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                        if (response.result == 0) {
                            postSuccess(callback, null);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 添加云台 预置点位
     *
     * @param pointName 点位名
     * @param callback  callback
     */
    public void addPTZPreset(final String pointName, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("cmd", 21);
                    object.put("name", pointName);
                    // point is taken from a freshly constructed ResetPointList, not from the
                    // device's current list.
                    ResetPointList resetPointList = new ResetPointList();
                    object.put("point", resetPointList.pointName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 删除云台 预置点位
     *
     * @param pointName 点位名
     * @param callback  callback
     */
    public void deletePTZPreset(final String pointName, final ISdkCallback<ResetPointList> callback) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        int result = login();
                        if (result != 0) {
                            postLoginError(callback, result);
                            return;
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("cmd", 23);
                            object.put("name", pointName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The reply is parsed into a ResetPointList exactly as getPTZPresetList
                        // does, so the caller gets the list the device returns in this reply.
                        SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                        if (response.result == 0) {
                            ResetPointList list = null;
                            if (response.json != null) {
                                JSONObject jsonObject = response.json;
                                try {
                                    list = new ResetPointList();
                                    if (!jsonObject.isNull("point")) {
                                        JSONArray array = jsonObject.getJSONArray("point");
                                        list.pointName = new String[array.length()];
                                        list.pointCnt = array.length();
                                        for (int i = 0; i < array.length(); i++) {
                                            list.pointName[i] = array.getString(i);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            postSuccess(callback, list);
                        } else {
                            postError(callback, response.result);
                        }
                    }
                });
    }

    /**
     * 启动 巡航 路线
     *
     * @param cruiseName 巡航名
     * @param callback   callback
     */
    public void startPTZCruise(final String cruiseName, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // Cruise routes are selected by name under cmd 27.
                    object.put("cmd", 27);
                    object.put("name", cruiseName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 停止 巡航 路线
     *
     * @param callback callback
     */
    public void stopPTZCruise(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // The stop request carries only the cmd value, no name.
                    object.put("cmd", 28);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 26029, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置红外灯模式和开关
     *
     * @param mode     模式
     * @param onOff    开关
     * @param callback callback
     */
    public void setInfraredLed(final int mode, final int onOff, final ISdkCallback<Integer[]> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("mode", mode);
                    object.put("onoff", onOff);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24053, object.toString());
                if (response.result == 0) {
                    // Posts back [mode, onOff] from the arguments, matching getInfraredLed's
                    // order.
                    postSuccess(callback, new Integer[]{mode, onOff});
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 设置收音音量
     *
     * @param volume   音量
     * @param callback callback
     */
    public void setAudioVolume(final int volume, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("volume", volume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Capture volume uses commands 24047 and 24049, separate from the speaker's 24106
                // and 24108.
                SDKResponse response = CmdHelper.sendCmd(handle, 24047, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取收音音量
     *
     * @param callback callback
     */
    public void getAudioVolume(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24049, "");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks volume, so a missing value and a real 0
                    // look the same to the caller.
                    int volume = 0;
                    if (response.json != null && !response.json.isNull("volume")) {
                        try {
                            volume = response.json.getInt("volume");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, volume);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置喇叭音量
     *
     * @param volume
     * @param callback
     */
    public void setSpeakVolume(final int volume, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("volume", volume);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Speaker volume goes through its own command; only the result code is reported.
                SDKResponse response = CmdHelper.sendCmd(handle, 24106, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取喇叭音量值
     *
     * @param callback
     */
    public void getSpeakVolume(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24108, "");
                if (response.result == 0) {
                    // Same default of 0 for a missing volume as getAudioVolume.
                    int volume = 0;
                    if (response.json != null && !response.json.isNull("volume")) {
                        try {
                            volume = response.json.getInt("volume");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, volume);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取移动侦测配置
     *
     * @param callback
     */
    public void getMotionDetectConfig(final ISdkCallback<DevMotionDetect> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // Channel 255 is sent in the request, as the matching setter also sends it.
                    object.put("channel", 255);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 24033, object.toString());
                if (response.result == 0) {
                    DevMotionDetect edInfo = null;
                    if (response.json != null) {
                        JSONObject devObj = response.json;
                        edInfo = new DevMotionDetect();
                        try {
                            if (!devObj.isNull("enable")) {
                                edInfo.enable = devObj.getInt("enable");
                            }
                            if (!devObj.isNull("linkage")) {
                                edInfo.linkage = devObj.getInt("linkage");
                            }
                            if (!devObj.isNull("snapInterval")) {
                                edInfo.snapInterval = devObj.getInt("snapInterval");
                            }
                            if (!devObj.isNull("triggerInterval")) {
                                edInfo.triggerInterval = devObj.getInt("triggerInterval");
                            }
                            if (!devObj.isNull("moveAlarmEnable")) {
                                edInfo.moveAlarmEnable = devObj.getInt("moveAlarmEnable");
                            }
                            if (!devObj.isNull("pirAlarmEnable")) {
                                edInfo.pirAlarmEnable = devObj.getInt("pirAlarmEnable");
                            }
                            if (!devObj.isNull("sensitivity")) {
                                edInfo.sensitivity = devObj.getInt("sensitivity");
                            }
                            // schedule is copied into a new long array sized to the reply's array.
                            if (!devObj.isNull("schedule")) {
                                JSONArray array = devObj.getJSONArray("schedule");
                                edInfo.schedule = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    edInfo.schedule[i] = array.getLong(i);
                                }
                            }
                            if (!devObj.isNull("area")) {
                                JSONArray array = devObj.getJSONArray("area");
                                // The area format follows the type of the first element: JSON
                                // objects become AreaInfo rectangles in areaAmba, anything else is
                                // read as longs into areaHisi, and the other field is set to null
                                // so only one form is present.
                                if (array.get(0).getClass().equals(JSONObject.class)) {
                                    edInfo.areaAmba = new DevMotionDetect.AreaInfo[array.length()];
                                    edInfo.areaHisi = null;
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        edInfo.areaAmba[i] = new DevMotionDetect.AreaInfo();
                                        // Each rectangle key is read with getInt, so a missing one
                                        // throws and stops parsing, leaving later entries null.
                                        edInfo.areaAmba[i].enable = jsonObject.getInt("enable");
                                        edInfo.areaAmba[i].x = jsonObject.getInt("x");
                                        edInfo.areaAmba[i].y = jsonObject.getInt("y");
                                        edInfo.areaAmba[i].width = jsonObject.getInt("width");
                                        edInfo.areaAmba[i].height = jsonObject.getInt("height");
                                        edInfo.areaAmba[i].sensitivity = jsonObject.getInt("sensitivity");
                                    }
                                } else {
                                    edInfo.areaHisi = new long[array.length()];
                                    edInfo.areaAmba = null;
                                    for (int i = 0; i < array.length(); i++) {
                                        edInfo.areaHisi[i] = array.getLong(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, edInfo);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置移动侦测
     *
     * @param devMotionDetect
     * @param callback
     */
    public void setMotionDetectConfig(final DevMotionDetect devMotionDetect, final ISdkCallback<DevMotionDetect> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // schedule must be non-null, since its length is read with no null check.
                    object.put("channel", 255);
                    object.put("enable", devMotionDetect.enable);
                    object.put("linkage", devMotionDetect.linkage);
                    object.put("snapInterval", devMotionDetect.snapInterval);
                    object.put("triggerInterval", devMotionDetect.triggerInterval);
                    object.put("moveAlarmEnable", devMotionDetect.moveAlarmEnable);
                    object.put("pirAlarmEnable", devMotionDetect.pirAlarmEnable);
                    object.put("sensitivity", devMotionDetect.sensitivity);

                    JSONArray scheduleArray = new JSONArray();
                    for (int i = 0; i < devMotionDetect.schedule.length; i++) {
                        scheduleArray.put(devMotionDetect.schedule[i]);
                    }
                    object.put("schedule", scheduleArray);

                    JSONArray areaArray = new JSONArray();

                    // areaAmba wins when both area forms are set; with neither, an empty area
                    // array is sent.
                    if (null != devMotionDetect.areaAmba) {
                        for (int i = 0; i < devMotionDetect.areaAmba.length; i++) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("enable", devMotionDetect.areaAmba[i].enable);
                            jsonObject.put("x", devMotionDetect.areaAmba[i].x);
                            jsonObject.put("y", devMotionDetect.areaAmba[i].y);
                            jsonObject.put("width", devMotionDetect.areaAmba[i].width);
                            jsonObject.put("height", devMotionDetect.areaAmba[i].height);
                            jsonObject.put("sensitivity", devMotionDetect.areaAmba[i].sensitivity);
                            areaArray.put(jsonObject);
                        }
                    } else if (null != devMotionDetect.areaHisi) {
                        for (int i = 0; i < devMotionDetect.areaHisi.length; i++) {
                            areaArray.put(devMotionDetect.areaHisi[i]);
                        }
                    }
                    object.put("area", areaArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24031, object.toString());
                if (response.result == 0) {
                    // Posts the argument object back on success; nothing is re-read from the
                    // device.
                    postSuccess(callback, devMotionDetect);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取声音检测配置
     */
    public void getAudioDetectConfig(final ISdkCallback<DevAudioDetect> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // Channel 255 is sent, as in the motion detection read.
                    jsonObject.put("channel", 255);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 32021, jsonObject.toString());
                if (response.result == 0) {
                    DevAudioDetect edInfo = null;
                    if (response.json != null) {
                        JSONObject devObj = response.json;
                        edInfo = new DevAudioDetect();
                        try {
                            if (!devObj.isNull("enable")) {
                                edInfo.enable = devObj.getInt("enable");
                            }
                            if (!devObj.isNull("linkage")) {
                                edInfo.linkage = devObj.getInt("linkage");
                            }
                            if (!devObj.isNull("snapInterval")) {
                                edInfo.snapInterval = devObj.getInt("snapInterval");
                            }
                            if (!devObj.isNull("triggerInterval")) {
                                edInfo.triggerInterval = devObj.getInt("triggerInterval");
                            }
                            if (!devObj.isNull("sensitivity")) {
                                edInfo.sensitivity = devObj.getInt("sensitivity");
                            }
                            if (!devObj.isNull("schedule")) {
                                JSONArray array = devObj.getJSONArray("schedule");
                                // schedule is copied into a new array sized to the reply's array.
                                edInfo.schedule = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    edInfo.schedule[i] = array.getLong(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, edInfo);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 声音检测
     *
     * @param devAudioDetect
     * @param callback
     */
    public void setAudioDetectConfig(final DevAudioDetect devAudioDetect, final ISdkCallback<DevAudioDetect> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // Unlike the motion setter, no channel key is sent; schedule must be non-null.
                    jsonObject.put("enable", devAudioDetect.enable);
                    jsonObject.put("linkage", devAudioDetect.linkage);
                    jsonObject.put("snapInterval", devAudioDetect.snapInterval);
                    jsonObject.put("triggerInterval", devAudioDetect.triggerInterval);
                    jsonObject.put("sensitivity", devAudioDetect.sensitivity);
                    JSONArray scheduleArray = new JSONArray();
                    for (int i = 0; i < devAudioDetect.schedule.length; i++) {
                        scheduleArray.put(devAudioDetect.schedule[i]);
                    }
                    jsonObject.put("schedule", scheduleArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 32019, jsonObject.toString());
                if (response.result == 0) {
                    postSuccess(callback, devAudioDetect);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 开始录制
     *
     * @param callback   callback
     */
    public void startRecord(final String dstPath, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("startRecord start.handle=" + handle);
                // dstPath is handed to the SDK as the recording destination; only the result code
                // is checked.
                result = IvyIoSdkJni.startRecord(handle, 1, dstPath, 0, 0);
                Logs.d("startRecord end.handle=" + handle + ",result=" + result);

                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 停止录制
     *
     * @param callback callback
     */
    public void stopRecord(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("stopRecord start.handle=" + handle);
                // Stop takes no path; only the result code decides the callback.
                result = IvyIoSdkJni.stopRecord(handle, 0);
                Logs.d("stopRecord end.handle=" + handle + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 获取时间
     *
     * @param systemTime
     * @return 命令结果
     */
    private int getSystemTime(DevSystemTime systemTime) {
        // Fills systemTime in place and returns the command result; on a non-zero result or
        // missing JSON the object keeps its prior values. Reply keys month, min and Dst map to the
        // fields mon, minute and dst.
        SDKResponse response = CmdHelper.sendCmd(handle, 26021, "");
        if (response.result == 0) {
            if (response.json != null) {
                JSONObject object = response.json;
                try {
                    if (!object.isNull("dateFormat")) {
                        systemTime.dateFormat = object.getInt("dateFormat");
                    }
                    if (!object.isNull("timeFormat")) {
                        systemTime.timeFormat = object.getInt("timeFormat");
                    }
                    if (!object.isNull("Dst")) {
                        systemTime.dst = object.getInt("Dst");
                    }
                    if (!object.isNull("isDst")) {
                        systemTime.isDst = object.getInt("isDst");
                    }
                    if (!object.isNull("ntpServer")) {
                        systemTime.ntpServer = object.getString("ntpServer");
                    }
                    if (!object.isNull("year")) {
                        systemTime.year = object.getInt("year");
                    }
                    if (!object.isNull("month")) {
                        systemTime.mon = object.getInt("month");
                    }
                    if (!object.isNull("day")) {
                        systemTime.day = object.getInt("day");
                    }
                    if (!object.isNull("hour")) {
                        systemTime.hour = object.getInt("hour");
                    }
                    if (!object.isNull("min")) {
                        systemTime.minute = object.getInt("min");
                    }
                    if (!object.isNull("sec")) {
                        systemTime.sec = object.getInt("sec");
                    }
                    if (!object.isNull("timeZone")) {
                        systemTime.timeZone = object.getInt("timeZone");
                    }
                    if (!object.isNull("timeSource")) {
                        systemTime.timeSource = object.getInt("timeSource");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.result;
    }

    /**
     * Writes all thirteen fields under the same keys getSystemTime reads, so a read-then-set round
     * trip keeps the values a caller left alone; only the command result is returned.
     */
    private int setSystemTime(DevSystemTime systemTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("isDst", systemTime.isDst);
            object.put("Dst", systemTime.dst);
            object.put("ntpServer", systemTime.ntpServer);
            object.put("year", systemTime.year);
            object.put("month", systemTime.mon);
            object.put("day", systemTime.day);
            object.put("hour", systemTime.hour);
            object.put("min", systemTime.minute);
            object.put("sec", systemTime.sec);
            object.put("timeZone", systemTime.timeZone);
            object.put("timeSource", systemTime.timeSource);
            object.put("dateFormat", systemTime.dateFormat);
            object.put("timeFormat", systemTime.timeFormat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SDKResponse response = CmdHelper.sendCmd(handle, 26019, object.toString());
        return response.result;
    }

    /**
     * A null callback is skipped; otherwise onSuccess runs later on the main thread, after the
     * executor task may already have finished.
     */
    private <T> void postSuccess(final ISdkCallback<T> callback, final T returnData) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onSuccess(returnData);
                }
            });
        }
    }

    /**
     * Same main-thread hand-off for onError, also skipped for a null callback.
     */
    private void postError(final ISdkCallback callback, final int errorCode) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onError(errorCode);
                }
            });
        }
    }

    /**
     * Destroys the handle on the calling thread before notifying, except for code 15, which keeps
     * it; the destroy happens even when callback is null.
     */
    private void postLoginError(ISdkCallback callback, final int errorCode) {
        if (15 != errorCode) {
            destroyBySyn();
        }
        if (callback != null) {
            mainHandler.post(new Runnable() {
                public void run() {
                    callback.onLoginError(errorCode);
                }
            });
        }
    }

    /**
     * 添加观察者，第一个观察者加入时启动事件线程
     *
     * @param observer
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        Logs.e("addObserver");
        super.addObserver(observer);
        // The thread starts when the count becomes exactly 1; later observers share the same
        // thread.
        int i = countObservers();
        if (i == 1) {
            eventMessageThread = new EventMessageThread();
            eventMessageThread.start();
        }
    }

    /**
     * 移除观察者，没有观察者时停止事件线程
     *
     * @param observer
     */
    @Override
    public synchronized void deleteObserver(Observer observer) {
        Logs.e("deleteObserver");
        super.deleteObserver(observer);
        // stopRunnable only clears the loop flag; the thread ends after its current getEvent call
        // or 200 ms sleep.
        int i = countObservers();
        if (i == 0) {
            if (null != eventMessageThread) {
                eventMessageThread.stopRunnable();
            }
            eventMessageThread = null;
        }
    }

    /**
     * 获取分辨率选项
     *
     * @param devAbility
     * @param devInfo
     * @return 分辨率选项
     */
    public EDefinitionItem.EResolutionMode[] getDefinitionItems(DevAbility devAbility, DevInfo devInfo) {
        // Missing ability or info falls back to the NORMAL set. The checks run in order, so
        // bStreamMode wins over both platform tests, and 313E is tested before 315DM, which also
        // needs the sensor type from devInfo.
        if (null == devAbility || null == devInfo) {
            return EDefinitionItem.NORMAL.getResolutionItem();
        }
        if (devAbility.bStreamMode) {
            return EDefinitionItem.LOWEST.getResolutionItem();
        } else if (CommonUtil.is313EPlatform(devAbility)) {
            //mstar313E平台
            return EDefinitionItem.MSTAR_313E.getResolutionItem();
        } else if (CommonUtil.is315DMPlatform(devAbility, devInfo.sensorType)) {
            return EDefinitionItem.MSTAR_400W.getResolutionItem();
        } else {
            return EDefinitionItem.NORMAL.getResolutionItem();
        }
    }

    /**
     * 切换分辨率
     *
     * @param definition
     * @param callback
     */
    public void changeDefinition(final int definition, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // definition is sent as streamMode; the caller learns only success or failure.
                    object.put("streamMode", definition);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24023, object.toString());
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 处理码流类型切换事件
     *
     * @param data
     */
    private void doStreamTypeEventChg(String data) {
        // Called from the event thread for events 42035 and 42036.
        Logs.d("event message(STREAMTYPE_EVENT_CHG):" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject dataJson = new JSONObject(data);
                if (!dataJson.isNull("streamType")) {
                    int streamType = dataJson.getInt("streamType");
                    Logs.d("event message(STREAMTYPE_EVENT_CHG):" + strStreamParam);
                    // Nothing happens until an earlier 42033 or 42034 event has stored
                    // strStreamParam, and a negative streamType is ignored.
                    if (!TextUtils.isEmpty(strStreamParam)) {
                        if (streamType >= 0) {
                            try {
                                JSONObject object = new JSONObject(strStreamParam);
                                if (!object.isNull("param")) {
                                    JSONArray array = object.getJSONArray("param");
                                    // Both arrays are sized to param, with 0 for entries lacking a
                                    // key. For param [{bitRate 2048, resolution 0}, {bitRate 512,
                                    // resolution 1}] and streamType 1, getVideoStreamMode(512, 1)
                                    // is called.
                                    int[] bitRates = new int[array.length()];
                                    int[] resolutions = new int[array.length()];
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        if (!jsonObject.isNull("bitRate")) {
                                            bitRates[i] = jsonObject.getInt("bitRate");
                                        }
                                        if (!jsonObject.isNull("resolution")) {
                                            resolutions[i] = jsonObject.getInt("resolution");
                                        }
                                    }
                                    // streamType is an index into the stored param array; one at
                                    // or past the array's length is ignored. An entry without
                                    // bitRate or resolution contributes 0.
                                    if (streamType < array.length()) {
                                        getVideoStreamMode(bitRates[streamType], resolutions[streamType]);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据比特率和分辨率获取设备streamMode并通知观察者
     */
    private void getVideoStreamMode(final int bitRate, final int resolution) {
        Global.es.execute(
                new Runnable() {
                    public void run() {
                        // A failed login returns silently: no callback, no observer message and no
                        // handle destroy.
                        int result = login();
                        if (result != 0) {
                            return;
                        }
                        JSONObject object = new JSONObject();
                        try {
                            object.put("bitRate", bitRate);//比特率
                            object.put("resolution", resolution);//分辨率
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The bit rate and resolution pair is sent to command 24025, whose reply
                        // supplies streamMode.
                        SDKResponse response = CmdHelper.sendCmd(handle, 24025, object.toString());
                        Logs.d("当前清晰度:" + response.json);
                        if (response.result == 0) {
                            if (response.json != null) {
                                JSONObject resultJson = response.json;
                                try {
                                    if (!resultJson.isNull("streamMode")) {
                                        int streamMode = resultJson.getInt("streamMode");
                                        //通知观察者
                                        Message msg = new Message();
                                        msg.what = 42046;
                                        msg.obj = streamMode;
                                        setChanged();
                                        notifyObservers(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 在线升级
     *
     * @param url
     * @param callback
     */
    public void setOnlineUpgrade(final String url, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // The url is Base64 encoded without line breaks; bitCh 0 and type 1 are fixed.
                    object.put("bitCh", 0);
                    object.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
                    object.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setOnlineUpgrade start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 26035, object.toString());
                if (response.result == 0) {
                    Logs.d("setOnlineUpgrade success, result=" + response.json);
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 推送服务器配置
     *
     * @param tag
     * @param address
     * @param port
     * @param callback
     */
    public void setPushConfig(final String tag, final String address, final int port, final boolean supportRichMedia, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    // isEnable 1 and pushServer 255 are fixed; tag is sent under the key fosTag.
                    object.put("isEnable", 1);
                    object.put("pushServer", 255);
                    object.put("fosTag", tag);
                    object.put("server", address);
                    object.put("port", port);

                    // All three rich-media keys follow the one flag: 1 when supported, 0
                    // otherwise.
                    if (supportRichMedia) {
                        object.put("richMediaEnable", 1);
                        object.put("richMediaType", 1);
                        object.put("supportRichMedia", 1);
                    } else {
                        object.put("richMediaEnable", 0);
                        object.put("richMediaType", 0);
                        object.put("supportRichMedia", 0);
                    }
                    Logs.d("setPushConfig start.");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 34019, object.toString());
                if (response.result == 0) {
                    Logs.d("setPushConfig success, result=" + response.json);
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取推送配置
     *
     * @param mask
     * @param callback
     */
    public void getPushConfig(final int mask, final ISdkCallback callback) {
        Global.es.submit(new Runnable() {
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                boolean success = false;
                Logs.d("getPushConfig start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 34021, "");
                Logs.d("getPushConfig end.");
                PushConfigInfo configInfo = new PushConfigInfo();
                // Success needs both result 0 and a JSON body; a 0 result without JSON is reported
                // through onError with code 0.
                if (response.result == 0 && null != response.json) {
                    success = true;
                    Logs.d("getPushConfig result=" + response.json.toString());
                    JSONObject jObj = response.json;
                    try {
                        if (!jObj.isNull("isEnable")) {
                            configInfo.isEnable = jObj.getInt("isEnable");
                        }
                        if (!jObj.isNull("statusMsg")) {
                            configInfo.statusMsg = jObj.getString("statusMsg");
                        }
                        if (!jObj.isNull("pushServer")) {
                            configInfo.pushServer = jObj.getInt("pushServer");
                        }
                        if (!jObj.isNull("tag")) {
                            configInfo.tag = jObj.getString("tag");
                        }
                        // The reply's fosTag fills FosTag, kept apart from tag.
                        if (!jObj.isNull("fosTag")) {
                            configInfo.FosTag = jObj.getString("fosTag");
                        }
                        if (!jObj.isNull("server")) {
                            configInfo.server = jObj.getString("server");
                        }
                        if (!jObj.isNull("port")) {
                            configInfo.port = jObj.getInt("port");
                        }
                        if (!jObj.isNull("securityServer")) {
                            configInfo.securityServer = jObj.getString("securityServer");
                        }
                        if (!jObj.isNull("securityPort")) {
                            configInfo.securityPort = jObj.getInt("securityPort");
                        }
                        if (!jObj.isNull("richMediaEnable")) {
                            configInfo.richMediaEnable = jObj.getInt("richMediaEnable");
                        }
                        if (!jObj.isNull("richMediaType")) {
                            configInfo.richMediaType = jObj.getInt("richMediaType");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    if (success) {
                        postSuccess(callback, configInfo);
                    } else {
                        postError(callback, response.result);
                    }
                }
            }
        });
    }

    /**
     * 云录像服务器配置
     *
     * @param tag
     * @param address
     * @param port
     * @param callback
     */
    public void setCloudRecord(final String tag, final String streamId, final String address, final int port,
                               final String deviceId, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {

                    // The enable switches are fixed at 1 and the publish token and guid at the
                    // string "1"; tag goes out as the access token.
                    object.put("isEnable", 1);
                    object.put("iProperty", 5);
                    object.put("isEnableAudio", 1);
                    object.put("szStreamId", streamId);
                    object.put("isMainStream", 1);
                    object.put("szPublishToken", "1");
                    object.put("szGuid", "1");
                    object.put("szDevId", deviceId);
                    object.put("szAccessToken", tag);
                    // szPortal joins address and port with a colon, e.g. server and 8080 give
                    // server:8080.
                    object.put("szPortal", address + ":" + port);
                    Logs.d("setCloudRecord start.");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setCloudRecord start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 34027, object.toString());
                if (response.result == 0) {
                    Logs.d("setCloudRecord success, result=" + response.json);
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取人形侦测配置
     *
     * @param callback
     */
    public void getPedestrianDetectConfig(final ISdkCallback<PedestrianDetectConfig> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("getPedestrianDetectConfig start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 32043, "");
                Logs.d("getPedestrianDetectConfig end.");
                if (response.result == 0) {
                    PedestrianDetectConfig md = null;
                    if (response.json != null) {
                        // md is null only when the reply had no JSON; absent keys keep the
                        // config's defaults.
                        md = new PedestrianDetectConfig();
                        JSONObject resultJson = response.json;
                        try {
                            if (!resultJson.isNull("isEnable")) {
                                md.isEnable = resultJson.getInt("isEnable");
                            }
                            if (!resultJson.isNull("linkage")) {
                                md.linkage = resultJson.getInt("linkage");
                            }
                            if (!resultJson.isNull("snapInterval")) {
                                md.snapInterval = resultJson.getInt("snapInterval");
                            }
                            if (!resultJson.isNull("triggerInterval")) {
                                md.triggerInterval = resultJson.getInt("triggerInterval");
                            }
                            if (!resultJson.isNull("sensitivity")) {
                                md.sensitivity = resultJson.getInt("sensitivity");
                            }
                            if (!resultJson.isNull("isTrackEnable")) {
                                md.isTrackEnable = resultJson.getInt("isTrackEnable");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, md);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 人形侦测设置
     *
     * @param config
     * @param callback
     */
    public void setPedestrianDetectConfig(final PedestrianDetectConfig config, final ISdkCallback<PedestrianDetectConfig> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("isEnable", config.isEnable);
                    resultJson.put("linkage", config.linkage);
                    resultJson.put("snapInterval", config.snapInterval);
                    resultJson.put("triggerInterval", config.triggerInterval);
                    resultJson.put("sensitivity", config.sensitivity);
                    resultJson.put("isTrackEnable", config.isTrackEnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setPedestrianDetectConfig start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 32041, resultJson.toString());
                Logs.d("setPedestrianDetectConfig end.");
                if (response.result == 0) {
                    // Posts the argument object back on success.
                    postSuccess(callback, config);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取人形侦测设备认证信息
     *
     * @param callback
     */

    private void getPedestrianLicenseDeviceInfo(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("getHumanShapeLicense start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 28043, "");
                Logs.d("getHumanShapeLicense end.");
                if (response.result == 0) {
                    // Posts the license string, or an empty string when the reply lacks it.
                    String licenseInfo = "";
                    if (response.json != null) {
                        JSONObject resultJson = response.json;
                        try {
                            if (!resultJson.isNull("license")) {
                                licenseInfo = resultJson.getString("license");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, licenseInfo);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 人形侦测设备认证设置
     *
     * @param callback
     */

    private void setPedestrianLicense(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("setHumanShapeLicense start.");
                // The body is empty; only the command result reaches the callback.
                SDKResponse response = CmdHelper.sendCmd(handle, 28041, "");
                Logs.d("setHumanShapeLicense end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取设备休眠状态
     *
     * @param callback callback
     */
    public void getSleepMode(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getSleepMode start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 34039, "");
                Logs.d("getSleepMode end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks state.
                    int state = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("state")) {
                                state = object.getInt("state");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, state);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 唤醒
     *
     * @param callback callback
     */
    public void deviceWakeUp(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("deviceWakeUp start.");
                // Empty-body command; success means only that result 0 came back.
                SDKResponse response = CmdHelper.sendCmd(handle, 34041, "");
                Logs.d("deviceWakeUp end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设备休眠
     *
     * @param callback callback
     */
    public void deviceSleep(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("deviceSleep start.");
                // Empty-body command reported by result alone, like deviceWakeUp.
                SDKResponse response = CmdHelper.sendCmd(handle, 34035, "");
                Logs.d("deviceSleep end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 重启设备
     *
     * @param callback callback
     */
    public void rebootDevice(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("rebootDevice start.");
                // Empty-body command; success means only that result 0 came back.
                SDKResponse response = CmdHelper.sendCmd(handle, 26023, "");
                Logs.d("rebootDevice end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取WDR模式
     *
     * @param callback callback
     */
    public void getWDRMode(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getWDRMode start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 26133, "");
                Logs.d("getWDRMode end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks mode.
                    int mode = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("mode")) {
                                mode = object.getInt("mode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, mode);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置WDR模式
     *
     * @param callback callback
     */
    public void setWDRMode(final boolean enable, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("channel", 0);
                    // The boolean is sent as 1 or 0 for channel 0.
                    object.put("mode", enable ? 1 : 0);
                    Logs.d("setWDRMode start.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 26079, object.toString());
                Logs.d("setWDRMode end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 设置电源频率
     *
     * @param callback callback
     */
    public void setPowerFrequency(final int mode, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("channel", 0);
                    // mode is passed through unchanged for channel 0.
                    object.put("mode", mode);
                    Logs.d("setPowerFrequency start.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24039, object.toString());
                Logs.d("setPowerFrequency end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取电源频率
     *
     * @param callback callback
     */
    public void getPowerFrequency(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getPowerFrequency start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 24041, "");
                Logs.d("getPowerFrequency end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks mode.
                    int mode = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("mode")) {
                                mode = object.getInt("mode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, mode);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取设备语音提示
     *
     * @param callback callback
     */
    public void getVoiceTipState(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getVoiceTipState start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 26067, "");
                Logs.d("getVoiceTipState end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks isEnable.
                    int isEnable = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("isEnable")) {
                                isEnable = object.getInt("isEnable");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, isEnable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置设备语音提示
     *
     * @param callback callback
     */
    public void setVoiceTipState(final boolean enable, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("channel", 0);
                    // The boolean is sent as 1 or 0 for channel 0.
                    object.put("isEnable", enable ? 1 : 0);
                    Logs.d("setVoiceTipState start.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 26065, object.toString());
                Logs.d("setVoiceTipState end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取网络自适应状态
     *
     * @param callback callback
     */
    public void getNetworkAutoAdapt(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getNetworkAutoAdapt start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 30043, "");
                Logs.d("getNetworkAutoAdapt end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks enable.
                    int enable = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("enable")) {
                                enable = object.getInt("enable");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, enable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置网络自适应
     *
     * @param callback callback
     */
    public void setNetworkAutoAdapt(final boolean enable, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("enable", enable ? 1 : 0);
                    Logs.d("setNetworkAutoAdapt start.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 30041, object.toString());
                Logs.d("setNetworkAutoAdapt end.");
                if (response.result == 0) {
                    // Posts the Boolean argument back, where the other boolean setters here post
                    // null.
                    postSuccess(callback, enable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 分页获取图片列表
     *
     * @param sTime       开始时间
     * @param endTime     结束时间
     * @param pictureType 图片类型
     * @param startNo     开始序号
     * @param callback    callback
     */
    public void getPictureList(final int sTime, final int endTime, final int pictureType,
                               final int startNo, final ISdkCallback<PictureList> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                // The structure set depends on the cached ability: only when getDevAbility has
                // filled it with isEnableNewPictureType are the Type1 search and list used, which
                // also carry a parallel listEx; otherwise, including before any ability fetch,
                // Type0 is used.
                if (null != ability && ability.isEnableNewPictureType) {
                    SearchPictureType1 searchPictureType1 = new SearchPictureType1();
                    searchPictureType1.sTime = sTime;
                    searchPictureType1.eTime = endTime;
                    searchPictureType1.type = pictureType;
                    searchPictureType1.startNo = startNo;
                    // Each page holds up to 20 pictures from startNo.
                    searchPictureType1.count = 20;

                    Logs.d("getPictureList start.handle=" + handle);
                    PictureListType1 picture = new PictureListType1();
                    int ret = IvyIoSdkJni.getPictureList(handle, searchPictureType1, picture, 30000, 0);
                    Logs.d("getPictureList end.handle=" + handle + ",result=" + ret);

                    if (ret == 0) {
                        // No pictures at all is posted as success with null rather than an empty
                        // list.
                        if ((picture.curCount == 0) && (picture.totalCount == 0)) {
                            postSuccess(callback, null);
                        } else {

                            if (picture.list != null && picture.list.length > 0) {
                                List<PictureInfo> picinfoList = new ArrayList<PictureInfo>();

                                List<PictureInfoEx> picExInfoList = new ArrayList<PictureInfoEx>();

                                for (int i = 0; i < picture.list.length; i++) {
                                    PictureInfo picInfo = picture.list[i];
                                    PictureInfoEx picInfoEx = picture.listEx[i];
                                    // The first entry whose type, time and format are all 0 marks
                                    // the end; it and every later slot are dropped. With six slots
                                    // where the fourth is all zeros, three entries remain.
                                    if ((picInfo.type == 0) && (0 == picInfo.time) && (picInfo.format == 0)) {
                                        break;
                                    } else {
                                        // listEx is trimmed in step with list so index i still
                                        // pairs the same picture in both arrays.
                                        picExInfoList.add(picInfoEx);
                                        picinfoList.add(picInfo);
                                    }
                                }
                                PictureInfo[] picInfoArray = new PictureInfo[0];
                                // toArray with a zero-length array allocates a new array of the
                                // exact size, replacing the untrimmed one in the posted object.
                                picture.list = picinfoList.toArray(picInfoArray);

                                PictureInfoEx[] picInfoExArray = new PictureInfoEx[0];
                                picture.listEx = picExInfoList.toArray(picInfoExArray);
                            }

                            postSuccess(callback, picture);
                        }
                    } else {
                        postError(callback, ret);
                    }
                } else {
                    SearchPictureType0 searchPictureType0 = new SearchPictureType0();
                    searchPictureType0.sTime = sTime;
                    searchPictureType0.eTime = endTime;
                    searchPictureType0.type = pictureType;
                    searchPictureType0.startNo = startNo;
                    searchPictureType0.count = 20;

                    Logs.d("getPictureList start.handle=" + handle);
                    PictureListType0 picture = new PictureListType0();
                    int ret = IvyIoSdkJni.getPictureList(handle, searchPictureType0, picture, 30000, 0);
                    Logs.d("getPictureList end.handle=" + handle + ",result=" + ret);

                    if (ret == 0) {
                        if ((picture.curCount == 0) && (picture.totalCount == 0)) {
                            postSuccess(callback, null);
                        } else {

                            if (picture.list != null && picture.list.length > 0) {
                                List<PictureInfo> picinfoList = new ArrayList<PictureInfo>();
                                for (int i = 0; i < picture.list.length; i++) {
                                    PictureInfo picInfo = picture.list[i];
                                    // Same end-marker trimming as the Type1 branch, without a
                                    // listEx to keep aligned.
                                    if ((picInfo.type == 0) && (0 == picInfo.time) && (picInfo.format == 0)) {
                                        break;
                                    } else {
                                        picinfoList.add(picInfo);
                                    }
                                }
                                PictureInfo[] picInfoArray = new PictureInfo[0];
                                picture.list = picinfoList.toArray(picInfoArray);
                            }

                            postSuccess(callback, picture);
                        }
                    } else {
                        postError(callback, ret);
                    }
                }
            }
        });
    }


    /**
     * 下载图片
     *
     * @param pictureInfo 图片信息
     * @param callback    下载完成的回调
     */
    public void downloadPictureFile(PictureDetail pictureInfo,
                                    final ISdkCallback<PictureFile> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                // The same cached ability flag picks the request type, so a picture listed on one
                // branch is fetched on the same branch as long as the cache has not changed in
                // between.
                if (null != ability && ability.isEnableNewPictureType) {
                    GetMultiPictureType1 getMultiPictureType1 = new GetMultiPictureType1();
                    // Exactly one picture is requested, identified by format, time and type copied
                    // from pictureInfo.
                    getMultiPictureType1.countOfUsed = 1;
                    getMultiPictureType1.pictureInfo = new PictureInfo[1];
                    PictureInfo pi = new PictureInfo();
                    getMultiPictureType1.pictureInfo[0] = pi;
                    getMultiPictureType1.pictureInfo[0].format = pictureInfo.format;
                    getMultiPictureType1.pictureInfo[0].time = pictureInfo.time;
                    getMultiPictureType1.pictureInfo[0].type = pictureInfo.type;

                    getMultiPictureType1.pictureInfoEx = new PictureInfoEx[1];
                    PictureInfoEx piInfoEx = new PictureInfoEx();
                    getMultiPictureType1.pictureInfoEx[0] = piInfoEx;
                    // Only the Type1 request carries weight and direction, through a one-element
                    // pictureInfoEx.
                    getMultiPictureType1.pictureInfoEx[0].weight = pictureInfo.weight;
                    getMultiPictureType1.pictureInfoEx[0].direction = pictureInfo.direction;

                    Logs.d("downloadPictureFile start.handle=" + handle);
                    PictureFileArrayType0 pictureFileArray = new PictureFileArrayType0();
                    IvyIoInteger recordCntInteger = new IvyIoInteger(1);
                    int ret = IvyIoSdkJni.getPicture(handle, getMultiPictureType1, pictureFileArray, recordCntInteger, 30000, 0);
                    Logs.d("downloadPictureFile end.handle=" + handle + ",result=" + ret);

                    if (ret == 0) {
                        // Only files[0] is posted; an empty result is reported through onError
                        // with code 0.
                        if (null != pictureFileArray.files && pictureFileArray.files.length > 0) {
                            postSuccess(callback, pictureFileArray.files[0]);
                        } else {
                            postError(callback, ret);
                        }
                    } else {
                        postError(callback, ret);
                    }
                } else {
                    GetMultiPictureType0 getMultiPictureType0 = new GetMultiPictureType0();
                    getMultiPictureType0.countOfUsed = 1;
                    getMultiPictureType0.pictureInfo = new PictureInfo[1];
                    PictureInfo pi = new PictureInfo();
                    getMultiPictureType0.pictureInfo[0] = pi;
                    // The Type0 request names the picture by format, time and type only.
                    getMultiPictureType0.pictureInfo[0].format = pictureInfo.format;
                    getMultiPictureType0.pictureInfo[0].time = pictureInfo.time;
                    getMultiPictureType0.pictureInfo[0].type = pictureInfo.type;

                    Logs.d("downloadPictureFile start.handle=" + handle);
                    PictureFileArrayType0 pictureFileArray = new PictureFileArrayType0();
                    IvyIoInteger recordCntInteger = new IvyIoInteger(1);
                    int ret = IvyIoSdkJni.getPicture(handle, getMultiPictureType0, pictureFileArray, recordCntInteger, 30000, 0);
                    Logs.d("downloadPictureFile end.handle=" + handle + ",result=" + ret);

                    if (ret == 0) {
                        // Only files[0] is posted; an empty result gives onError with code 0.
                        if (null != pictureFileArray.files && pictureFileArray.files.length > 0) {
                            postSuccess(callback, pictureFileArray.files[0]);
                        } else {
                            postError(callback, ret);
                        }
                    } else {
                        postError(callback, ret);
                    }
                }
            }
        });
    }


    /**
     * 获取OSD配置
     *
     * @param callback 回调
     */
    public void getOSDSetting(final ISdkCallback<OSDSetting> callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getOSDSetting start.handle=" + handle);
                SDKResponse response = CmdHelper.sendCmd(handle, 24045, "");
                Logs.d("getOSDSetting end.");

                if (response.result == 0) {
                    OSDSetting osdSetting = null;
                    if (response.json != null) {
                        osdSetting = new OSDSetting();
                        JSONObject objResult = response.json;
                        try {
                            if (!objResult.isNull("osdType")) {
                                // osdType is a bit set read low bit first into four flags:
                                // timestamp, device name, temperature and humidity, mask. For
                                // osdType 9, binary 1001, the flags become 1, 0, 0, 1.
                                byte[] osdArray = int2byteArr(objResult.getInt("osdType"), 4);
                                osdSetting.isEnableTimeStamp = osdArray[0];
                                osdSetting.isEnableDevName = osdArray[1];
                                osdSetting.isEnableTempAndHumid = osdArray[2];
                                osdSetting.isEnableOSDMask = osdArray[3];
                            }
                            if (!objResult.isNull("dispPos")) {
                                osdSetting.dispPos = objResult.getInt("dispPos");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // osdSetting is null only when the reply had no JSON.
                    postSuccess(callback, osdSetting);
                } else {
                    postError(callback, response.result);
                }
            }
        });

    }

    /**
     * 设置OSD配置
     *
     * @param osdSetting 具体配置
     * @param callback   callback
     */
    public void setOSDSetting(final OSDSetting osdSetting, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("setOSDSetting start.handle=" + handle);
                // The four flags are packed back in the same bit order getOSDSetting unpacks; each
                // is cast to byte and expected to be 0 or 1, so flags 1, 1, 0, 1 pack to 11.
                byte[] osdArray = new byte[]{(byte) osdSetting.isEnableTimeStamp, (byte) osdSetting.isEnableDevName, (byte) osdSetting.isEnableTempAndHumid, (byte) osdSetting.isEnableOSDMask};
                int osdType = byteArr2int(osdArray);
                JSONObject object = new JSONObject();
                try {
                    object.put("osdType", osdType);
                    object.put("dispPos", osdSetting.dispPos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SDKResponse response = CmdHelper.sendCmd(handle, 24043, object.toString());
                Logs.d("setOSDSetting end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 把byte数组转换为int值  低位在低
     *
     * @param array 待转换的数组
     * @return 转换后的int值
     */
    private static int byteArr2int(byte[] array) {
        // Each byte is shifted left by its index and ORed in, so a 0 or 1 at index i lands on bit
        // i: [1, 0, 1, 0] gives 1 | 4 = 5.
        int ret = 0;
        for (int i = 0; i < array.length; i++) {
            ret |= (array[i] << i);
        }
        return ret;
    }

    /**
     * 把int值转换为指定长度的byte数组  低位在低
     *
     * @param ret  待转换的int值
     * @param size 指定数组大小
     * @return 转换后的byte数组
     */
    private static byte[] int2byteArr(int ret, int size) {
        // Bit i of ret becomes 0 or 1 in array[i]; bits at size or above are ignored. ret 6 with
        // size 4 gives [0, 1, 1, 0].
        byte[] array = new byte[size];
        for (int i = 0; i < size; i++) {
            array[i] = (byte) ((ret >> i) & 0x01);
        }
        return array;
    }

    /**
     * 设置红外灯调节时间
     *
     * @param scheduleConfig 调节时间配置
     * @param callback       callback
     */
    public void setNightVisionSchedule(final ScheduleInfraledConfig scheduleConfig, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("setNightVisionSchedule start.handle=" + handle);

                JSONObject object = new JSONObject();
                try {
                    // Three time slots, indexes 0 to 2, are flattened into suffixed keys; each of
                    // the four arrays must hold at least three entries.
                    object.put("startHour0", scheduleConfig.startHour[0]);
                    object.put("startMin0", scheduleConfig.startMin[0]);
                    object.put("endHour0", scheduleConfig.endHour[0]);
                    object.put("endMin0", scheduleConfig.endMin[0]);

                    object.put("startHour1", scheduleConfig.startHour[1]);
                    object.put("startMin1", scheduleConfig.startMin[1]);
                    object.put("endHour1", scheduleConfig.endHour[1]);
                    object.put("endMin1", scheduleConfig.endMin[1]);

                    object.put("startHour2", scheduleConfig.startHour[2]);
                    object.put("startMin2", scheduleConfig.startMin[2]);
                    object.put("endHour2", scheduleConfig.endHour[2]);
                    object.put("endMin2", scheduleConfig.endMin[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 24057, object.toString());
                Logs.d("setNightVisionSchedule end.");
                if (response.result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取夜视灯调节时间
     *
     * @param callback callback
     */
    public void getNightVisionSchedule(final ISdkCallback<ScheduleInfraledConfig> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("getNightVisionSchedule start.");

                SDKResponse response = CmdHelper.sendCmd(handle, 24059, "");
                Logs.d("getNightVisionSchedule end.");
                if (response.result == 0) {
                    ScheduleInfraledConfig infraledConfig = null;
                    if (response.json != null) {
                        JSONObject jObj = response.json;
                        // Values go into the arrays of a new ScheduleInfraledConfig, which must
                        // provide at least three entries each; an absent key leaves that slot at
                        // its initial value.
                        infraledConfig = new ScheduleInfraledConfig();
                        try {
                            if (!jObj.isNull("startHour0")) {
                                infraledConfig.startHour[0] = jObj.getInt("startHour0");
                            }
                            if (!jObj.isNull("startMin0")) {
                                infraledConfig.startMin[0] = jObj.getInt("startMin0");
                            }
                            if (!jObj.isNull("endHour0")) {
                                infraledConfig.endHour[0] = jObj.getInt("endHour0");
                            }
                            if (!jObj.isNull("endMin0")) {
                                infraledConfig.endMin[0] = jObj.getInt("endMin0");
                            }

                            if (!jObj.isNull("startHour1")) {
                                infraledConfig.startHour[1] = jObj.getInt("startHour1");
                            }
                            if (!jObj.isNull("startMin1")) {
                                infraledConfig.startMin[1] = jObj.getInt("startMin1");
                            }
                            if (!jObj.isNull("endHour1")) {
                                infraledConfig.endHour[1] = jObj.getInt("endHour1");
                            }
                            if (!jObj.isNull("endMin1")) {
                                infraledConfig.endMin[1] = jObj.getInt("endMin1");
                            }
                            if (!jObj.isNull("startHour2")) {
                                infraledConfig.startHour[2] = jObj.getInt("startHour2");
                            }
                            if (!jObj.isNull("startMin2")) {
                                infraledConfig.startMin[2] = jObj.getInt("startMin2");
                            }
                            if (!jObj.isNull("endHour2")) {
                                infraledConfig.endHour[2] = jObj.getInt("endHour2");
                            }
                            if (!jObj.isNull("endMin2")) {
                                infraledConfig.endMin[2] = jObj.getInt("endMin2");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, infraledConfig);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 设置灯启用禁用
     *
     * @param enable   灯启用禁用
     * @param callback callback
     */
    public void setLedEnableState(final int enable, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("setLedEnable start.handle=" + handle);

                JSONObject object = new JSONObject();
                try {
                    // The int is sent as isEnable and posted back on success.
                    object.put("isEnable", enable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(handle, 26061, object.toString());
                Logs.d("setLedEnable end.");
                if (response.result == 0) {
                    postSuccess(callback, enable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }


    /**
     * 获取灯启用禁用
     *
     * @param callback callback
     */
    public void getLedEnableState(final ISdkCallback<Integer> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }
                Logs.d("getLedEnableState start.handle=" + handle);

                SDKResponse response = CmdHelper.sendCmd(handle, 26063, "");
                Logs.d("getLedEnableState end.");
                if (response.result == 0) {
                    // Defaults to 0 when the reply lacks isEnable.
                    int status = 0;
                    if (response.json != null) {
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("isEnable")) {
                                status = object.getInt("isEnable");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, status);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取计划录像配置
     *
     * @param callback callback
     */
    public void getScheduleRecordingConfig(final ISdkCallback<ScheduleRecordConfig> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                Logs.d("getScheduleRecordingConfig start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 28049, "");
                Logs.d("getScheduleRecordingConfig end.");
                if (response.result == 0) {
                    ScheduleRecordConfig scheduleRecordConfig = null;
                    if (response.json != null) {
                        scheduleRecordConfig = new ScheduleRecordConfig();
                        JSONObject object = response.json;
                        try {
                            if (!object.isNull("isEnable")) {
                                scheduleRecordConfig.isEnable = object.getInt("isEnable");
                            }
                            if (!object.isNull("isEnableAudio")) {
                                scheduleRecordConfig.isEnableAudio = object.getInt("isEnableAudio");
                            }
                            if (!object.isNull("recordLevel")) {
                                scheduleRecordConfig.recordLevel = object.getInt("recordLevel");
                            }
                            if (!object.isNull("spaceFullMode")) {
                                scheduleRecordConfig.spaceFullMode = object.getInt("spaceFullMode");
                            }
                            if (!object.isNull("streamType")) {
                                scheduleRecordConfig.streamType = object.getInt("streamType");
                            }
                            if (!object.isNull("schedule")) {
                                JSONArray array = object.getJSONArray("schedule");
                                for (int i = 0; i < array.length(); i++) {
                                    // Reply entries are written in order into the schedule array
                                    // the config already holds; no new array is made.
                                    scheduleRecordConfig.schedule[i] = array.getLong(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // scheduleRecordConfig is null only when the reply had no JSON.
                    postSuccess(callback, scheduleRecordConfig);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 设置计划录像配置
     *
     * @param scheduleRecordConfig 计划录像配置
     * @param callback             callback
     */
    public void setScheduleRecordingConfig(final ScheduleRecordConfig scheduleRecordConfig, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                JSONObject object = new JSONObject();
                try {
                    object.put("isEnable", scheduleRecordConfig.isEnable);
                    object.put("isEnableAudio", scheduleRecordConfig.isEnableAudio);
                    object.put("recordLevel", scheduleRecordConfig.recordLevel);
                    object.put("spaceFullMode", scheduleRecordConfig.spaceFullMode);
                    object.put("streamType", scheduleRecordConfig.streamType);
                    JSONArray array = new JSONArray();
                    // The whole schedule array is sent, and the config object is echoed on
                    // success.
                    for (int i = 0; i < scheduleRecordConfig.schedule.length; i++) {
                        array.put(scheduleRecordConfig.schedule[i]);
                    }
                    object.put("schedule", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setScheduleRecordingConfig start.");
                SDKResponse response = CmdHelper.sendCmd(handle, 28051, object.toString());
                Logs.d("setScheduleRecordingConfig end.");
                if (response.result == 0) {
                    postSuccess(callback, scheduleRecordConfig);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 下载sd卡文件Type1和Type0
     *
     * @param playbackRecordInfo
     * @param dstPath
     * @param callback
     */
    public void downloadSDCardRecord(final PlaybackRecordInfo playbackRecordInfo, final String dstPath, final ISdkCallback callback) {
        // Runs on Global.single_es, the executor cancelSDCardDownload also uses, not on Global.es.
        Global.single_es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                // The record must match the flag from the last real login:
                // PlaybackRecordListInfoArgsType0 when it is true, PlaybackRecordListInfoArgsType1
                // otherwise, which is what getPBList builds per SDK version. Another type throws
                // ClassCastException inside the task and no callback fires.
                if (isIvySmartDevice) {
                    PlaybackRecordListInfoArgsType0 playbackRecordListInfoArgsType0 = (PlaybackRecordListInfoArgsType0) playbackRecordInfo;
                    DownloadRecord downloadRecord;
                    int result;
                    Logs.d("downloadRecord start.handle=" + handle);
                    downloadRecord = new DownloadRecord();
                    downloadRecord.channel = playbackRecordListInfoArgsType0.channel;
                    // sTime and eTime are narrowed with an int cast for DownloadRecord.
                    downloadRecord.endTime = (int) playbackRecordListInfoArgsType0.eTime;
                    downloadRecord.startTime = (int) playbackRecordListInfoArgsType0.sTime;
                    downloadRecord.recordType = playbackRecordListInfoArgsType0.recordType;
                    result = IvyIoSdkJni.downloadRecord(handle, downloadRecord, dstPath, 30000);
                    Logs.d("downloadRecord end.handle=" + handle + ",result=" + result);
                    if (result == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, result);
                    }
                } else {
                    PlaybackRecordListInfoArgsType1 playbackRecordListInfoArgsType1 = (PlaybackRecordListInfoArgsType1) playbackRecordInfo;
                    Logs.d("downloadSDCardRecord start.handle=" + handle);
                    // This branch downloads by recordPath alone; only the result code is checked.
                    int result = IvyIoSdkJni.startDownLoadFosIPCRecord(handle, playbackRecordListInfoArgsType1.recordPath, dstPath, 60000);
                    Logs.d("downloadSDCardRecord end.handle=" + handle + ",result=" + result);
                    if (result == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, result);
                    }
                }
            }
        });
    }

    /**
     * 取消sd卡下载文件
     *
     * @param callback
     */
    public void cancelSDCardDownload(final ISdkCallback callback) {
        Global.single_es.execute(new Runnable() {
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                if (isIvySmartDevice) {
                    // The cancel call's result is not checked, so this branch always reports
                    // success; the other branch reports the stop call's result.
                    IvyIoSdkJni.downloadRecordCancel(handle);
                    postSuccess(callback, null);
                } else {
                    Logs.d("downloadSDCardRecord start.handle=" + handle);
                    int result = IvyIoSdkJni.stopDownLoadFosIPCRecord(handle, 30000);
                    Logs.d("downloadSDCardRecord end.handle=" + handle + ",result=" + result);
                    if (result == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, result);
                    }
                }
            }
        });
    }


    /**
     * 修改设备名
     *
     * @param devName  设备名
     * @param callback callback
     */
    public void updateDeviceName(final String devName, final ISdkCallback callback) {

        //去除首尾空白符，替换中间的空格为下划线
        final String finalDevName = devName.trim().replaceAll(" +", "_");
        // devName must be non-null, as trim runs on the caller's thread before the task is queued;
        // "  Front   Door " becomes "Front_Door".
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int error = login();
                if (error != 0) {
                    postLoginError(callback, error);
                    return;
                }

                // A name of only the allowed characters, 1 to 20 long, goes out Base64 encoded
                // with command 22027.
                if (finalDevName.matches(reg_need_modify_device_name)) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("devName", Base64.encodeToString(finalDevName.getBytes(), Base64.NO_WRAP));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Logs.d("updateDeviceName start.handle=" + handle);
                    SDKResponse response = CmdHelper.sendCmd(handle, 22027, object.toString());
                    Logs.d("updateDeviceName end.");
                    if (response.result == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, response.result);
                    }
                } else if (null != ability && ability.isEnableMinorLanguage) {
                    String devCmd = "cmd=setDevNameUnicode&devNameUnicode=" + stringToUnicode(finalDevName);
                    try {
                        Logs.e("doCGIstart" + devCmd);
                        String result = CmdHelper.doCGI(handle, devCmd);
                        Logs.e("doCGIend" + result);
                        if (!TextUtils.isEmpty(result)) {
                            String resultStr = "";
                            // The text between <result> and </result> is taken; only "0" there
                            // counts as success, and a reply without both tags leaves an empty
                            // string and gives onError(-1).
                            if (result.contains("<result>") && result.contains("</result>")) {
                                resultStr = result.substring(result.indexOf("<result>") + "<result>".length(),
                                        result.indexOf("</result>"));
                            }

                            if ("0".equals(resultStr)) {
                                postSuccess(callback, null);
                            } else {
                                postError(callback, -1);
                            }
                        } else {
                            postError(callback, -1);
                        }
                    } catch (Exception e) {
                        // Any exception on the CGI path ends in onError(-1).
                        e.printStackTrace();
                        postError(callback, -1);
                    }
                } else {
                    //设置名称中包含有非法字符串
                    postError(callback, 4);
                }
            }
        });
    }

    /**
     * 字符串进行Unicode编码
     *
     * @param string
     * @return 编码后的字符串
     */
    private static String stringToUnicode(String string) {
        // Characters below 128 are kept; every other char, each half of a surrogate pair included,
        // becomes a backslash, the letter u and four lowercase hex digits, and the whole string is
        // then URL-encoded. Café gains the escape u00e9 after a backslash, which URL encoding
        // turns into %5Cu00e9.
        StringBuilder unicode = new StringBuilder(string.length());
        Formatter formatter = new Formatter(unicode);

        for (char c : string.toCharArray()) {
            if (c < 128) {
                unicode.append(c);
            } else {
                formatter.format("\\u%04x", (int) c);
            }
        }
        try {
            return URLEncoder.encode(unicode.toString(), "UTF-8");
        } catch (Exception e) {
            // An encoding failure returns an empty string, which is still placed into the CGI
            // command.
            Logs.e("小语种cmd编码失败");
            return "";
        }
    }


    /**
     * Polls the SDK for device events while runEnable is true, reading the handle field on every
     * pass, so it follows a handle recreated after a destroy.
     */
    class EventMessageThread extends Thread {
        /**
         * One Event object is reused for every poll; its id and data are read right after each
         * successful call.
         */
        private Event eventData = new Event();
        /**
         * volatile so the false written by stopRunnable on the deleteObserver thread is seen by
         * this loop.
         */
        private volatile boolean runEnable = true;

        @Override
        public void run() {
            super.run();
            while (runEnable) {
                // A non-zero result, including while no handle exists, waits 200 ms before polling
                // again, so an idle loop does not spin.
                int result = IvyIoSdkJni.getEvent(handle, eventData);
                if (0 == result) {
                    String data = eventData.data;
                    Logs.d("event msg id:" + eventData.id + " msg:" + data);
                    Message msg = new Message();
                    msg.what = eventData.id;
                    msg.obj = data;
                    // Events that feed stream-parameter state are handled here first; every event,
                    // handled or not, is then forwarded to observers.
                    switch (msg.what) {
                        case 42046:
                            // For version 0 devices the 42046 payload's streamMode is rewritten as
                            // a streamType JSON string, e.g. {"streamMode":2} becomes
                            // {"streamType":2}; other devices' payloads pass through unchanged.
                            if (isIvySmartDevice) {
                                try {
                                    JSONObject dataJson = new JSONObject((String) msg.obj);
                                    if (!dataJson.isNull("streamMode")) {
                                        int stremMode = dataJson.getInt("streamMode");
                                        Logs.d("event message(STREAMTYPE_EVENT_CHG):" + strStreamParam);
                                        msg.obj = "{\"streamType\":" + stremMode + "}";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;

                        case 42033:
                        case 42034:
                            // Stores the payload for doStreamTypeEventChg; a later 42033 or 42034
                            // replaces it.
                            strStreamParam = (String) msg.obj;
                            break;

                        case 42035:
                        case 42036:
                            // This queues getVideoStreamMode work whose outcome arrives later as a
                            // separate 42046 Integer message, after this event itself has been
                            // forwarded.
                            doStreamTypeEventChg((String) msg.obj);
                            break;
                        default:
                            break;
                    }
                    // setChanged is needed before each notifyObservers, or Observable skips the
                    // call; observers run on this event thread.
                    setChanged();
                    notifyObservers(msg);
                } else {
                    SystemClock.sleep(200);
                }
            }
        }

        /**
         * Only clears the flag; a getEvent call already in progress finishes first.
         */
        void stopRunnable() {
            this.runEnable = false;
        }
    }
}
