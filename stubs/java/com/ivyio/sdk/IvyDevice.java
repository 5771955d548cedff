// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): the cameras and NVRs themselves.
// The devices are listed in the resource ivyio-devices.json (stubs/resources); each keeps its state in
// memory: credentials, network, what each set command stored, PTZ presets, SD card or disk, records.
// Host side (tests, the start): reset() puts every device back as the file describes it, and
// scanQRCode() is a camera reading the QR code the app shows.
package com.ivyio.sdk;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

public class IvyDevice {
    static final String SETTINGS = "ivyio-devices.json";
    static final String QR_PREFIX = "IVYWIFI;";
    /** uid[20] of the cameras that can take the WiFi by sound wave. */
    private static final String SOUND_WAVE_TYPES = "9FIJKPT5";
    private static final int MAX_PRESETS = 16;
    /** The presets a PTZ camera comes with (the ends of its travel); they can't be deleted. */
    private static final List<String> FIXED_PRESETS = Arrays.asList("TopMost", "BottomMost", "LeftMost", "RightMost");
    /** Set commands and the get command that reads back what they stored. */
    private static final int[][] SET_GET = {{24031, 24033}, {24035, 24037}, {24039, 24041}, {24043, 24045},
            {24047, 24049}, {24053, 24055}, {24057, 24059}, {24106, 24108}, {26061, 26063}, {26065, 26067},
            {26079, 26133}, {28051, 28049}, {28045, 28047}, {30041, 30043}, {32019, 32021}, {32041, 32043},
            {34019, 34021}};
    /** Alarm record kinds: camera recordType, NVR type bit, file name prefix. */
    private static final int[] CAMERA_TYPE = {0, 2, 3};
    private static final int[] NVR_TYPE = {2, 4, 8};
    private static final String[] FILE_TYPE = {"schedule", "MDalarm", "SDalarm"};

    private static JSONObject settings;
    private static final Map<String, IvyDevice> devices = new LinkedHashMap<>();

    final String uid;
    final boolean nvr;
    final int index;
    private final JSONObject conf;
    String usr;
    String pwd;
    boolean factory;
    String name;
    String ssid;
    String wifiPwd;
    boolean sleeping;
    /** The firmware version an upgrade installed; null while the settings file's one runs. */
    String firmware;
    private final Map<String, JSONObject> state = new HashMap<>();
    private final Map<Integer, String> channelNames = new HashMap<>();
    private final List<String> presets = new ArrayList<>();
    /** Device clock minus the real clock, in seconds (set by 26019). */
    private long clockOffset;
    /** Records exist from here (device seconds) on; a format moves it to the format time. */
    private long recordsSince;

