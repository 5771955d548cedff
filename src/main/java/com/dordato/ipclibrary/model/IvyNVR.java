/*
 * Wraps one network video recorder reached through the native IvyIoSdkJni layer, identified by
 * uid, user name and password, and exposes its operations as asynchronous calls. Most
 * callback-taking operations run on the shared executor Global.es. They first call login(), which
 * creates the native handle on demand through create(), then send one JSON command through
 * CmdHelper.sendCmd or a direct SDK call and parse the JSON reply into a model object. Results
 * come back through ISdkCallback and are posted to the main looper through mainHandler, while
 * login failures go through postLoginError, which can also tear down the handle. The int
 * nvrSDKHandler is the state every method shares: destroy() and destroyBySyn() reset it to 0 so
 * that the next login builds a fresh handle. Separately, adding the first Observer starts a
 * polling thread that forwards device events to observers and refreshes the cached IPC list.
 */
package com.dordato.ipclibrary.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.ivyio.sdk.Event;
import com.ivyio.sdk.GetPlaybackListArgsType0;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.PlaybackRecordListArgsArrayType0;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.sdk.CmdHelper;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.sdk.SDKResponse;
import com.dordato.ipclibrary.util.CommonUtil;
import com.dordato.ipclibrary.util.DataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends java.util.Observable so that UI code can subscribe to device events, and implements
 * Serializable so that the instance can be passed between components. Fields that hold Android or
 * runtime objects are transient and are either rebuilt in readObject or refilled on demand. The
 * int handle field is not transient, so a deserialized copy carries whatever handle number the
 * source instance had when it was written.
 */
public class IvyNVR extends Observable implements Serializable {

    /**
     * 设备操作超时时间
     */
    private int timeOutMS = 30000;
    /**
     * 个别操作 30 超时
     */
    private static final int CGI_TIMEOUT = 30000;
    /**
     * uid
     */
    public String uid = "";
    /**
     * 用户名
     */
    public String usrName = "admin";
    /**
     * 密码
     */
    public String password = "";

    /**
     * Every callback in this class reaches the caller through this handler, so onSuccess, onError
     * and onLoginError always run on the main thread, even though the work runs on executor
     * threads. It is transient because Handler cannot be serialized, so readObject has to recreate
     * it.
     */
    private transient Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * nvr绝对能力集
     */
    public NVRAbilityInitModel mNVRAbilityInitModel = null;
    /**
     * 设备信息
     */
    private transient DevInfo devInfo;
    /**
     * 产品详细信息描述
     */
    private transient ProductAllInfo productAllInfo;
    /**
     * Holds the IPC list taken from the most recent list-change event (id 42020). The event thread
     * replaces the whole list rather than editing it in place. getNvripcInfos returns the live
     * reference, and getIPCListInfo does not write here.
     */
    private List<NVRIPCInfo> nvripcInfos = new ArrayList<>();
    /**
     * 事件消息线程
     */
    private transient EventMessageThread eventMessageThread;
    /**
     * 设备签名标识 “@##@##@”
     */
    public static final String DEVICE_SIGN = "@##@##@";

    public IvyNVR() {

    }

    public IvyNVR(String uid, String usrName, String password) {
        this.uid = uid;
        this.usrName = usrName;
        this.password = password;
    }

    /**
     * Custom deserialization hook. After the default field restore, the transient handler would be
     * null and every post would throw, so it is rebuilt against the main looper. The other
     * transient caches stay null and are refilled by the next getDevInfo or getProductAllInfo
     * call.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Allowed device name after updateDeviceName normalizes it: 1 to 20 characters, each a space,
     * an ASCII letter or digit, an underscore, a hyphen or whitespace. A name such as "Cam#1", or
     * a name longer than 20 characters, fails the check and is rejected with error code 4.
     */
    private static final String reg_need_modify_device_name = "[ 0-9a-zA-Z_\\-\\s]{1,20}";

    /**
     * Native handle number for this device. It starts at -1 and is set to 0 after a destroy. Any
     * value above 0 counts as a live handle, so create() only asks the SDK for a new one while the
     * value is -1 or 0.
     */
    private int nvrSDKHandler = -1;

    /**
     * Returns the existing handle if it is positive, otherwise creates one. The unsynchronized
     * check is a fast path. The synchronized block repeats the check so that two threads racing
     * through login() do not both call createEx1 and leak a handle.
     */
    public int create() {
        if (nvrSDKHandler > 0) {
            return nvrSDKHandler;
        }
        synchronized (this) {
            if (nvrSDKHandler > 0) {
                return nvrSDKHandler;
            }
            // Builds the handle from this instance's uid, user name and password. The remaining
            // literal arguments are passed through unchanged. The handle number, not a connection
            // state, is what the rest of the class keys every SDK call on.
            nvrSDKHandler = IvyIoSdkJni.createEx1(null, uid, null, usrName, password, 2, 1001, 0);
            Logs.d("\n=================== nvr create info ===================\n"
                    + "===== handler        = " + nvrSDKHandler + "\n"
                    + "===== uid            = " + uid + "\n"
                    + "===== usrName        = " + usrName + "\n"
                    + "===== password       = ******\n"
                    + "=======================================================\n");
            // Configures the new handle with a CPU count of 1 right after creation, before any
            // login or command uses it.
            IvyIoSdkJni.setCPUCount(nvrSDKHandler, 1);
            return nvrSDKHandler;
        }
    }

    /**
     * Ensures a handle exists and is logged in, and returns 0 on success or an error code
     * otherwise. Callers treat any non-zero value as a failure that goes to postLoginError.
     * Because every async operation calls this first, an idle or dropped connection is
     * re-established on the next operation without the caller doing anything.
     */
    public int login() {

        nvrSDKHandler = create();
        Logs.d("login start." + "handle=" + nvrSDKHandler);
        int result = 0;
        // Asks the SDK for the handle's state before logging in. As the log messages show, states
        // 2 and 11 mean already logged in and return 0 without a new login. State 4 maps to return
        // code 8 (too many users), and state 6 maps to return code 3 (wrong credentials). Any
        // other state falls through to a real login attempt.
        int handleState = IvyIoSdkJni.checkHandle(getSDKHandler());
        Logs.d("login check." + "handleState=" + handleState);
        if (handleState == 2 || handleState == 11) {
            //已经登录不需要重复登录
            Logs.d("已经登录不需要重复登录");
            return 0;
        } else if (handleState == 4) {
            Logs.d("超过最大用户数");
            return 8;
        } else if (handleState == 6) {
            Logs.e("用户名或者密码错误");
            return 3;
        }

        // Blocking login with timeOutMS (30000 ms). The SDK result is returned unchanged, so its
        // error codes reach onLoginError through postLoginError.
        result = IvyIoSdkJni.login(nvrSDKHandler, timeOutMS);

        Logs.d("login end." + "handle=" + nvrSDKHandler + ",result=" + result);
        return result;
    }

