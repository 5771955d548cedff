/*
 * One shared instance whose methods mostly pass their arguments straight to IvyIoSdkJni and return
 * its answer. init and startSoundWaveAdd only log the SDK's result code and report nothing back to
 * the caller. The library's own file log goes through Logs, while initIvySDKLog configures the
 * SDK's log separately.
 */
package com.dordato.ipclibrary.sdk;

import android.app.Application;

import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.DiscoveryDev;
import com.ivyio.sdk.DiscoveryNode;
import com.ivyio.sdk.IvyIoSdkJni;

/**
 * SDK start-up and logs, search of the local network, and the WiFi hand-over to a new camera by
 * sound wave or QR code.
 */
public class SDKManager {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        int result = IvyIoSdkJni.init();
        Logs.d("SDK init result=" + result);
    }

    public String getSdkVersion() {
        return IvyIoSdkJni.getVersion();
    }

    public void initIvyAppLog(String path, boolean enable) {
        // Passing enable false sets the path to null, which turns off file logging for the whole
        // library.
        Logs.setLogFile(enable ? path : null);
    }

    public void initIvySDKLog(String path, int level) {
        IvyIoSdkJni.setLog(path, level);
    }

    public DiscoveryDev[] discoveryDeviceInWLAN() {
        // Blocks while the SDK searches, with 3000 as its wait argument. The result holds one
        // DiscoveryDev per node, in the same order, with every field copied.
        DiscoveryNode[] nodes = IvyIoSdkJni.discovery(3000);
        DiscoveryDev[] devs = new DiscoveryDev[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            DiscoveryDev dev = new DiscoveryDev();
            dev.uid = nodes[i].uid;
            dev.mac = nodes[i].mac;
            dev.ip = nodes[i].ip;
            dev.name = nodes[i].name;
            dev.mask = nodes[i].mask;
            dev.dns = nodes[i].dns;
            dev.version = nodes[i].version;
            dev.port = nodes[i].port;
            dev.state = nodes[i].state;
            devs[i] = dev;
        }
        return devs;
    }

    public String getUnfeelingPassword(String uid) {
        return IvyIoSdkJni.getUnfeelingPassword(uid);
    }

    public String getFactoryPassword(String uid) {
        return IvyIoSdkJni.getFactoryPassword(uid);
    }

    public void startSoundWaveAdd(String uid, String ssid, String pwd, int mode) {
        // The result code is only logged, not returned.
        int result = IvyIoSdkJni.startSoundWave(uid, ssid, pwd, mode);
        Logs.d("startSoundWaveAdd uid=" + uid + ",result=" + result);
    }

    public void stopSoundWavePlay() {
        IvyIoSdkJni.stopSoundWave();
    }

    public String createQRInfo(String ssid, String pwd) {
        return IvyIoSdkJni.createQRInfo(ssid, pwd);
    }
}
