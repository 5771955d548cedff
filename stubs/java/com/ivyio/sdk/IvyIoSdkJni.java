// Stands in for the camera/NVR maker's native SDK (com.ivyio.sdk): its entry points. A handle is a
// session with one device of IvyDevice (by uid): login, JSON commands, events, live and playback
// streams, local records, downloads; plus the SDK's LAN search and WiFi hand-over (sound wave, QR).
// Results: 0 ok, -1 failure or no data yet; login also 15 (factory credentials), 3 (wrong ones) and
// 11 (the device is not on the network).
package com.ivyio.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IvyIoSdkJni {
    private static final int OK = 0;
    private static final int ERR = -1;
    private static final int UNREACHABLE = 11;
    private static final int LOGGED_IN = 2;
    private static final int FACTORY = 15;
    private static final int BAD_LOGIN = 6;
    private static final int VIDEO = 0;
    private static final int AUDIO = 1;
    private static final int TALK = 2;
    private static final int TAG_SEEK = 0x46534250;
    private static final int TAG_END = 0x46454250;
    private static final int FOS_PAGE = 10;

    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static int nextHandle = 1;
    private static String logPath;

    static final class Session {
        final int handle;
        final String uid;
        final String usr;
        final String pwd;
        volatile int state;
        final LinkedList<Event> events = new LinkedList<>();
        final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
        final Map<Integer, Playback> playbacks = new ConcurrentHashMap<>();
        String recordPath;
        long recordStart;
        int recordChannel;
        volatile boolean cancelDownload;

        Session(int handle, String uid, String usr, String pwd) {
            this.handle = handle;
            this.uid = uid;
            this.usr = usr;
            this.pwd = pwd;
        }
    }

    private static final class Stream {
        final int streamType;
        final long start = System.currentTimeMillis();
        long served;

        Stream(int streamType) {
            this.streamType = streamType;
        }

        /** Whether the next frame is due (one each interval since the start; a long lag is skipped). */
        synchronized boolean due(long interval) {
            long now = System.currentTimeMillis();
            long next = start + served * interval;
            if (now < next) {
                return false;
            }
            if (now - next > 1000) {
                served = (now - start) / interval;
            }
            served++;
            return true;
        }
    }

    private static final class Playback {
        long startMs;
        long endMs;
        long posMs;
        long audioMs;
        long fileStartMs = -1;
        long baseReal;
        long basePos;
        boolean paused;
        boolean seeked;
        boolean ended;

        void rebase() {
            baseReal = System.currentTimeMillis();
            basePos = posMs;
            audioMs = posMs;
        }
    }

    // ---------------------------------------------------------------- SDK, LAN, provisioning

    public static int init() {
        IvyDevice.all();
        return OK;
    }

    public static String getVersion() {
        return "1.0.0 (stand-in)";
    }

    public static void setLog(String path, int level) {
        logPath = level > 0 ? path : null;
    }

    private static synchronized void log(String msg) {
        if (logPath != null) {
            try (FileWriter w = new FileWriter(logPath, true)) {
                w.write(System.currentTimeMillis() + " " + msg + "\n");
            } catch (IOException ignored) {
                logPath = null;
            }
        }
    }

    public static DiscoveryNode[] discovery(int timeout) {
        List<DiscoveryNode> nodes = new ArrayList<>();
        for (IvyDevice d : IvyDevice.all()) {
            if (d.isReachable()) {
                nodes.add(d.node());
            }
        }
        return nodes.toArray(new DiscoveryNode[0]);
    }

    public static String getFactoryPassword(String uid) {
        IvyDevice d = IvyDevice.find(uid);
        return d == null ? "" : d.factoryPassword();
    }

    public static String getUnfeelingPassword(String uid) {
        IvyDevice d = IvyDevice.find(uid);
        return d == null ? "" : d.unfeelingPassword();
    }

    /** Plays the WiFi for camera uid as sound; a camera that can take it joins that WiFi. */
    public static int startSoundWave(String uid, String ssid, String pwd, int mode) {
        IvyDevice d = IvyDevice.find(uid);
        log("sound wave for " + uid);
        if (d != null && !d.isWired() && d.canTakeSoundWave()) {
            d.joinWifi(ssid, pwd);
        }
        return OK;
    }

    public static int stopSoundWave() {
        return OK;
    }

    /** The text of the QR code a camera scans to take the WiFi (IvyDevice.scanQRCode). */
    public static String createQRInfo(String ssid, String pwd) {
        return IvyDevice.qrInfo(ssid, pwd);
    }

    // ---------------------------------------------------------------- handles, login, events

    public static synchronized int createEx(String a, String uid, String b, String usr, String pwd, int c, int d) {
        int handle = nextHandle++;
        sessions.put(handle, new Session(handle, uid, usr, pwd));
        return handle;
    }

    public static int createEx1(String a, String uid, String b, String usr, String pwd, int c, int d, int e) {
        return createEx(a, uid, b, usr, pwd, c, d);
    }

    public static int setCPUCount(int handle, int count) {
        return sessions.containsKey(handle) ? OK : ERR;
    }

    public static int checkHandle(int handle) {
        Session s = sessions.get(handle);
        return s == null || s.state == FACTORY ? 0 : s.state;
    }

    public static int login(int handle, int timeout) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERR;
        }
        IvyDevice d = IvyDevice.find(s.uid);
        if (d == null || !d.isReachable()) {
            s.state = 0;
            return UNREACHABLE;
        }
        int result = d.checkLogin(s.usr, s.pwd);
        s.state = result == 0 ? LOGGED_IN : result == 15 ? FACTORY : BAD_LOGIN;
        log("login " + s.uid + " result=" + result);
        if (result == 0 && d.nvr) {
            try {
                event(s, 42020, new JSONObject().put("ipcListInfo", d.ipcList(false)).toString());
            } catch (JSONException e) {
                return ERR;
            }
        }
        return result;
    }

    public static int logout(int handle) {
        Session s = sessions.get(handle);
        if (s != null) {
            s.state = 0;
            s.streams.clear();
            s.playbacks.clear();
        }
        return s == null ? ERR : OK;
    }

    public static int destroy(int handle) {
        return sessions.remove(handle) == null ? ERR : OK;
    }

    public static int devSdkVer(int handle) {
        Session s = sessions.get(handle);
        IvyDevice d = s == null ? null : IvyDevice.find(s.uid);
        return d == null ? ERR : d.sdkVer();
    }

    public static int getModel(int handle, IvyIoInteger out, int timeout) {
        IvyDevice d = device(ready(handle));
        if (d == null) {
            return ERR;
        }
        out.value = d.model();
        return OK;
    }

    public static int getEvent(int handle, Event out) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERR;
        }
        synchronized (s.events) {
            Event e = s.events.poll();
            if (e == null) {
                return ERR;
            }
            out.id = e.id;
            out.data = e.data;
            return OK;
        }
    }

    static void event(Session s, int id, String data) {
        Event e = new Event();
        e.id = id;
        e.data = data;
        synchronized (s.events) {
            s.events.add(e);
        }
    }

    /** An event to every logged-in session of the device. */
    static void broadcast(String uid, int id, String data) {
        for (Session s : sessions.values()) {
            if (s.uid.equals(uid) && s.state == LOGGED_IN) {
                event(s, id, data);
            }
        }
    }

    static void rebooted(String uid) {
        for (Session s : sessions.values()) {
            if (s.uid.equals(uid)) {
                logout(s.handle);
            }
        }
    }

    static void dropSessions() {
        sessions.clear();
    }

    /** The session when it is logged in and its device is on the network, else null. */
    private static Session ready(int handle) {
        Session s = sessions.get(handle);
        IvyDevice d = device(s);
        return s != null && s.state == LOGGED_IN && d != null && d.isReachable() ? s : null;
    }

    private static IvyDevice device(Session s) {
        return s == null ? null : IvyDevice.find(s.uid);
    }

    private static int channel(int mask) {
        return mask == 0 ? 0 : Integer.numberOfTrailingZeros(mask);
    }

    // ---------------------------------------------------------------- commands

    public static int sendCommand(int handle, int cmd, String json, StringBuilder out, int timeout) {
        Session s = sessions.get(handle);
        IvyDevice d = device(s);
        if (d == null || !d.isReachable() || s.state != LOGGED_IN && !(cmd == 22023 && s.state == FACTORY)) {
            return ERR;
        }
        try {
            JSONObject req = json == null || json.trim().isEmpty() ? new JSONObject() : new JSONObject(json);
            JSONObject reply = d.command(cmd, req, s);
            log("cmd " + cmd + " " + s.uid + (reply == null ? " failed" : " ok"));
            if (reply == null) {
                return ERR;
            }
            out.append(reply.toString());
            return OK;
        } catch (JSONException e) {
            return ERR;
        }
    }

    public static int doCGI(int handle, String query, StringBuilder out, int timeout) {
        IvyDevice d = device(ready(handle));
        if (d == null) {
            return ERR;
        }
        try {
            out.append(d.cgi(query));
            return OK;
        } catch (Exception e) {
            return ERR;
        }
    }

    // ---------------------------------------------------------------- live

    public static int openVideo(int handle, OpenVideoArgsType0 args, int timeout, int mask) {
        Session s = ready(handle);
        IvyDevice d = device(s);
        if (d == null || d.sleeping) {
            return ERR;
        }
        for (int ch = 0; ch < 32; ch++) {
            if ((mask >> ch & 1) == 1 && !d.channelOnline(ch)) {
                return ERR;
            }
        }
        for (int ch = 0; ch < 32; ch++) {
            if ((mask >> ch & 1) == 1) {
                s.streams.put(ch * 4 + VIDEO, new Stream(args.streamType == 1 ? 1 : 0));
            }
        }
        return OK;
    }

    public static int closeVideo(int handle, int timeout, int mask) {
        Session s = sessions.get(handle);
        for (int ch = 0; s != null && ch < 32; ch++) {
            if ((mask >> ch & 1) == 1) {
                s.streams.remove(ch * 4 + VIDEO);
            }
        }
        return s == null ? ERR : OK;
    }

    private static int open(int handle, int ch, int kind, int abilityBit) {
        Session s = ready(handle);
        IvyDevice d = device(s);
        if (d == null || d.sleeping || !d.channelOnline(ch) || !d.hasAbility(0, abilityBit)) {
            return ERR;
        }
        s.streams.put(ch * 4 + kind, new Stream(0));
        return OK;
    }

    /** Closing what is not open is no error. */
    private static int close(int handle, int ch, int kind) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERR;
        }
        s.streams.remove(ch * 4 + kind);
        return OK;
    }

    public static int openAudio(int handle, int streamType, int timeout, int ch) {
        return open(handle, ch, AUDIO, 9);
    }

    public static int closeAudio(int handle, int timeout, int ch) {
        return close(handle, ch, AUDIO);
    }

    public static int openTalk(int handle, int timeout, int ch) {
        return open(handle, ch, TALK, 10);
    }

    public static int closeTalk(int handle, int timeout, int ch) {
        return close(handle, ch, TALK);
    }

    /** Microphone sound (16-bit mono PCM, 8 kHz) to the device's speaker while talk is open. */
    public static int sendTalkData(int handle, byte[] data, int len, int ch) {
        Session s = ready(handle);
        return s != null && s.streams.containsKey(ch * 4 + TALK) && len <= data.length ? OK : ERR;
    }

    /** The next due frame of an open stream, or null. */
    private static Stream due(Session s, int type, int ch) {
        Stream st = s == null ? null : s.streams.get(ch * 4 + (type == 0 ? VIDEO : AUDIO));
        return st != null && st.due(type == 0 ? 1000 / IvyMedia.FPS : IvyMedia.AUDIO_MS) ? st : null;
    }

    /** Encoded video (type 0) or PCM sound (type 1). */
    public static int getRawStreamData(int handle, int type, FrameData frame, IvyIoInteger flow, int ch) {
        Session s = ready(handle);
        Stream st = due(s, type, ch);
        if (st == null) {
            return ERR;
        }
        int seed = device(s).seed(ch);
        if (type == 0) {
            IvyMedia.encode(frame, IvyMedia.SIZES[st.streamType], seed, System.currentTimeMillis(), (st.served - 1) % IvyMedia.FPS == 0);
        } else {
            IvyMedia.pcm(frame, seed, System.currentTimeMillis());
        }
        flow.value = frame.dataLen * (type == 0 ? IvyMedia.FPS : 1000 / IvyMedia.AUDIO_MS);
        return OK;
    }

    /** Decoded video as RGBA (type 0) or PCM sound (type 1). */
    public static int getStreamData(int handle, int type, FrameData frame, IvyIoInteger flow, int fmt, int ch) {
        Session s = ready(handle);
        Stream st = due(s, type, ch);
        if (st == null) {
            return ERR;
        }
        int seed = device(s).seed(ch);
        if (type == 0) {
            IvyMedia.rgba(frame, IvyMedia.SIZES[st.streamType], seed, System.currentTimeMillis(), (st.served - 1) % IvyMedia.FPS == 0, fmt);
        } else {
            IvyMedia.pcm(frame, seed, System.currentTimeMillis());
        }
        flow.value = frame.dataLen * (type == 0 ? IvyMedia.FPS : 1000 / IvyMedia.AUDIO_MS);
        return OK;
    }

    /** Decoded video as I420 planes; miss carries the stream rate (bytes a second). */
    public static int getStreamYUV420P(int handle, byte[] y, byte[] u, byte[] v, IvyIoInteger width, IvyIoInteger height,
                                       IvyIoInteger key, IvyIoInteger bitRate, IvyIoInteger frameRate, IvyIoInteger miss, int ch) {
        Session s = ready(handle);
        Stream st = due(s, 0, ch);
        if (st == null) {
            return ERR;
        }
        int[] size = IvyMedia.SIZES[st.streamType];
        IvyMedia.i420(size, device(s).seed(ch), System.currentTimeMillis(), y, u, v);
        width.value = size[0];
        height.value = size[1];
        key.value = (st.served - 1) % IvyMedia.FPS == 0 ? 1 : 0;
        frameRate.value = IvyMedia.FPS;
        miss.value = size[0] * size[1] * 3 / 2 * IvyMedia.FPS / 20;
        bitRate.value = miss.value * 8;
        return OK;
    }

    public static int keyFrame2Picture(int handle, byte[] keyFrame, byte[] out, IvyIoInteger outLen, int ch) {
        byte[] jpeg = IvyMedia.decodeKeyFrame(keyFrame);
        if (jpeg == null || out == null || jpeg.length > out.length) {
            return ERR;
        }
        System.arraycopy(jpeg, 0, out, 0, jpeg.length);
        outLen.value = jpeg.length;
        return OK;
    }

    public static int netSnapPicture(int handle, String path, int timeout) {
        Session s = ready(handle);
        if (s == null) {
            return ERR;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(IvyMedia.jpeg(IvyMedia.SIZES[0][0], IvyMedia.SIZES[0][1], device(s).seed(0), System.currentTimeMillis()));
            return OK;
        } catch (IOException e) {
            return ERR;
        }
    }

    public static int startRecord(int handle, int type, String path, int flags, int ch) {
        Session s = ready(handle);
        if (s == null || path == null) {
            return ERR;
        }
        s.recordPath = path;
        s.recordStart = System.currentTimeMillis();
        s.recordChannel = ch;
        return OK;
    }

    /** Writes the record of the live picture since startRecord. */
    public static int stopRecord(int handle, int ch) {
        Session s = sessions.get(handle);
        IvyDevice d = device(s);
        if (d == null || s.recordPath == null || s.recordChannel != ch) {
            return ERR;
        }
        String path = s.recordPath;
        s.recordPath = null;
        try {
            IvyMedia.writeAvi(path, d.seed(ch), s.recordStart, System.currentTimeMillis(), null);
            return OK;
        } catch (IOException e) {
            return ERR;
        }
    }

    // ---------------------------------------------------------------- SD card / disk records

    private static int allTypes(IvyDevice d) {
        return d.nvr ? 511 : 2;
    }

    public static int getPlaybackRecordList(int handle, GetPlaybackListArgsType0 in, PlaybackRecordListArgsArrayType0 out, int timeout, int mask) {
        IvyDevice d = device(ready(handle));
        if (d == null) {
            return ERR;
        }
        List<Long> records = d.records(in.sTime, in.eTime, in.type);
        int from = Math.max(0, in.startNo);
        int count = Math.max(0, Math.min(in.cnt > 0 ? in.cnt : 40, records.size() - from));
        PlaybackRecordListArgsType0 page = new PlaybackRecordListArgsType0();
        page.totalCnt = records.size();
        page.curCnt = count;
        page.list = new PlaybackRecordListInfoArgsType0[count];
        for (int i = 0; i < count; i++) {
            long start = records.get(from + i);
            PlaybackRecordListInfoArgsType0 r = new PlaybackRecordListInfoArgsType0();
            r.channel = channel(mask);
            r.recordType = d.recordType(start);
            r.sTime = start;
            r.eTime = start + d.clipSeconds();
            page.list[i] = r;
        }
        out.list = new PlaybackRecordListArgsType0[]{page};
        return OK;
    }

    public static int getPlaybackRecordList(int handle, GetPlaybackListArgsType2 in, PlaybackRecordListArgsType2 out, int timeout, int mask) {
        IvyDevice d = device(ready(handle));
        if (d == null) {
            return ERR;
        }
        List<Long> records = d.records(in.startTime, in.endTime, in.recordType);
        int from = Math.max(0, in.startNo);
        int count = Math.max(0, Math.min(FOS_PAGE, records.size() - from));
        out.totalCnt = records.size();
        out.curCnt = count;
        out.recordInfo = new String[count];
        for (int i = 0; i < count; i++) {
            out.recordInfo[i] = d.recordPath(records.get(from + i));
        }
        return OK;
    }

    public static int openPlayback(int handle, OpenPlaybackArgsType0 args, int timeout, int mask) {
        Session s = ready(handle);
        IvyDevice d = device(s);
        if (d == null || args.eTime <= args.sTime || d.records(args.sTime, args.eTime, allTypes(d)).isEmpty()) {
            return ERR;
        }
        Playback p = new Playback();
        p.startMs = p.posMs = args.sTime * 1000;
        p.endMs = args.eTime * 1000;
        p.rebase();
        s.playbacks.put(channel(mask), p);
        return OK;
    }

    public static int openPlaybackEx(int handle, OpenPlaybackArgsType3 args, PlaybackVideoInfo info, int timeout, int mask) {
        Session s = ready(handle);
        IvyDevice d = device(s);
        long start = d == null || args.filePath == null ? -1 : d.recordStart(args.filePath);
        if (start < 0) {
            return ERR;
        }
        Playback p = new Playback();
        p.fileStartMs = p.startMs = p.posMs = start * 1000;
        p.endMs = (start + d.clipSeconds()) * 1000;
        p.rebase();
        s.playbacks.put(channel(mask), p);
        info.totalFrame = d.clipSeconds() * IvyMedia.FPS;
        info.totalTime = d.clipSeconds() * 1000;
        return OK;
    }

    public static int closePlayback(int handle, ClosePlaybackArgs args, int timeout, int mask) {
        Session s = sessions.get(handle);
        return s == null || s.playbacks.remove(channel(mask)) == null ? ERR : OK;
    }

    /** Host side (tests): the channels whose playback is open on the handle. */
    public static List<Integer> openPlaybacks(int handle) {
        Session s = sessions.get(handle);
        return s == null ? new ArrayList<>() : new ArrayList<>(s.playbacks.keySet());
    }

    /** Pauses every playback of the handle; args is a PlaybackPauseArgsType0 or Type1. */
    public static int playbackPause(int handle, Object args, int timeout) {
        Session s = ready(handle);
        if (s == null || s.playbacks.isEmpty()) {
            return ERR;
        }
        for (Playback p : s.playbacks.values()) {
            p.paused = true;
        }
        return OK;
    }

    /** Resumes every playback of the handle; args is a PlaybackResumeArgsType0 or Type1. */
    public static int playbackResume(int handle, Object args, int timeout) {
        Session s = ready(handle);
        if (s == null || s.playbacks.isEmpty()) {
            return ERR;
        }
        for (Playback p : s.playbacks.values()) {
            synchronized (p) {
                p.paused = false;
                p.basePos = p.posMs;
                p.baseReal = System.currentTimeMillis();
            }
        }
        return OK;
    }

    /** Seek to a time: ms since the epoch on a camera, seconds on an NVR. */
    public static int playbackSeek(int handle, PlaybackSeekArgsType0 args, int timeout, int ch) {
        IvyDevice d = device(ready(handle));
        return d == null ? ERR : seek(handle, ch, d.nvr ? args.seekTime * 1000 : args.seekTime, false);
    }

    /** Seek to an offset (ms) in the opened record file. */
    public static int playbackSeek(int handle, PlaybackSeekArgsType3 args, int timeout, int ch) {
        return seek(handle, ch, args.seekTime, true);
    }

    private static int seek(int handle, int ch, long ms, boolean inFile) {
        Session s = ready(handle);
        Playback p = s == null ? null : s.playbacks.get(ch);
        if (p == null || inFile && p.fileStartMs < 0) {
            return ERR;
        }
        synchronized (p) {
            long pos = inFile ? p.fileStartMs + ms : ms;
            p.posMs = Math.max(p.startMs, Math.min(p.endMs - 100, pos - Math.floorMod(pos - p.startMs, 100L)));
            p.seeked = true;
            p.ended = false;
            p.rebase();
        }
        return OK;
    }

    private static int playbackFrame(int handle, int type, FrameData frame, IvyIoInteger flow, int ch, int fmt) {
        Session s = ready(handle);
        Playback p = s == null ? null : s.playbacks.get(ch);
        if (p == null) {
            return ERR;
        }
        int seed = device(s).seed(ch);
        synchronized (p) {
            if (p.paused || p.ended) {
                return ERR;
            }
            long offset = p.fileStartMs < 0 ? 0 : p.fileStartMs;
            if (type == 1) {
                if (p.audioMs >= p.endMs || p.audioMs > p.posMs + 500) {
                    return ERR;
                }
                IvyMedia.pcm(frame, seed, p.audioMs);
                frame.pts = p.audioMs - offset;
                p.audioMs += IvyMedia.AUDIO_MS;
                flow.value = frame.dataLen * 1000 / IvyMedia.AUDIO_MS;
                return OK;
            }
            // delivered at twice the real pace, a second ahead, so the player can buffer
            if (p.posMs - p.basePos > 2 * (System.currentTimeMillis() - p.baseReal) + 1000) {
                return ERR;
            }
            boolean key = p.seeked || (p.posMs - p.startMs) % 1000 == 0;
            if (fmt < 0) {
                IvyMedia.encode(frame, IvyMedia.SIZES[0], seed, p.posMs, key);
            } else {
                IvyMedia.rgba(frame, IvyMedia.SIZES[0], seed, p.posMs, key, fmt);
            }
            frame.pts = p.posMs - offset;
            if (p.seeked) {
                frame.frameTag = TAG_SEEK;
                p.seeked = false;
            }
            p.posMs += 1000 / IvyMedia.FPS;
            if (p.posMs >= p.endMs) {
                frame.frameTag = TAG_END;
                p.ended = true;
            }
            flow.value = frame.dataLen * IvyMedia.FPS;
            return OK;
        }
    }

    /** Encoded video (type 0) or PCM sound (type 1) of a playback. */
    public static int getPlaybackRawStreamData(int handle, int type, FrameData frame, IvyIoInteger flow, int ch) {
        return playbackFrame(handle, type, frame, flow, ch, -1);
    }

    /** Decoded (RGBA) video (type 0) or PCM sound (type 1) of a playback. */
    public static int getPlaybackStreamData(int handle, int type, FrameData frame, IvyIoInteger flow, int fmt, int ch) {
        return playbackFrame(handle, type, frame, flow, ch, fmt);
    }

    // ---------------------------------------------------------------- downloads, pictures

    private static int download(Session s, IvyDevice d, int ch, long start, long end, String dst) {
        if (d == null || dst == null || end <= start || d.records(start, end - 1, allTypes(d)).isEmpty()) {
            return ERR;
        }
        s.cancelDownload = false;
        try {
            IvyMedia.writeAvi(dst, d.seed(ch), start * 1000, end * 1000, () -> s.cancelDownload);
            return OK;
        } catch (IOException e) {
            return ERR;
        }
    }

    public static int downloadRecord(int handle, DownloadRecord record, String dstPath, int timeout) {
        Session s = ready(handle);
        return download(s, device(s), record.channel, record.startTime, record.endTime, dstPath);
    }

    public static int downloadRecordCancel(int handle) {
        return stopDownLoadFosIPCRecord(handle, 0);
    }

    public static int startDownLoadFosIPCRecord(int handle, String recordPath, String dstPath, int timeout) {
        Session s = ready(handle);
        IvyDevice d = device(s);
        long start = d == null || recordPath == null ? -1 : d.recordStart(recordPath);
        return start < 0 ? ERR : download(s, d, 0, start, start + d.clipSeconds(), dstPath);
    }

    public static int stopDownLoadFosIPCRecord(int handle, int timeout) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERR;
        }
        s.cancelDownload = true;
        return OK;
    }

    /** Alarm snapshots: one at the start of each alarm record. */
    private static int pictures(int handle, int sTime, int eTime, int startNo, int count, PictureListType0 out, int ch) {
        IvyDevice d = device(ready(handle));
        if (d == null) {
            return ERR;
        }
        List<Long> alarms = d.records(sTime, eTime, d.nvr ? 508 : 1);
        int n = Math.max(0, Math.min(count, alarms.size() - startNo));
        out.totalCount = alarms.size();
        out.curCount = n;
        out.list = new PictureInfo[n];
        for (int i = 0; i < n; i++) {
            out.list[i] = new PictureInfo();
            out.list[i].time = (int) (long) alarms.get(startNo + i);
            out.list[i].type = d.recordType(alarms.get(startNo + i));
        }
        if (out instanceof PictureListType1) {
            ((PictureListType1) out).listEx = new PictureInfoEx[n];
            for (int i = 0; i < n; i++) {
                ((PictureListType1) out).listEx[i] = new PictureInfoEx();
            }
        }
        return OK;
    }

    public static int getPictureList(int handle, SearchPictureType0 q, PictureListType0 out, int timeout, int ch) {
        return pictures(handle, q.sTime, q.eTime, q.startNo, q.count, out, ch);
    }

    public static int getPictureList(int handle, SearchPictureType1 q, PictureListType1 out, int timeout, int ch) {
        return pictures(handle, q.sTime, q.eTime, q.startNo, q.count, out, ch);
    }

    public static int getPicture(int handle, GetMultiPictureType0 in, PictureFileArrayType0 out, IvyIoInteger count, int timeout, int ch) {
        IvyDevice d = device(ready(handle));
        if (d == null || in.pictureInfo == null) {
            return ERR;
        }
        int n = Math.min(in.countOfUsed, in.pictureInfo.length);
        out.files = new PictureFile[n];
        for (int i = 0; i < n; i++) {
            out.files[i] = new PictureFile();
            out.files[i].time = in.pictureInfo[i].time;
            out.files[i].type = in.pictureInfo[i].type;
            out.files[i].data = IvyMedia.jpeg(IvyMedia.SIZES[0][0], IvyMedia.SIZES[0][1], d.seed(ch), in.pictureInfo[i].time * 1000L);
        }
        count.value = n;
        return OK;
    }
}