    /**
     * Logs in on the executor and reports only the outcome: onSuccess with null on result 0,
     * otherwise onLoginError. A failure other than 15 also destroys the handle.
     */
    public void loginDevice(final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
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
     * 成功
     *
     * @param callback
     * @param returnObj
     * @param <T>
     */
    private <T> void postSuccess(final ISdkCallback<T> callback, final T returnObj) {
        // A null callback turns every result into a no-op. The lambda captures returnObj by
        // reference, so objects that are changed after the post, such as cached fields, are seen
        // in their state when the main thread runs the callback.
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(returnObj);
                }
            });
        }
    }

    /**
     * 失败
     *
     * @param callback
     * @param code
     */
    private void postError(final ISdkCallback callback, final int code) {
        // Delivers the raw code from the SDK or CmdHelper unchanged, or a local value such as -1
        // or 4 chosen by the calling method.
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(code);
                }
            });

        }
    }

    /**
     * 登录错误状态回调
     */
    private void postLoginError(final ISdkCallback callback, final int code) {

        //除错误码 15 外，登录失败都先销毁句柄，下次重新建立。
        if (15 != code) {
            // Runs synchronously on the calling executor thread and resets the handle to 0, so the
            // next operation's login() goes through create() again and builds a new handle. Code
            // 15 is excluded, so the handle survives that result. modifyUsrNameAndPwd also lets
            // that code proceed instead of failing.
            destroyBySyn();
        }
        if (null != callback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginError(code);
                }
            });
        }
    }

    /**
     * logout
     */
    public void logout() {
        // A handle of -1 or 0 means nothing was created or it was already destroyed, so the SDK is
        // not called.
        if (getSDKHandler() <= 0) {
            Logs.e("logout(exception): " + "," + "handlerNO = " + getSDKHandler());
            return;
        }
        Logs.d("logout start:" + "  ，handlerNO:" + getSDKHandler());
        // Logs out but keeps the handle number, so a later login() reuses the same handle instead
        // of creating one.
        IvyIoSdkJni.logout(getSDKHandler());
        Logs.d("logout end.");
    }

    /**
     * 异步销毁，断开链接。
     */
    public void destroy() {
        // Queues the native destroy on the executor and returns at once. Until that task runs,
        // nvrSDKHandler still holds the old number, so operations that run before it keep using
        // the old handle.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                Logs.d("void destroy start." + "handle=" + nvrSDKHandler);
                IvyIoSdkJni.destroy(nvrSDKHandler);
                Logs.d("void destroy end." + "handle=" + nvrSDKHandler);
                // Cleared only after the native destroy returns, so that the next create() sees 0
                // and allocates a fresh handle.
                nvrSDKHandler = 0;
            }
        });
    }

    /**
     * 同步 sdk destroy 操作。
     */
    public void destroyBySyn() {
        Logs.d("destroyBySyn " + "destroy start." + "handle=" + nvrSDKHandler);
        // Same teardown as destroy() but on the current thread. postLoginError relies on this, so
        // the reset is finished before the login-error callback is posted.
        IvyIoSdkJni.destroy(nvrSDKHandler);
        Logs.d("destroyBySyn " + "destroy end." + "handle=" + nvrSDKHandler);
        nvrSDKHandler = 0;
    }

    public boolean checkHandle() {
        // True only for states 2 and 11, the same two states login() treats as already logged in.
        int handlerState = IvyIoSdkJni.checkHandle(getSDKHandler());
        Logs.d("checkHandler=" + handlerState);
        return (handlerState == 2 || handlerState == 11);
    }

    public List<NVRIPCInfo> getNvripcInfos() {
        return nvripcInfos;
    }

    /**
     * Replaces the reference rather than copying the list. The event thread calls this with the
     * parser's result, which is null when the event carried no data.
     */
    public void setNvripcInfos(List<NVRIPCInfo> nvripcInfos) {
        this.nvripcInfos = nvripcInfos;
    }

    public int getSDKHandler() {
        return nvrSDKHandler;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        Logs.e("addObserver");
        super.addObserver(o);
        // The synchronized override makes the count check and the thread start atomic. Only the
        // transition from zero to one observer starts an EventMessageThread, so adding more
        // observers shares the single poller.
        if (countObservers() == 1) {
            eventMessageThread = new EventMessageThread();
            eventMessageThread.start();
        }
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        Logs.e("deleteObserver");
        super.deleteObserver(o);
        // When the last observer leaves, the poller is asked to stop and the reference is dropped.
        // A later addObserver then starts a new thread rather than reusing the stopped one.
        if (countObservers() == 0) {

            if (null != eventMessageThread) {
                eventMessageThread.stopRunnable();
            }
            eventMessageThread = null;
        }
    }

    /**
     * 监听 消息线程
     */
    class EventMessageThread extends Thread {

        /**
         * One Event buffer is reused for every poll. Its id and data are copied into a new Message
         * before the next getEvent can overwrite them.
         */
        private Event eventData = new Event();

        /**
         * Volatile so that stopRunnable(), called from deleteObserver on another thread, is seen
         * by the loop on its next check.
         */
        private volatile boolean runEnable = true;

        @Override
        public void run() {
            super.run();
            while (runEnable) {

                // Reads nvrSDKHandler on each pass, so the loop follows the handle after a destroy
                // and recreate. A non-zero result means no event is waiting, and the loop sleeps
                // 20 ms before polling again, which keeps an idle poller from spinning.
                int ret = IvyIoSdkJni.getEvent(nvrSDKHandler, eventData);
                if (ret == 0) {
                    String msg = eventData.data;
                    Logs.d("event msg" + " id:" + eventData.id + " msg:" + msg);
                    Message message = new Message();
                    message.what = eventData.id;
                    message.obj = msg;
                    // Event 42020 carries an IPC list. It is parsed and cached before observers
                    // are notified, so an observer handling that message can already read
                    // getNvripcInfos() with the new list.
                    if (message.what == 42020) {
                        ArrayList<NVRIPCInfo> nvripcInfos = procIPCListChg(msg);
                        setNvripcInfos(nvripcInfos);
                    }
                    // setChanged must come first, because Observable.notifyObservers does nothing
                    // unless the changed flag is set. Observers are called synchronously on this
                    // event thread, not on the main thread, with a Message whose what is the event
                    // id and whose obj is the raw data string.
                    setChanged();
                    notifyObservers(message);
                } else {
                    //没有获取到消息
                    SystemClock.sleep(20);
                }
            }
        }

        void stopRunnable() {
            runEnable = false;
        }
    }

    /**
     * Parses an IPC-list JSON payload in one of two shapes, chosen by which key is present:
     * "ipcListInfo" or "rows". A null payload returns null. A payload with neither key returns an
     * empty list. Malformed JSON, or a JSONException partway through, is printed and the entries
     * parsed so far are returned.
     */
    private ArrayList<NVRIPCInfo> procIPCListChg(String ipcListinfo) {
        if (ipcListinfo == null) { // 返回的消息体为null
            return null;
        }
        ArrayList<NVRIPCInfo> nvripcInfos = new ArrayList<NVRIPCInfo>();
        JSONObject json = null;
        try {
            json = new JSONObject(ipcListinfo);
            // In this shape, channel, ip, appVer, sysVer, macAddr, devName and isOnLine are read
            // with getInt or getString, which throw when the key is missing. One incomplete entry
            // therefore ends the whole loop, and later entries are lost.
            if (!json.isNull("ipcListInfo")) {
                JSONArray array = json.getJSONArray("ipcListInfo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    NVRIPCInfo info = new NVRIPCInfo();
                    info.channel = object.getInt("channel");
                    info.ip = object.getString("ip");
                    info.appVer = object.getString("appVer");
                    info.sysVer = object.getString("sysVer");
                    info.macAddr = object.getString("macAddr");

                    // Entries whose MAC is empty or equals "unknow" are dropped before devName and
                    // online state are read. For example, a three-entry array whose middle macAddr
                    // is "unknow" yields a two-element list.
                    if (TextUtils.isEmpty(info.macAddr) || "unknow".equals(info.macAddr)) {
                        continue;
                    }
                    info.devName = object.getString("devName");
                    info.isOnline = object.getInt("isOnLine");
                    nvripcInfos.add(info);
                }

            } else if (!json.isNull("rows")) {
                // In the "rows" shape, every field is optional: a missing or null key leaves that
                // field at the NVRIPCInfo default, and every row is added. Note the key "isOnline"
                // here, compared with "isOnLine" in the other shape.
                JSONArray jsonArray = json.getJSONArray("rows");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    NVRIPCInfo info = new NVRIPCInfo();
                    if (!object.isNull("channel")) {
                        info.channel = object.getInt("channel");
                    }
                    if (!object.isNull("appVer")) {
                        info.appVer = object.getString("appVer");
                    }
                    if (!object.isNull("sysVer")) {
                        info.sysVer = object.getString("sysVer");
                    }
                    if (!object.isNull("macAddr")) {
                        info.macAddr = object.getString("macAddr");
                    }
                    if (!object.isNull("channel")) {
                        info.channel = object.getInt("channel");
                    }
                    if (!object.isNull("isOnline")) {
                        info.isOnline = object.getInt("isOnline");
                    }
                    if (!object.isNull("batteryLevel")) {
                        info.batteryLevel = object.getInt("batteryLevel");
                    }
                    if (!object.isNull("powerStatus")) {
                        info.powerStatus = object.getInt("powerStatus");
                    }
                    if (!object.isNull("protocol")) {
                        info.protocol = object.getInt("protocol");
                    }
                    if (!object.isNull("temperature")) {
                        info.temperature = object.getInt("temperature");
                    }
                    if (!object.isNull("workState")) {
                        info.workState = object.getInt("workState");
                    }
                    if (!object.isNull("wifiLevel")) {
                        info.wifiLevel = object.getInt("wifiLevel");
                    }
                    nvripcInfos.add(info);
                }
            }
        } catch (JSONException e) {
            // Parsing errors are swallowed, so a caller sees a partial or empty list rather than
            // an exception.
            e.printStackTrace();
        }
        return nvripcInfos;
    }

    /**
     * 启动录像
     */
    public void startRecord(final String filePath, final int channel, final ISdkCallback callback) {

        // Pattern shared by the operations below: run on the executor, call login(), and on
        // failure report through postLoginError and stop. Otherwise issue the device command and
        // map result 0 to onSuccess and anything else to onError with that code.
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("startRecord start." + "handle=" + nvrSDKHandler);
                // Starts local recording of the given channel into filePath through the SDK. The
                // constant arguments 1 and 0 are passed unchanged. Success carries no payload.
                result = IvyIoSdkJni.startRecord(nvrSDKHandler, 1, filePath, 0, channel);
                Logs.d("startRecord end." + "handle=" + nvrSDKHandler + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });

    }

    /**
     * 结束录像
     */
    public void stopRecord(final int channel, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                Logs.d("stopRecord start." + "handle=" + nvrSDKHandler);
                // Stops the recording started on this channel. The SDK result is passed straight
                // to onError when it is non-zero.
                result = IvyIoSdkJni.stopRecord(nvrSDKHandler, channel);
                Logs.d("stopRecord end." + "handle=" + nvrSDKHandler + ",result=" + result);
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 翻转
     *
     * @param isEnable
     * @param channel
     * @param callback
     */
    public void setFlip(final int isEnable, final int channel, final ISdkCallback<? super Integer> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channel);
                    jsonObject.put("flip", isEnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Flip and mirror share command 24035 and differ only in the key sent ("flip" or
                // "mirror"). Each call sends just one of them with the channel. On success the
                // callback receives the same isEnable value that was sent, not a value read back
                // from the device.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24035, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    postSuccess(callback, isEnable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 镜像
     *
     * @param isEnable
     * @param channel
     * @param callback
     */
    public void setMirror(final int isEnable, final int channel, final ISdkCallback<? super Integer> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channel);
                    jsonObject.put("mirror", isEnable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same command as setFlip but with the "mirror" key. The callback echoes isEnable
                // on success.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24035, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    postSuccess(callback, isEnable);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 获取镜像翻转状态
     *
     * @param channel
     * @param callback
     */
    public void getMirrorAndFlip(final int channel, final ISdkCallback<Integer[]> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // Hand-built request; for channel 3 it yields {"channel":3}.
                String paramsStr = new StringBuilder().append("{\"channel\":").append(channel).append("}").toString();
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24037, paramsStr);
                result = response.result;
                if (result == 0) {
                    // Result layout is index 0 for mirror and index 1 for flip. A missing key
                    // leaves that slot null, and a null reply body leaves the whole array null
                    // while still reporting success.
                    Integer[] mirrorFlip = null;
                    if (response.json != null) {
                        mirrorFlip = new Integer[2];
                        try {
                            if (!response.json.isNull("mirror")) {
                                mirrorFlip[0] = response.json.getInt("mirror");
                            }
                            if (!response.json.isNull("flip")) {
                                mirrorFlip[1] = response.json.getInt("flip");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, mirrorFlip);
                } else {
                    postError(callback, response.result);
                }
            }
        });
    }

    /**
     * 升级nvr软件
     */
    public void setOnlineUpgrade(final int channel, final String url, final ISdkCallback callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bitCh", channel);
                    // The URL is sent as Base64 of its bytes in the platform default charset.
                    // NO_WRAP keeps the encoding on one line, so no newline characters enter the
                    // JSON string.
                    jsonObject.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
                    // Extra "type": 1 is what separates this request from setIPCOnlineUpgrade,
                    // which sends the same command code with only bitCh and url.
                    jsonObject.put("type", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setOnlineUpgrade start.");
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 26035, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    Logs.d("setOnlineUpgrade success, result=" + (response.json == null ? "json is null" : response.json.toString()));
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 升级IPC软件
     */
    public void setIPCOnlineUpgrade(final int channel, final String url, final ISdkCallback callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bitCh", channel);
                    // Same payload as setOnlineUpgrade without the "type" field. The log lines
                    // reuse the setOnlineUpgrade label.
                    jsonObject.put("url", Base64.encodeToString(url.getBytes(), Base64.NO_WRAP));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setOnlineUpgrade start.");
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 26035, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    Logs.d("setOnlineUpgrade success, result=" + (response.json == null ? "json is null" : response.json.toString()));
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 获取存储信息
     */
    public void getDiskInfo(final ISdkCallback<DiskInfo> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                DiskInfo info = null;

                Logs.d("getDiskInfo start.");
                // Empty parameter string. Each DiskInfo field is set only when its key is present
                // and non-null. freeSpace and totalSpace are read as long so that large capacities
                // do not overflow an int.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 26031, "");
                Logs.d("getDiskInfo end, result=" + (response.json == null ? "json is null" : response.json.toString()));
                result = response.result;
                if (result == 0) {

                    // Result 0 with a null body still reports success, with a null DiskInfo.
                    if (response.json != null) {
                        info = new DiskInfo();
                        try {
                            if (!response.json.isNull("name")) {
                                info.name = response.json.getString("name");
                            }
                            if (!response.json.isNull("busId")) {
                                info.busId = response.json.getInt("busId");
                            }
                            if (!response.json.isNull("index")) {
                                info.index = response.json.getInt("index");
                            }
                            if (!response.json.isNull("busType")) {
                                info.busType = response.json.getInt("busType");
                            }
                            if (!response.json.isNull("state")) {
                                info.state = response.json.getInt("state");
                            }
                            if (!response.json.isNull("busy")) {
                                info.busy = response.json.getInt("busy");
                            }
                            if (!response.json.isNull("freeSpace")) {
                                info.freeSpace = response.json.getLong("freeSpace");
                            }
                            if (!response.json.isNull("totalSpace")) {
                                info.totalSpace = response.json.getLong("totalSpace");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, info);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 获取硬盘智能设置信息
     */
    public void getStorageConfig(final ISdkCallback<StrogeConfigModel> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                StrogeConfigModel strogeConfig = null;

                Logs.d("getStrogeConfig start.");
                // Reads the three storage settings. A null body yields onSuccess(null). The same
                // three keys are written back by setStorageConfig and setDiskIntelligentInfo
                // through command 28045.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 28047, "");
                Logs.d("getStrogeConfig end, result=" + (response.json == null ? "json is null" : response.json.toString()));
                result = response.result;
                if (result == 0) {

                    if (null != response.json) {
                        strogeConfig = new StrogeConfigModel();
                        try {
                            if (!response.json.isNull("diskRewrite")) {
                                strogeConfig.diskRewrite = response.json.getInt("diskRewrite");
                            }
                            if (!response.json.isNull("previewTime")) {
                                strogeConfig.previewTime = response.json.getInt("previewTime");
                            }
                            if (!response.json.isNull("smartMode")) {
                                strogeConfig.smartMode = response.json.getInt("smartMode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, strogeConfig);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 设置硬盘智能设置信息
     */
    public void setStorageConfig(final StrogeConfigModel strogeConfig, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                StrogeConfigModel config = null;
                JSONObject paramsJson = new JSONObject();

                try {
                    // strogeConfig must not be null: reading its fields here would throw on the
                    // executor thread, and the callback would never fire.
                    paramsJson.put("diskRewrite", strogeConfig.diskRewrite);
                    paramsJson.put("previewTime", strogeConfig.previewTime);
                    paramsJson.put("smartMode", strogeConfig.smartMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("setStrogeConfig start.");
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 28045, paramsJson.toString());
                Logs.d("setStrogeConfig end, result=" + (response.json == null ? "json is null" : response.json.toString()));
                result = response.result;
                if (result == 0) {

                    // On success the callback receives a new model built from the device's reply,
                    // not the caller's object. If the reply has no body, it receives null even
                    // though the write succeeded.
                    if (null != response.json) {
                        config = new StrogeConfigModel();
                        try {
                            if (!response.json.isNull("diskRewrite")) {
                                config.diskRewrite = response.json.getInt("diskRewrite");
                            }
                            if (!response.json.isNull("previewTime")) {
                                config.previewTime = response.json.getInt("previewTime");
                            }
                            if (!response.json.isNull("smartMode")) {
                                config.smartMode = response.json.getInt("smartMode");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, config);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 格式化硬盘
     */
    public void formatHardDisk(final int index, final ISdkCallback callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                JSONObject paramsJson = new JSONObject();

                try {
                    paramsJson.put("diskId", index);
                    paramsJson.put("type", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logs.d("formatHardDisk start.");

                // Uses the sendCmd overload with an explicit timeout (timeOutMS), since formatting
                // can take longer than an ordinary command. The request names the disk by index
                // under "diskId" with "type" 0.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 26033, paramsJson.toString(), timeOutMS);
                Logs.d("formatHardDisk end, result=" + (response.json == null ? "json is null" : response.json.toString()));
                result = response.result;
                if (result == 0) {

                    // Success needs two checks: a transport result of 0 and a body "ret" of 0. A
                    // missing body or missing "ret" leaves resultCode at -1, so the caller gets
                    // onError(-1). A non-zero "ret" is reported as that value.
                    int resultCode = -1;
                    if (null != response.json) {
                        try {
                            if (!response.json.isNull("ret")) {
                                resultCode = response.json.getInt("ret");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (resultCode == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, resultCode);
                    }
                } else {
                    postError(callback, result);
                }
            }
        });
    }


    /**
     * 获取移动侦测配置
     *
     * @Deprecated 从指定 IPC 配置中获取
     */
    @Deprecated
    public void getMotionDetectConfig(final ISdkCallback<NVRMotionDetect> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                NVRMotionDetect motionDetect = null;
                JSONObject requestJson = new JSONObject();
                try {
                    // This older variant asks for the configuration with "cfgType": 1 instead of a
                    // channel. The channel-based overload further down sends "channel" and also
                    // parses rowNumber and colNumber.
                    requestJson.put("cfgType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24033, requestJson.toString());
                result = response.result;
                if (result == 0) {

                    if (null != response.json) {
                        motionDetect = new NVRMotionDetect();
                        try {
                            if (!response.json.isNull("channel")) {
                                motionDetect.channel = response.json.getInt("channel");
                            }
                            if (!response.json.isNull("enable")) {
                                motionDetect.enable = response.json.getInt("enable");
                            }
                            if (!response.json.isNull("linkage")) {
                                motionDetect.linkage = response.json.getInt("linkage");
                            }
                            if (!response.json.isNull("snapInterval")) {
                                motionDetect.snapInterval = response.json.getInt("snapInterval");
                            }
                            if (!response.json.isNull("triggerInterval")) {
                                motionDetect.triggerInterval = response.json.getInt("triggerInterval");
                            }

                            if (!response.json.isNull("moveAlarmEnable")) {
                                motionDetect.moveAlarmEnable = response.json.getInt("moveAlarmEnable");
                            }

                            if (!response.json.isNull("pirAlarmEnable")) {
                                motionDetect.pirAlarmEnable = response.json.getInt("pirAlarmEnable");
                            }

                            if (!response.json.isNull("sensitivity")) {
                                motionDetect.sensitivity = response.json.getInt("sensitivity");
                            }

                            // The schedule array is copied element by element into a long[] of the
                            // same length. An empty array gives a zero-length schedule.
                            if (!response.json.isNull("schedule")) {
                                JSONArray array = response.json.getJSONArray("schedule");
                                motionDetect.schedule = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    motionDetect.schedule[i] = array.getLong(i);
                                }
                            }

                            if (!response.json.isNull("area")) {
                                JSONArray array = response.json.getJSONArray("area");
                                // The area is copied only when its first element is not a JSON
                                // object; object-style entries leave area null. An empty array
                                // makes get(0) throw, which jumps to the catch, so fields parsed
                                // earlier are kept and the callback still gets the partly filled
                                // object.
                                if (!array.get(0).getClass().equals(JSONObject.class)) {
                                    motionDetect.area = new int[array.length()];
                                    for (int i = 0; i < array.length(); i++) {
                                        motionDetect.area[i] = array.getInt(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    postSuccess(callback, motionDetect);
                } else {
                    postError(callback, result);
                }
            }
        });


    }

    /**
     * 设置 指定 IPC 移动侦测
     *
     * @Deprecated 设置指定 IPC 配置获取。
     */
    @Deprecated
    public void setMotionDetectConfig(final NVRMotionDetect motionDetect, final ISdkCallback<NVRMotionDetect> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", motionDetect.channel);
                    jsonObject.put("enable", motionDetect.enable);
                    jsonObject.put("linkage", motionDetect.linkage);
                    jsonObject.put("snapInterval", motionDetect.snapInterval);
                    jsonObject.put("triggerInterval", motionDetect.triggerInterval);

                    jsonObject.put("moveAlarmEnable", motionDetect.moveAlarmEnable);
                    jsonObject.put("pirAlarmEnable", motionDetect.pirAlarmEnable);

                    jsonObject.put("sensitivity", motionDetect.sensitivity);

                    JSONArray array = new JSONArray();
                    // schedule must not be null: the loop reads its length, and a null array
                    // throws on the executor thread before anything is sent.
                    for (int i = 0; i < motionDetect.schedule.length; i++) {
                        array.put(motionDetect.schedule[i]);
                    }
                    jsonObject.put("schedule", array);

                    JSONArray areaArrays = new JSONArray();
                    // A null area is sent as an empty JSON array rather than left out of the
                    // request.
                    if (motionDetect.area != null) {
                        for (int i = 0; i < motionDetect.area.length; i++) {
                            areaArrays.put(motionDetect.area[i]);
                        }
                    }
                    jsonObject.put("area", areaArrays);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24031, jsonObject.toString());
                result = response.result;
                if (result == 0) {

                    // On success the callback receives the same object that was passed in. Nothing
                    // from the device's reply is merged into it.
                    postSuccess(callback, motionDetect);
                } else {
                    postError(callback, result);
                }
            }
        });

    }


    /**
     * reboot device
     */
    public void rebootDevice(final ISdkCallback callback) {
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
                    // Sends channel 0 for a reboot of the recorder itself. Success has no payload.
                    object.put("channel", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("rebootDevice start.");
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 26023, object.toString());
                Logs.d("rebootDevice end.");
                result = response.result;
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });

    }

    /**
     * 查询回放录像列表，超过 40 条时分批获取。
     */
    public void getPBList(final int recodeType, final long sTime, final long endTime, final int searchChannel, final ISdkCallback<ArrayList<PlaybackRecordInfo>> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                ArrayList<PlaybackRecordInfo> ivyPBRecordInfos = new ArrayList<>();
                // The caller's channel is passed through CommonUtil.powerMethod, and the converted
                // value is what the playback query receives.
                int ch = CommonUtil.powerMethod(searchChannel);
                // Maps the caller's record type to the SDK filter: 0 gives 2, 1 gives 508, and any
                // other value keeps the default 511.
                int mRecordType = 511;
                switch (recodeType) {
                    case 0:
                        mRecordType = 2;
                        break;
                    case 1:
                        mRecordType = 508;
                        break;
                }
                Logs.d("getNVRPlaybackRecodeList before, " +
                        "StartTime=" + sTime +
                        ",endTime:" + endTime +
                        ",searchChannel:" + ch +
                        ",recodeType:" + mRecordType);

                GetPlaybackListArgsType0 mGetPlaybackListArgsType0 = new GetPlaybackListArgsType0();
                mGetPlaybackListArgsType0.startNo = 0;
                mGetPlaybackListArgsType0.sTime = sTime;
                mGetPlaybackListArgsType0.eTime = endTime;
                // Asks for at most 40 records per request, starting at index 0. Later batches
                // reuse the same time window and type and move startNo forward.
                mGetPlaybackListArgsType0.cnt = 40;//一次最多取40条
                mGetPlaybackListArgsType0.type = mRecordType;
                PlaybackRecordListArgsArrayType0 mPlaybackRecordListArgsArrayType0 = new PlaybackRecordListArgsArrayType0();

                // The list query has its own 30000 ms timeout. If it fails, the code reports -1
                // rather than the SDK's code.
                result = IvyIoSdkJni.getPlaybackRecordList(nvrSDKHandler, mGetPlaybackListArgsType0, mPlaybackRecordListArgsArrayType0, 30000, ch);

                Logs.d("getNVRPlaybackRecodeList after,result=" + result);
                if (result == 0) {
                    // A missing or empty result array, or a null first element, is reported as
                    // onError(-1), the same as a query with no recordings.
                    if (mPlaybackRecordListArgsArrayType0.list == null || mPlaybackRecordListArgsArrayType0.list.length <= 0) {
                        postError(callback, -1);
                        return;
                    }

                    if (mPlaybackRecordListArgsArrayType0.list[0] == null) {
                        postError(callback, -1);
                        return;
                    }

                    // The first element describes this batch: totalCnt is the number of matches
                    // over the whole window, and curCnt is how many entries came back in this
                    // batch. curCnt is also the running offset used as the next startNo.
                    int totalCnt = mPlaybackRecordListArgsArrayType0.list[0].totalCnt;
                    int curCnt = mPlaybackRecordListArgsArrayType0.list[0].curCnt;
                    for (int i = 0; i < curCnt; i++) {
                        PlaybackRecordListInfoArgsType0 mPlaybackRecordListInfoArgs = new PlaybackRecordListInfoArgsType0();
                        com.ivyio.sdk.PlaybackRecordListInfoArgsType0 listInfoArgsType0 = mPlaybackRecordListArgsArrayType0.list[0].list[i];
                        // Entries whose recordType, sTime and eTime are all 0 are placeholders and
                        // are skipped. Fields are copied into the library's own
                        // PlaybackRecordListInfoArgsType0, which the list holds as
                        // PlaybackRecordInfo.
                        if (!((0 == listInfoArgsType0.recordType) && (0 == listInfoArgsType0.eTime) && (0 == listInfoArgsType0.sTime))) {
                            mPlaybackRecordListInfoArgs.channel = listInfoArgsType0.channel;
                            mPlaybackRecordListInfoArgs.recordType = listInfoArgsType0.recordType;
                            mPlaybackRecordListInfoArgs.eTime = listInfoArgsType0.eTime;
                            mPlaybackRecordListInfoArgs.sTime = listInfoArgsType0.sTime;
                            // Keeps only records that start strictly after the requested start.
                            // With sTime 1000, a record starting at 1000 is dropped and one
                            // starting at 1001 is kept.
                            if (mPlaybackRecordListInfoArgs.sTime > sTime) {
                                ivyPBRecordInfos.add(mPlaybackRecordListInfoArgs);
                            }
                        }
                    }
                    // totalCnt 0 is reported as onError(-1). Further batches are fetched only when
                    // totalCnt is over 40. For example, with totalCnt 95 the first batch gives 40,
                    // startNo 40 gives 40 more (curCnt 80), startNo 80 gives 15 (curCnt 95), and
                    // the loop ends.
                    if (totalCnt > 0) {
                        if (totalCnt > 40) {
                            do {
                                // Each batch starts at the count received so far, so pages follow
                                // one another without a gap or overlap as long as the device
                                // returns them in a stable order.
                                int startNo = curCnt;
                                GetPlaybackListArgsType0 getPlaybackListArgsType0 = new GetPlaybackListArgsType0();
                                getPlaybackListArgsType0.startNo = startNo;
                                getPlaybackListArgsType0.sTime = sTime;
                                getPlaybackListArgsType0.eTime = endTime;
                                getPlaybackListArgsType0.cnt = 40;//一次最多取40条
                                getPlaybackListArgsType0.type = mRecordType;
                                PlaybackRecordListArgsArrayType0 listArgsArrayType0 = new PlaybackRecordListArgsArrayType0();

                                result = IvyIoSdkJni.getPlaybackRecordList(nvrSDKHandler, getPlaybackListArgsType0, listArgsArrayType0, 30000, ch);
                                if (result != 0) {
                                    break;
                                }
                                // A batch with no entries ends the loop even if curCnt is still
                                // below totalCnt, so a device that reports more than it returns
                                // cannot hold this loop forever. A failed batch also ends it. In
                                // both cases the records already gathered are still delivered as a
                                // success.
                                int localCurCnt = listArgsArrayType0.list[0].curCnt;
                                if (localCurCnt <= 0) {
                                    break;
                                }
                                ArrayList<PlaybackRecordInfo> curIvyPBRecordInfos = new ArrayList<>();
                                if (localCurCnt > 0) {
                                    for (int i = 0; i < localCurCnt; i++) {
                                        PlaybackRecordListInfoArgsType0 mPlaybackRecordListInfoArgs = new PlaybackRecordListInfoArgsType0();
                                        com.ivyio.sdk.PlaybackRecordListInfoArgsType0 listInfoArgsType0 = listArgsArrayType0.list[0].list[i];
                                        //防止录像数据空记录
                                        if (!((0 == listInfoArgsType0.recordType) && (0 == listInfoArgsType0.eTime) && (0 == listInfoArgsType0.sTime))) {
                                            mPlaybackRecordListInfoArgs.channel = listInfoArgsType0.channel;
                                            mPlaybackRecordListInfoArgs.recordType = listInfoArgsType0.recordType;
                                            mPlaybackRecordListInfoArgs.eTime = listInfoArgsType0.eTime;
                                            mPlaybackRecordListInfoArgs.sTime = listInfoArgsType0.sTime;
                                            if (mPlaybackRecordListInfoArgs.sTime > sTime) {
                                                curIvyPBRecordInfos.add(mPlaybackRecordListInfoArgs);
                                            }
                                        }
                                    }
                                }
                                // The offset grows by the raw batch size, including skipped
                                // placeholder or early records, because it tracks positions on the
                                // device rather than kept entries.
                                curCnt += localCurCnt;
                                ivyPBRecordInfos.addAll(curIvyPBRecordInfos);
                                Logs.d("getNVRPlaybackRecodeList after,result=" + result);
                            } while (curCnt < totalCnt);
                        }

                        postSuccess(callback, ivyPBRecordInfos);
                    } else {//查询到录像为空
                        postError(callback, -1);
                    }
                } else {
                    // A failed first query is reported as -1, hiding the SDK's own code.
                    postError(callback, -1);
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void getDevInfo(final ISdkCallback<DevInfo> callback) {
        // Returns the cached DevInfo without logging in or touching the executor. The cache is
        // filled by a successful query and cleared only by resetConfiguration(), so later firmware
        // or name changes are not seen until then.
        if (null != devInfo) {
            postSuccess(callback,devInfo);
            return;
        }

        Global.es.submit(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 22025, "");
                result = response.result;
                if (result == 0) {
                    Logs.d("getDevInfo getDevInfo." + "result=" + (response.json == null ? "json is null" : response.json.toString()));
                    if (null != response.json) {
                        try {

                            // The cache field is assigned before its fields are parsed. A
                            // JSONException partway through leaves a partly filled DevInfo both
                            // cached and delivered.
                            devInfo = new DevInfo();
                            if (!response.json.isNull("devType")) {
                                devInfo.devType = response.json.getInt("devType");
                            }
                            if (!response.json.isNull("platType")) {
                                devInfo.platType = response.json.getInt("platType");
                            }
                            if (!response.json.isNull("sensorType")) {
                                devInfo.sensorType = response.json.getInt("sensorType");
                            }
                            if (!response.json.isNull("wifiType")) {
                                devInfo.wifiType = response.json.getInt("wifiType");
                            }
                            if (!response.json.isNull("language")) {
                                devInfo.language = response.json.getInt("language");
                            }
                            if (!response.json.isNull("productName")) {
                                devInfo.productName = response.json.getString("productName");
                            }
                            if (!response.json.isNull("devName")) {
                                // The device name arrives Base64-encoded and is decoded here using
                                // the platform default charset, the reverse of what
                                // updateDeviceName sends.
                                devInfo.devName = new String(Base64.decode(response.json.getString("devName"), Base64.DEFAULT));
                            }
                            if (!response.json.isNull("firmwareVersion")) {
                                devInfo.firmwareVersion = response.json.getString("firmwareVersion");
                            }
                            if (!response.json.isNull("hardwareVersion")) {
                                devInfo.hardwareVersion = response.json.getString("hardwareVersion");
                            }
                            if (!response.json.isNull("serialNo")) {
                                devInfo.serialNo = response.json.getString("serialNo");
                            }
                            if (!response.json.isNull("uid")) {
                                devInfo.uid = response.json.getString("uid");
                            }
                            if (!response.json.isNull("mac")) {
                                devInfo.mac = response.json.getString("mac");
                            }
                            if (!response.json.isNull("oemCode")) {
                                devInfo.oemCode = response.json.getInt("oemCode");
                            }
                            if (!response.json.isNull("channels")) {

                                // For this one product name the channel count is fixed at 8
                                // whatever the device reports. For every other product, the
                                // reported "channels" value is used.
                                if ("FN7108HE".equals(devInfo.productName)) {
                                    devInfo.channels = 8;
                                } else {
                                    devInfo.channels = response.json.getInt("channels");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Result 0 with a null body posts the current devInfo, which is null when
                    // nothing was cached, and nothing gets cached.
                    postSuccess(callback, devInfo);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 获取设备详细信息
     */
    public void getProductAllInfo(final ISdkCallback<ProductAllInfo> callback) {
        // Returns the cached ProductAllInfo without a device round trip, until
        // resetConfiguration() clears it.
        if (null != productAllInfo) {
            postSuccess(callback,productAllInfo);
            return;
        }
        Global.es.submit(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 22029, "");
                result = response.result;
                if (result == 0) {
                    // Created and cached on every successful reply, even one without a body. In
                    // that case an all-default object is cached and later calls return it.
                    productAllInfo = new ProductAllInfo();
                    Logs.d("getProductAllInfo GET_DEVABILITY." + "result=" + (response.json == null ? "json is null" : response.json.toString()));
                    if (null != response.json) {
                        try {
                            // val1 to val4 are stored as the four reserve words and val5 to val8
                            // as the four reserveFlag words. Individual capability flags are taken
                            // from them with DataUtil.getBData at the indices shown.
                            productAllInfo.reserve = new int[4];
                            productAllInfo.reserveFlag = new int[4];
                            if (!response.json.isNull("val1")) {
                                productAllInfo.reserve[0] = response.json.getInt("val1");
                                productAllInfo.isEnableFoscamCloudPush = (DataUtil.getBData(productAllInfo.reserve[0], 2));
                            }
                            if (!response.json.isNull("val2")) {
                                productAllInfo.reserve[1] = response.json.getInt("val2");
                                productAllInfo.isEnableAudioDetect = DataUtil.getBData(productAllInfo.reserve[1], 1);
                                productAllInfo.isEnableTemperatureDetect = DataUtil.getBData(productAllInfo.reserve[1], 2);
                                productAllInfo.isEnableHumidityDetect = DataUtil.getBData(productAllInfo.reserve[1], 3);

                                // 人体红外开关使能 （PIR detect)
                                productAllInfo.isEnablePIRDetect = DataUtil.getBData(productAllInfo.reserve[1], 4);
                            }
                            if (!response.json.isNull("val3")) {
                                productAllInfo.reserve[2] = response.json.getInt("val3");
                            }
                            if (!response.json.isNull("val4")) {
                                productAllInfo.reserve[3] = response.json.getInt("val4");
                                // LED 指示灯开关
                                productAllInfo.isEnableLedOnOff = DataUtil.getBData(productAllInfo.reserve[3], 4);

                                productAllInfo.isEnableNightLight = DataUtil.getBData(productAllInfo.reserve[3], 5);

                                productAllInfo.isEnableIpcTipVoice = DataUtil.getBData(productAllInfo.reserve[3], 9);
                                // 变声使能
                                productAllInfo.isEnableChangeVoice = DataUtil.getBData(productAllInfo.reserve[3], 6);
                            }
                            if (!response.json.isNull("val5")) {
                                productAllInfo.reserveFlag[0] = response.json.getInt("val5");
                            }
                            if (!response.json.isNull("val6")) {
                                productAllInfo.reserveFlag[1] = response.json.getInt("val6");
                            }
                            if (!response.json.isNull("val7")) {
                                productAllInfo.reserveFlag[2] = response.json.getInt("val7");
                            }
                            if (!response.json.isNull("val8")) {
                                productAllInfo.reserveFlag[3] = response.json.getInt("val8");
                            }
                            if (!response.json.isNull("val0")) {
                                // val0 is parsed again for each flag, and each call takes a
                                // different index, from 0 to 16. Indices 0 to 10 are stored as
                                // returned; indices 11 to 16 become booleans by comparing with 1.
                                productAllInfo.sdFlag = DataUtil.getBData(response.json.getInt("val0"), 0);
                                productAllInfo.outdoorFlag = DataUtil.getBData(response.json.getInt("val0"), 1);
                                productAllInfo.ptFlag = DataUtil.getBData(response.json.getInt("val0"), 2);
                                productAllInfo.zoomFlag = DataUtil.getBData(response.json.getInt("val0"), 3);
                                productAllInfo.rs485Flag = DataUtil.getBData(response.json.getInt("val0"), 4);
                                productAllInfo.ioAlarmFlag = DataUtil.getBData(response.json.getInt("val0"), 5);
                                productAllInfo.onvifFlag = DataUtil.getBData(response.json.getInt("val0"), 6);
                                productAllInfo.p2pFlag = DataUtil.getBData(response.json.getInt("val0"), 7);
                                productAllInfo.wpsFlag = DataUtil.getBData(response.json.getInt("val0"), 8);
                                productAllInfo.audioFlag = DataUtil.getBData(response.json.getInt("val0"), 9);
                                productAllInfo.talkFlag = DataUtil.getBData(response.json.getInt("val0"), 10);
                                productAllInfo.bDuplexVoice = DataUtil.getBData(response.json.getInt("val0"), 11) == 1;
                                productAllInfo.bNetworkAdapter = DataUtil.getBData(response.json.getInt("val0"), 12) == 1;
                                productAllInfo.bStreamMode = DataUtil.getBData(response.json.getInt("val0"), 13) == 1;
                                productAllInfo.bMotionArea = DataUtil.getBData(response.json.getInt("val0"), 14) == 1;
                                productAllInfo.bOneKeyCall = DataUtil.getBData(response.json.getInt("val0"), 15) == 1;
                                productAllInfo.bNightVisionSchedule = DataUtil.getBData(response.json.getInt("val0"), 16) == 1;
                            }


                            IvyIoInteger ivyIoInteger = new IvyIoInteger(0);
                            // Reads the model number with a direct SDK call into an IvyIoInteger
                            // that starts at 0. The call's return code is not checked, so a failed
                            // query leaves model at 0. This step sits inside the try, so it is
                            // skipped when any earlier val key fails to parse.
                            IvyIoSdkJni.getModel(nvrSDKHandler, ivyIoInteger, 30000);

                            productAllInfo.model = ivyIoInteger.intValue();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    postSuccess(callback, productAllInfo);
                } else {
                    postError(callback, result);
                }
            }
        });
    }


    /**
     * 获取指定 IPC 配置
     *
     * @param channel
     * @param callback
     */
    public void getMotionDetectConfig(final int channel, final ISdkCallback<NVRMotionDetect> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                NVRMotionDetect motionDetect = null;
                JSONObject requestJson = new JSONObject();
                try {
                    // Channel-based query: unlike the deprecated overload, it names the channel
                    // and also reads rowNumber and colNumber.
                    requestJson.put("channel", channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24033, requestJson.toString());
                Logs.d("getMotionDetectConfig NVRMotionDetect.channel=" + (response.json == null ? "json is null" : response.json.toString()));
                result = response.result;
                if (result == 0) {

                    if (null != response.json) {
                        motionDetect = new NVRMotionDetect();
                        try {
                            if (!response.json.isNull("channel")) {
                                motionDetect.channel = response.json.getInt("channel");
                            }
                            if (!response.json.isNull("enable")) {
                                motionDetect.enable = response.json.getInt("enable");
                            }
                            if (!response.json.isNull("linkage")) {
                                motionDetect.linkage = response.json.getInt("linkage");
                            }
                            if (!response.json.isNull("snapInterval")) {
                                motionDetect.snapInterval = response.json.getInt("snapInterval");
                            }
                            if (!response.json.isNull("triggerInterval")) {
                                motionDetect.triggerInterval = response.json.getInt("triggerInterval");
                            }

                            if (!response.json.isNull("moveAlarmEnable")) {
                                motionDetect.moveAlarmEnable = response.json.getInt("moveAlarmEnable");
                            }

                            if (!response.json.isNull("pirAlarmEnable")) {
                                motionDetect.pirAlarmEnable = response.json.getInt("pirAlarmEnable");
                            }

                            if (!response.json.isNull("sensitivity")) {
                                motionDetect.sensitivity = response.json.getInt("sensitivity");
                            }
                            // The row and column counts describe the detection grid.
                            // setMotionDetectConfig sends them back together with area.
                            if (!response.json.isNull("rowNumber")) {
                                motionDetect.rowNumber = response.json.getInt("rowNumber");
                            }
                            if (!response.json.isNull("colNumber")) {
                                motionDetect.colNumber = response.json.getInt("colNumber");
                            }
                            if (!response.json.isNull("schedule")) {
                                JSONArray array = response.json.getJSONArray("schedule");
                                motionDetect.schedule = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    motionDetect.schedule[i] = array.getLong(i);
                                }
                            }

                            if (!response.json.isNull("area")) {
                                JSONArray array = response.json.getJSONArray("area");
                                // Same first-element check as the deprecated variant: an
                                // object-style area leaves area null, and an empty area array ends
                                // parsing through the catch.
                                if (!array.get(0).getClass().equals(JSONObject.class)) {
                                    motionDetect.area = new int[array.length()];
                                    for (int i = 0; i < array.length(); i++) {
                                        motionDetect.area[i] = array.getInt(i);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    postSuccess(callback, motionDetect);
                } else {
                    postError(callback, result);
                }
            }
        });


    }

    /**
     * 设置 指定 IPC 移动侦测
     */
    public void setMotionDetectConfig(final NVRMotionDetect motionDetect, final int channel, final ISdkCallback<NVRMotionDetect> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // Writes the channel into the caller's object before building the request, so the
                // caller's instance, which is also what onSuccess receives, carries this channel
                // from then on.
                motionDetect.channel = channel;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", motionDetect.channel);
                    jsonObject.put("enable", motionDetect.enable);
                    jsonObject.put("linkage", motionDetect.linkage);
                    jsonObject.put("snapInterval", motionDetect.snapInterval);
                    jsonObject.put("triggerInterval", motionDetect.triggerInterval);

                    jsonObject.put("moveAlarmEnable", motionDetect.moveAlarmEnable);
                    jsonObject.put("pirAlarmEnable", motionDetect.pirAlarmEnable);

                    JSONArray array = new JSONArray();
                    // schedule must not be null. area may be null and is then sent as an empty
                    // array.
                    for (int i = 0; i < motionDetect.schedule.length; i++) {
                        array.put(motionDetect.schedule[i]);
                    }
                    jsonObject.put("schedule", array);

                    JSONArray areaArrays = new JSONArray();
                    if (motionDetect.area != null) {
                        for (int i = 0; i < motionDetect.area.length; i++) {
                            areaArrays.put(motionDetect.area[i]);
                        }
                    }
                    jsonObject.put("area", areaArrays);

                    jsonObject.put("sensitivity", motionDetect.sensitivity);

                    jsonObject.put("rowNumber", motionDetect.rowNumber);

                    jsonObject.put("colNumber", motionDetect.colNumber);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logs.d("setMotionDetectConfig NVRMotionDetect.channel=" + jsonObject.toString());
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 24031, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    // Echoes the caller's object on success. The reply body is not read.
                    postSuccess(callback, motionDetect);
                } else {
                    postError(callback, result);
                }
            }
        });

    }


    /**
     * 获取行人检测配置信息
     */
    public void getPedestrianDetectConfig(final int channel, final ISdkCallback<NVRPedestrianDetectConfig> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                NVRPedestrianDetectConfig pedestrianDetect = null;
                JSONObject requestJson = new JSONObject();
                try {
                    requestJson.put("channel", channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Person detection uses its own command pair: this read and the write in
                // setPedestrianDetectConfig. The reply maps onto NVRPedestrianDetectConfig with
                // the same absent-key rule as the other getters.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 32043, requestJson.toString());
                result = response.result;
                if (result == 0) {

                    if (null != response.json) {
                        pedestrianDetect = new NVRPedestrianDetectConfig();
                        try {
                            if (!response.json.isNull("channel")) {
                                pedestrianDetect.channel = response.json.getInt("channel");
                            }
                            if (!response.json.isNull("isEnable")) {
                                pedestrianDetect.isEnable = response.json.getInt("isEnable");
                            }
                            if (!response.json.isNull("linkage")) {
                                pedestrianDetect.linkage = response.json.getInt("linkage");
                            }
                            if (!response.json.isNull("snapInterval")) {
                                pedestrianDetect.snapInterval = response.json.getInt("snapInterval");
                            }
                            if (!response.json.isNull("triggerInterval")) {
                                pedestrianDetect.triggerInterval = response.json.getInt("triggerInterval");
                            }

                            if (!response.json.isNull("sensitivity")) {
                                pedestrianDetect.sensitivity = response.json.getInt("sensitivity");
                            }

                            // Tracking and box drawing are separate integer switches, read the
                            // same way and sent back unchanged by the setter.
                            if (!response.json.isNull("isTrackEnable")) {
                                pedestrianDetect.isTrackEnable = response.json.getInt("isTrackEnable");
                            }
                            if (!response.json.isNull("isDrawBox")) {
                                pedestrianDetect.isDrawBox = response.json.getInt("isDrawBox");
                            }
                            if (!response.json.isNull("schedule")) {
                                JSONArray array = response.json.getJSONArray("schedule");
                                pedestrianDetect.schedule = new long[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    pedestrianDetect.schedule[i] = array.getLong(i);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A null reply body gives onSuccess(null).
                    postSuccess(callback, pedestrianDetect);
                } else {
                    postError(callback, result);
                }
            }
        });


    }

    /**
     * 设置行人检测配置信息
     */
    public void setPedestrianDetectConfig(final NVRPedestrianDetectConfig pedestrianDetect, final int channel, final ISdkCallback<NVRPedestrianDetectConfig> callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // As in setMotionDetectConfig, the caller's object is given this channel before
                // sending and is returned unchanged on success.
                pedestrianDetect.channel = channel;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", pedestrianDetect.channel);
                    jsonObject.put("isEnable", pedestrianDetect.isEnable);
                    jsonObject.put("isTrackEnable", pedestrianDetect.isTrackEnable);
                    jsonObject.put("isDrawBox", pedestrianDetect.isDrawBox);
                    jsonObject.put("linkage", pedestrianDetect.linkage);
                    jsonObject.put("snapInterval", pedestrianDetect.snapInterval);
                    jsonObject.put("triggerInterval", pedestrianDetect.triggerInterval);
                    jsonObject.put("sensitivity", pedestrianDetect.sensitivity);

                    JSONArray array = new JSONArray();
                    // schedule must not be null here either. No area or grid fields exist for this
                    // detector.
                    for (int i = 0; i < pedestrianDetect.schedule.length; i++) {
                        array.put(pedestrianDetect.schedule[i]);
                    }
                    jsonObject.put("schedule", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 32041, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    postSuccess(callback, pedestrianDetect);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 修改设备名称
     */
    public void updateDeviceName(String devName, final int channel, final ISdkCallback callback) {
        // Runs on the calling thread, before the executor, so a null devName throws right there
        // instead of producing a callback.
        devName = devName.trim();
        // Trims the ends, then turns each run of spaces into one underscore: "  Front  Door "
        // becomes "Front_Door". Tabs and other whitespace are left for the pattern check.
        final String finalDevName = devName.replaceAll(" +", "_");
        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // The check runs after login, so an invalid name still logs in first before the
                // code reports error 4.
                if (finalDevName.matches(reg_need_modify_device_name)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channel", channel);
                        // The name is sent Base64-encoded without line wrapping, the same form
                        // that getDevInfo and getIPCListInfo decode.
                        jsonObject.put("devName", Base64.encodeToString(finalDevName.getBytes(), Base64.NO_WRAP));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Logs.d("updateDeviceName start." + "handle=" + nvrSDKHandler);
                    SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 22027, jsonObject.toString());
                    Logs.d("updateDeviceName end.");
                    result = response.result;
                    if (result == 0) {
                        postSuccess(callback, null);
                    } else {
                        postError(callback, result);
                    }
                } else {
                    // A name that fails the pattern never reaches the device. The caller gets
                    // onError(4).
                    postError(callback, 4);
                }
            }
        });
    }


    /**
     * 设置硬盘智能设置信息
     */
    public void setDiskIntelligentInfo(final GetStorageConfigModel getStorageConfig, final ISdkCallback<GetStorageConfigModel> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }

                JSONObject paramsJson = new JSONObject();

                try {
                    paramsJson.put("diskRewrite", getStorageConfig.diskRewrite);
                    paramsJson.put("previewTime", getStorageConfig.previewTime);
                    paramsJson.put("smartMode", getStorageConfig.smartMode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same command and keys as setStorageConfig, but the reply body is ignored and
                // onSuccess returns the caller's own object.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 28045, paramsJson.toString());
                result = response.result;
                if (result == 0) {

                    postSuccess(callback, getStorageConfig);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 视频流 IPC设备列表 以及状态。
     */
    public void getIPCListInfo(final ISdkCallback<ArrayList<NVRIPCInfo>> callback) {
        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                // Queries the IPC list directly. Unlike the event path, the result goes only to
                // the callback and does not replace nvripcInfos.
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 36023, "");
                result = response.result;
                if (result == 0) {

                    ArrayList<NVRIPCInfo> infos = new ArrayList<>();
                    if (null != response.json) {
                        try {
                            // This reply uses the key "IpcListInfo" with a capital I. Each field
                            // is optional, so every entry in the array is kept, including ones
                            // without a MAC address.
                            if (!response.json.isNull("IpcListInfo")) {
                                JSONArray jsonArray = response.json.getJSONArray("IpcListInfo");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    NVRIPCInfo nvripcInfo = new NVRIPCInfo();
                                    if (!jsonObject.isNull("channel")) {
                                        nvripcInfo.channel = jsonObject.getInt("channel");
                                    }
                                    if (!jsonObject.isNull("isOnline")) {
                                        nvripcInfo.isOnline = jsonObject.getInt("isOnline");
                                    }
                                    if (!jsonObject.isNull("ip")) {
                                        nvripcInfo.ip = jsonObject.getString("ip");
                                    }
                                    // devName is Base64-decoded only when present and non-empty.
                                    // An empty string leaves the default rather than decoding to
                                    // an empty name.
                                    if (!jsonObject.isNull("devName") && !TextUtils.isEmpty(jsonObject.getString("devName"))) {
                                        nvripcInfo.devName = new String(Base64.decode(jsonObject.getString("devName"), Base64.DEFAULT));
                                    }
                                    if (!jsonObject.isNull("appVer")) {
                                        nvripcInfo.appVer = jsonObject.getString("appVer");
                                    }
                                    if (!jsonObject.isNull("sysVer")) {
                                        nvripcInfo.sysVer = jsonObject.getString("sysVer");
                                    }
                                    if (!jsonObject.isNull("macAddr")) {
                                        nvripcInfo.macAddr = jsonObject.getString("macAddr");
                                    }
                                    if (!jsonObject.isNull("uid")) {
                                        nvripcInfo.uid = jsonObject.getString("uid");
                                    }
                                    infos.add(nvripcInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A null body or a missing list key still reports success, with an empty list.
                    postSuccess(callback, infos);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 修改用户名和密码
     */
    public void modifyUsrNameAndPwd(final String newUsrName, final String newPwd, final ISdkCallback callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {

                int result = login();
                // Unlike the other operations, login result 15 is allowed to continue here.
                // postLoginError already keeps the handle for that code, so the change request
                // goes out on the existing handle.
                if (!(result == 0 || result == 15)) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // Sends the current credentials from this instance together with the new ones.
                    // usrName and password are not updated after success, so this object keeps the
                    // old values for any later handle creation.
                    jsonObject.put("usr", usrName);
                    jsonObject.put("newUsr", newUsrName);
                    jsonObject.put("pwd", password);
                    jsonObject.put("newPwd", newPwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 22023, jsonObject.toString());
                result = response.result;
                if (result == 0) {
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 设置推送
     */
    public void setPushConfig(final String userTag, final String server, final int port, final ISdkCallback callback) {

        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                JSONObject paramsJson = new JSONObject();

                try {
                    paramsJson.put("isEnable", 1);
                    // Enables push with fixed settings: pushServer 0xFF and the three rich-media
                    // fields set to 0. Only the user tag, server and port come from the caller.
                    paramsJson.put("pushServer", 0xFF);
                    paramsJson.put("fosTag", userTag);
                    paramsJson.put("server", server);
                    paramsJson.put("port", port);
                    paramsJson.put("richMediaEnable", 0);
                    paramsJson.put("richMediaType", 0);
                    paramsJson.put("supportRichMedia", 0);
                    Logs.d("setPushConfig start.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 34019, paramsJson.toString());
                result = response.result;
                if (result == 0) {
                    Logs.d("setPushConfig success, result=" + (response.json == null ? "json is null" : response.json.toString()));
                    postSuccess(callback, null);
                } else {
                    postError(callback, result);
                }
            }
        });
    }

    /**
     * 获取推送配置
     */
    public void getPushConfig(final ISdkCallback callback) {
        // Exceptions are held in the dropped Future, as with submit elsewhere.
        Global.es.submit(new Runnable() {
            @Override
            public void run() {
                int result = login();
                if (result != 0) {
                    postLoginError(callback, result);
                    return;
                }
                Logs.d("getPushConfig start.");
                SDKResponse response = CmdHelper.sendCmd(nvrSDKHandler, 34021, "");
                Logs.d("getPushConfig end.");
                boolean success = false;
                PushConfigInfo pushConfigInfo = new PushConfigInfo();
                // Success needs both result 0 and a non-null body. Result 0 with no body goes to
                // the error branch and calls onError(0).
                if (response.result == 0 && response.json != null) {
                    success = true;
                    Logs.d("getPushConfig result=" + response.json.toString());
                    try {
                        if (!response.json.isNull("isEnable")) {
                            pushConfigInfo.isEnable = response.json.getInt("isEnable");
                        }
                        if (!response.json.isNull("statusMsg")) {
                            pushConfigInfo.statusMsg = response.json.getString("statusMsg");
                        }
                        if (!response.json.isNull("pushServer")) {
                            pushConfigInfo.pushServer = response.json.getInt("pushServer");
                        }
                        if (!response.json.isNull("tag")) {
                            pushConfigInfo.tag = response.json.getString("tag");
                        }
                        if (!response.json.isNull("fosTag")) {
                            pushConfigInfo.FosTag = response.json.getString("fosTag");
                        }

                        if (!response.json.isNull("server")) {
                            pushConfigInfo.server = response.json.getString("server");
                        }
                        if (!response.json.isNull("port")) {
                            pushConfigInfo.port = response.json.getInt("port");
                        }
                        if (!response.json.isNull("securityServer")) {
                            pushConfigInfo.securityServer = response.json.getString("securityServer");
                        }
                        if (!response.json.isNull("securityPort")) {
                            pushConfigInfo.securityPort = response.json.getInt("securityPort");
                        }

                        if (!response.json.isNull("richMediaEnable")) {
                            pushConfigInfo.richMediaEnable = response.json.getInt("richMediaEnable");
                        }
                        if (!response.json.isNull("richMediaType")) {
                            pushConfigInfo.richMediaType = response.json.getInt("richMediaType");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (null != callback) {
                    if (success) {
                        postSuccess(callback, pushConfigInfo);
                    } else {
                        // Passes the device result through unchanged. Missing fields in a
                        // successful reply keep their PushConfigInfo defaults instead of failing.
                        postError(callback, response.result);
                    }
                }
            }
        });
    }

    /**
     * 清除缓存的设备信息和产品详细信息。
     */
    public void resetConfiguration() {
        // Clearing both caches makes the next getDevInfo and getProductAllInfo go back to the
        // device. A query already running can still assign its field after this returns.
        if (null != devInfo) {
            devInfo = null;
        }
        if (null != productAllInfo) {
            productAllInfo = null;
        }
    }
}