    private IvyDevice(JSONObject conf, int index) throws JSONException {
        this.conf = conf;
        this.index = index;
        uid = conf.getString("uid");
        nvr = "nvr".equals(conf.optString("kind"));
        JSONObject factoryConf = conf.getJSONObject("factory");
        usr = conf.optString("usr", factoryConf.getString("usr"));
        pwd = conf.optString("pwd", factoryConf.getString("pwd"));
        factory = !conf.has("usr");
        name = conf.getString("name");
        ssid = conf.has("wifi") ? conf.getString("wifi") : null;
        wifiPwd = conf.optString("wifiPwd", "");
        recordsSince = clip(now() - conf.optLong("recordDays", 0) * 86400);
        JSONArray channels = conf.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject ch = channels.getJSONObject(i);
            channelNames.put(ch.getInt("channel"), ch.getString("devName"));
        }
        if (!nvr && hasAbility(0, 2)) {
            presets.addAll(FIXED_PRESETS);
        }
    }

    /** Puts every device back as the settings file describes it and drops all SDK sessions. */
    public static synchronized void reset() {
        devices.clear();
        try {
            if (settings == null) {
                InputStream in = IvyDevice.class.getClassLoader().getResourceAsStream(SETTINGS);
                if (in == null) {
                    throw new IllegalStateException(SETTINGS + " is not on the class path");
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                settings = new JSONObject(buf.toString("UTF-8"));
            }
            JSONArray list = settings.getJSONArray("devices");
            for (int i = 0; i < list.length(); i++) {
                IvyDevice d = new IvyDevice(list.getJSONObject(i), i);
                devices.put(d.uid, d);
            }
        } catch (Exception e) {
            throw new IllegalStateException("ivyio stand-in: " + e, e);
        }
        IvyIoSdkJni.dropSessions();
    }

    static synchronized IvyDevice find(String uid) {
        if (settings == null) {
            reset();
        }
        return uid == null ? null : devices.get(uid);
    }

    static synchronized List<IvyDevice> all() {
        if (settings == null) {
            reset();
        }
        return new ArrayList<>(devices.values());
    }

    /** The camera uid reads the QR code the app shows (SDKManager.createQRInfo) and joins that WiFi. */
    public static boolean scanQRCode(String uid, String qrInfo) {
        IvyDevice d = find(uid);
        if (d == null || d.isWired() || qrInfo == null || !qrInfo.startsWith(QR_PREFIX)) {
            return false;
        }
        String[] parts = qrInfo.substring(QR_PREFIX.length()).split(";", -1);
        if (parts.length != 2) {
            return false;
        }
        d.joinWifi(new String(Base64.decode(parts[0], Base64.NO_WRAP)), new String(Base64.decode(parts[1], Base64.NO_WRAP)));
        return true;
    }

    static String qrInfo(String ssid, String pwd) {
        return QR_PREFIX + Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP) + ";"
                + Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean isWired() {
        return conf.optBoolean("wired");
    }

    int model() {
        return conf.optInt("model");
    }

    int sdkVer() {
        return conf.optInt("sdkVer");
    }

    /** A camera's ability bit (22029 words); NVRs are not checked. */
    boolean hasAbility(int word, int bit) {
        return nvr || (conf.optJSONArray("ability").optLong(word) >> bit & 1) == 1;
    }

    /** A camera has channel 0; an NVR the channels with an online camera. */
    boolean channelOnline(int channel) {
        JSONArray channels = conf.optJSONArray("channels");
        for (int i = 0; nvr && channels != null && i < channels.length(); i++) {
            JSONObject ch = channels.optJSONObject(i);
            if (ch.optInt("channel") == channel) {
                return ch.optInt("online") == 1;
            }
        }
        return !nvr && channel == 0;
    }

    boolean canTakeSoundWave() {
        return uid.length() > 20 && SOUND_WAVE_TYPES.indexOf(Character.toUpperCase(uid.charAt(20))) >= 0;
    }

    /** On the network: wired, or given a WiFi. */
    synchronized boolean isReachable() {
        return isWired() || ssid != null;
    }

    synchronized void joinWifi(String ssid, String pwd) {
        this.ssid = ssid;
        this.wifiPwd = pwd;
    }

    String factoryPassword() {
        return conf.optJSONObject("factory").optString("pwd");
    }

    String unfeelingPassword() {
        return conf.optJSONObject("factory").optString("unfeelingPwd");
    }

    /** Login result for these credentials: 0, 15 while the factory ones are in use, 3 for wrong ones. */
    synchronized int checkLogin(String u, String p) {
        boolean factoryMatch = factory && usr.equals(u) && (pwd.equals(p) || unfeelingPassword().equals(p));
        if (factoryMatch) {
            return 15;
        }
        return usr.equals(u) && pwd.equals(p) ? 0 : 3;
    }

    synchronized DiscoveryNode node() {
        JSONObject lan = settings.optJSONObject("lan");
        DiscoveryNode n = new DiscoveryNode();
        n.uid = uid;
        n.mac = conf.optString("mac");
        n.ip = lan.optString("net") + (100 + index);
        n.name = name;
        n.mask = lan.optString("mask");
        n.dns = lan.optString("dns");
        n.port = lan.optInt("port");
        n.version = conf.optJSONObject("info").optString("firmwareVersion");
        n.state = factory ? 0 : 1;
        return n;
    }

    // ---------------------------------------------------------------- commands

    /** Runs a JSON command; returns the reply body, or null when the device does not know it. */
    synchronized JSONObject command(int cmd, JSONObject req, IvyIoSdkJni.Session s) throws JSONException {
        switch (cmd) {
            case 22023:
                // While in the factory state the unfeeling password logs in too (checkLogin).
                boolean current = pwd.equals(req.optString("pwd")) || factory && unfeelingPassword().equals(req.optString("pwd"));
                if (!usr.equals(req.optString("usr")) || !current
                        || req.optString("newUsr").isEmpty() || req.optString("newPwd").isEmpty()) {
                    return null;
                }
                usr = req.getString("newUsr");
                pwd = req.getString("newPwd");
                factory = false;
                return new JSONObject();
            case 22025:
                return devInfo();
            case 22027:
                String newName = new String(Base64.decode(req.getString("devName"), Base64.DEFAULT));
                if (nvr && req.has("channel")) {
                    channelNames.put(req.getInt("channel"), newName);
                } else {
                    name = newName;
                }
                return new JSONObject();
            case 22029:
                return ability();
            case 24023:
                put("24023", req);
                String key = conf.optInt("sdkVer") == 0 ? "streamMode" : "streamType";
                IvyIoSdkJni.event(s, 42046, new JSONObject().put(key, req.getInt("streamMode")).toString());
                return new JSONObject();
            case 26019:
                put("26021", req);
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.clear();
                c.set(req.getInt("year"), req.getInt("month") - 1, req.getInt("day"), req.getInt("hour"), req.getInt("min"), req.getInt("sec"));
                clockOffset = c.getTimeInMillis() / 1000 + req.getInt("timeZone") - now();
                return new JSONObject();
            case 26021:
                return systemTime();
            case 26023:
                IvyIoSdkJni.rebooted(uid);
                return new JSONObject();
            case 26029:
                return ptz(req);
            case 26031:
                return disk();
            case 26033:
                JSONObject disk = conf.optJSONObject("disk");
                boolean found = disk != null && disk.optInt("index") == req.optInt("diskId", -1);
                if (found) {
                    recordsSince = clip(recordClock() + conf.optInt("clipSeconds", 600) - 1);
                }
                return new JSONObject().put("ret", found ? 0 : 1);
            case 26035:
                upgrade(new String(Base64.decode(req.getString("url"), Base64.DEFAULT)));
                return new JSONObject();
            case 26037:
                return sdInfo();
            case 26039:
                if (!conf.has("sdTotal")) {
                    return null;
                }
                recordsSince = clip(recordClock() + conf.optInt("clipSeconds", 600) - 1);
                return new JSONObject();
            case 30023:
                joinWifi(new String(Base64.decode(req.getString("ssid"), Base64.DEFAULT)),
                        new String(Base64.decode(req.getString("password"), Base64.DEFAULT)));
                put("30025", new JSONObject().put("encType", req.optInt("encType")));
                return new JSONObject();
            case 30025:
                return get("30025").put("ret", 0).put("ssid",
                        Base64.encodeToString((ssid == null ? "" : ssid).getBytes(), Base64.NO_WRAP));
            case 30029:
                return wifiList(req.optInt("startNo"), req.optInt("cnt", 10));
            case 34035:
                sleeping = true;
                return new JSONObject();
            case 34039:
                return new JSONObject().put("state", sleeping ? 1 : 0);
            case 34041:
                sleeping = false;
                return new JSONObject();
            case 34027:
                put("34027", req);
                return new JSONObject();
            case 36023:
                return new JSONObject().put("IpcListInfo", ipcList(true));
            default:
                for (int[] pair : SET_GET) {
                    String k = pair[1] + (nvr && req.has("channel") ? "/" + req.getInt("channel") : "");
                    if (pair[0] == cmd) {
                        put(k, req);
                        return get(k);
                    } else if (pair[1] == cmd) {
                        return k.contains("/") ? get(k).put("channel", req.getInt("channel")) : get(k);
                    }
                }
                return null;
        }
    }

    private void put(String key, JSONObject req) throws JSONException {
        JSONObject stored = get(key);
        for (Iterator<String> it = req.keys(); it.hasNext(); ) {
            String k = it.next();
            stored.put(k, req.get(k));
        }
        state.put(key, stored);
    }

    /** What the set stored over the defaults of the settings file. */
    private JSONObject get(String key) throws JSONException {
        if (state.containsKey(key)) {
            return new JSONObject(state.get(key).toString());
        }
        String code = key.split("/")[0];
        JSONObject result = new JSONObject(settings.getJSONObject("defaults").optJSONObject(code) == null
                ? "{}" : settings.getJSONObject("defaults").getJSONObject(code).toString());
        JSONObject own = settings.getJSONObject(nvr ? "nvrDefaults" : "cameraDefaults").optJSONObject(code);
        for (Iterator<String> it = own == null ? null : own.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            result.put(k, own.get(k));
        }
        return result;
    }

    private JSONObject devInfo() throws JSONException {
        JSONObject info = new JSONObject(conf.getJSONObject("info").toString());
        if (firmware != null) {
            info.put("firmwareVersion", firmware);
        }
        info.put("uid", uid).put("mac", conf.optString("mac"))
                .put("devName", Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
        if (nvr) {
            info.put("channels", conf.optInt("channelCount"));
        }
        return info;
    }

    private JSONObject ability() throws JSONException {
        if (nvr) {
            JSONObject vals = new JSONObject();
            JSONArray v = conf.getJSONArray("ability");
            for (int i = 0; i < v.length(); i++) {
                vals.put("val" + i, v.getInt(i));
            }
            return vals;
        }
        return new JSONObject().put("ability", conf.getJSONArray("ability"));
    }

    private JSONObject systemTime() throws JSONException {
        JSONObject t = get("26021");
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis((now() + clockOffset - t.optInt("timeZone")) * 1000);
        return t.put("year", c.get(Calendar.YEAR)).put("month", c.get(Calendar.MONTH) + 1)
                .put("day", c.get(Calendar.DAY_OF_MONTH)).put("hour", c.get(Calendar.HOUR_OF_DAY))
                .put("min", c.get(Calendar.MINUTE)).put("sec", c.get(Calendar.SECOND));
    }

    private JSONObject ptz(JSONObject req) throws JSONException {
        int c = req.getInt("cmd");
        String point = req.optString("name");
        if (c == 21) {
            if (point.isEmpty() || presets.contains(point) || presets.size() >= MAX_PRESETS) {
                return null;
            }
            presets.add(point);
        } else if (c == 22 || c == 23) {
            if (!presets.contains(point) || c == 23 && FIXED_PRESETS.contains(point)) {
                return null;
            }
            if (c == 23) {
                presets.remove(point);
            } else {
                put("ptz", new JSONObject().put("cmd", c).put("name", point));
            }
        } else if (c == 27) {
            put("ptz", new JSONObject().put("cruise", point));
        } else if (c != 24) {
            put("ptz", new JSONObject().put("cmd", c));
        }
        return new JSONObject().put("point", new JSONArray(presets));
    }

    JSONArray ipcList(boolean base64Names) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray channels = conf.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject ch = new JSONObject(channels.getJSONObject(i).toString());
            String n = channelNames.get(ch.getInt("channel"));
            ch.put("devName", base64Names ? Base64.encodeToString(n.getBytes(), Base64.NO_WRAP) : n);
            ch.put(base64Names ? "isOnline" : "isOnLine", ch.remove("online"));
            if (!base64Names) {
                ch.remove("uid");
            }
            out.put(ch);
        }
        return out;
    }

    private JSONObject wifiList(int startNo, int cnt) throws JSONException {
        JSONArray aps = settings.getJSONObject("lan").getJSONArray("aps");
        JSONArray page = new JSONArray();
        for (int i = startNo; i < aps.length() && page.length() < cnt; i++) {
            JSONObject ap = new JSONObject(aps.getJSONObject(i).toString());
            page.put(ap.put("ssid", Base64.encodeToString(ap.getString("ssid").getBytes(), Base64.NO_WRAP)));
        }
        return new JSONObject().put("totalCnt", aps.length()).put("curCnt", page.length()).put("APInfo", page);
    }

    private long usedBytes() {
        long clips = Math.max(0, (recordClock() - recordsSince) / conf.optInt("clipSeconds", 600));
        return clips * conf.optInt("clipSeconds", 600) * conf.optLong("bytesPerSecond", 25000);
    }

    private JSONObject sdInfo() throws JSONException {
        long total = conf.optLong("sdTotal");
        return new JSONObject().put("isExist", total > 0 ? 1 : 0).put("totalSpace", total)
                .put("freeSpace", Math.max(0, total - usedBytes())).put("sdFormatError", 0);
    }

    private JSONObject disk() throws JSONException {
        JSONObject disk = conf.optJSONObject("disk");
        if (disk == null) {
            return new JSONObject();
        }
        JSONObject out = new JSONObject(disk.toString());
        return out.put("state", 1).put("busy", 0)
                .put("freeSpace", Math.max(0, disk.getLong("totalSpace") - usedBytes() / 1024));
    }

    private void upgrade(final String url) {
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                int progress = 0;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    long total = Math.max(1, connection.getContentLength());
                    InputStream in = connection.getInputStream();
                    byte[] b = new byte[4096];
                    long read = 0;
                    ByteArrayOutputStream file = new ByteArrayOutputStream();
                    for (int n; (n = in.read(b)) > 0; ) {
                        file.write(b, 0, n);
                        read += n;
                        int p = (int) Math.min(99, read * 100 / total);
                        if (p >= progress + 10) {
                            progress = p;
                            IvyIoSdkJni.broadcast(uid, 42019, "{\"errno\":0,\"state\":1,\"progress\":" + p + "}");
                        }
                    }
                    in.close();
                    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.toByteArray()));
                    if (zip.getNextEntry() != null) {
                        // The package's text begins with "<product> <version>": the device runs that version now.
                        String line = new BufferedReader(new InputStreamReader(zip, "UTF-8")).readLine();
                        synchronized (IvyDevice.this) {
                            firmware = line.substring(line.lastIndexOf(' ') + 1);
                        }
                    }
                    IvyIoSdkJni.broadcast(uid, 42019, "{\"errno\":0,\"state\":3,\"progress\":100}");
                } catch (Exception e) {
                    IvyIoSdkJni.broadcast(uid, 42019, "{\"errno\":1,\"state\":2,\"progress\":" + progress + "}");
                }
            }
        }, "ivyio-upgrade-" + uid);
        download.setDaemon(true);
        download.start();
    }

    /** A CGI query; only the Unicode device name is known. */
    synchronized String cgi(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                params.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        int result = -1;
        if ("setDevNameUnicode".equals(params.get("cmd")) && params.containsKey("devNameUnicode")) {
            StringBuilder n = new StringBuilder();
            String v = params.get("devNameUnicode");
            for (int i = 0; i < v.length(); i++) {
                if (v.startsWith("\\u", i) && i + 6 <= v.length()) {
                    n.append((char) Integer.parseInt(v.substring(i + 2, i + 6), 16));
                    i += 5;
                } else {
                    n.append(v.charAt(i));
                }
            }
            name = n.toString();
            result = 0;
        }
        return "<CGI_Result><result>" + result + "</result></CGI_Result>";
    }

    // ---------------------------------------------------------------- records

    /** The clock the records are kept in: device local time for cameras, UTC for NVRs (seconds). */
    synchronized long recordClock() {
        int timeZone = nvr ? 0 : state.containsKey("26021") ? state.get("26021").optInt("timeZone") : 0;
        return now() + clockOffset - timeZone;
    }

    int clipSeconds() {
        return conf.optInt("clipSeconds", 600);
    }

    private long clip(long t) {
        return t - Math.floorMod(t, (long) clipSeconds());
    }

    /** Kind of the clip starting at t: 0 schedule, 1 motion, 2 sound. */
    private int kind(long t) {
        long k = t / clipSeconds();
        return k % 5 == 2 ? 1 : k % 7 == 3 ? 2 : 0;
    }

    int recordType(long start) {
        return nvr ? NVR_TYPE[kind(start)] : CAMERA_TYPE[kind(start)];
    }

    /**
     * Start times of the records overlapping [from, to] (seconds). Camera type: 0 schedule, 1 alarms,
     * other all; NVR type: a mask of record type bits.
     */
    synchronized List<Long> records(long from, long to, int type) {
        List<Long> out = new ArrayList<>();
        if (!nvr && !conf.has("sdTotal") || nvr && !conf.has("disk")) {
            return out;
        }
        long last = Math.min(to, recordClock() - clipSeconds());
        for (long t = Math.max(clip(from), recordsSince); t <= last; t += clipSeconds()) {
            int k = kind(t);
            boolean wanted = nvr ? (NVR_TYPE[k] & type) != 0 : type == 0 ? k == 0 : type != 1 || k != 0;
            if (t >= recordsSince && wanted) {
                out.add(t);
            }
        }
        return out;
    }

    synchronized boolean hasRecord(long start) {
        return start >= recordsSince && start % clipSeconds() == 0 && start + clipSeconds() <= recordClock();
    }

    String recordPath(long start) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "/sd/" + FILE_TYPE[kind(start)] + "_" + f.format(new Date(start * 1000)) + ".avi";
    }

    /** Start (seconds) of the record at this path, or -1. */
    long recordStart(String path) {
        try {
            String file = path.substring(path.lastIndexOf('/') + 1);
            String[] parts = file.substring(0, file.lastIndexOf('.')).split("_");
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            long start = f.parse(parts[1] + parts[2]).getTime() / 1000;
            return hasRecord(start) && recordPath(start).equals(path) ? start : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Host side (tests): the last PTZ move (26029 cmd, and the preset name of a go-to) of camera uid. */
    public static synchronized JSONObject lastPtz(String uid) throws JSONException {
        return find(uid).get("ptz");
    }

    /** Seed of the picture a channel shows. */
    int seed(int channel) {
        return uid.hashCode() * 31 + channel;
    }
}
