// Stand-in for the cloud service of the app, which can't be had here: accounts, tokens, server
// info, devices, shares, push, messages, alarms, firmware, cloud records and billing, kept in
// memory. Answers use the envelope the app parses, BaseEntity{errorCode, failureDetails, url, data}
// with errorCode "" for success; the firmware, token and record calls answer their own flat
// entities. Billing answers unpaid: nothing here ever sets a device's service active.
package com.melrarel.cloudhome.stubserver;

import com.google.gson.JsonObject;
import com.melrarel.cloudhome.stubserver.Model.Account;
import com.melrarel.cloudhome.stubserver.Model.Alarm;
import com.melrarel.cloudhome.stubserver.Model.CloudRecord;
import com.melrarel.cloudhome.stubserver.Model.Device;
import com.melrarel.cloudhome.stubserver.Model.Firmware;
import com.melrarel.cloudhome.stubserver.Model.Member;
import com.melrarel.cloudhome.stubserver.Model.SystemMsg;
import com.melrarel.cloudhome.stubserver.StubServer.ApiError;
import com.melrarel.cloudhome.stubserver.StubServer.Reply;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class CloudApi {
    /** The cloud service status fcmall.get_current_service reports for an active (paid) service. */
    static final int ACTIVE = 3;
    /** Salts of the reset_pwd_by_sms sign: SetNewPasswordActivity and UpdateAppPasswordActivity use one each. */
    static final String[] SIGN_SALTS = {"SIGN_SALT_PLACEHOLDER", "YOUR_SIGN_SALT"};
    /** Secrets of the jpush sign: Splash, Login and Main use the first, AppSettingActivity the second. */
    static final String[] PUSH_SECRETS = {"YOUR_PUSH_SIGN_SECRET", "PUSH_SIGN_SECRET"};

    /** Accounts by username. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Bound cameras and NVRs by MAC. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final List<Firmware> firmware = new ArrayList<>();
    /** The app release /version offers, "name code" as MainActivity splits it. */
    public String appVersion = "1.0.0 1";
    public String appDescription = "";
    public int forceUpdate;
    private int nextId = 1;

    void reset() {
        accounts.clear();
        devices.clear();
        firmware.clear();
        appVersion = "1.0.0 1";
        appDescription = "";
        forceUpdate = 0;
        nextId = 1;
    }

    Reply handle(String path, Map<String, String> p, String base) {
        purge();
        switch (path) {
            case "/updatefile":
                // The update download here is a zip holding only a version.txt with the release
                // line and description, sent under the APK content type; it is not an installable
                // package, unlike the app release a real update server would hand out.
                return Reply.file("application/vnd.android.package-archive", Media.zip("version.txt", appVersion + "\n" + appDescription));
            case "/cloud/clip":
                return clip(p);
            case "/rich_media/security_get":
                return richMedia(p);
            case "/firmware/file":
                Firmware f = firmware.stream().filter(x -> String.valueOf(x.id).equals(p.get("id"))).findFirst().orElse(null);
                return f == null ? Reply.notFound() : Reply.file("application/octet-stream", firmwareFile(f));
            default:
        }
        String key = path.equals("/gateway") || path.equals("/stream") ? p.getOrDefault("service", "") : path;
        try {
            Object answer = call(key, p, base);
            return answer == null ? Reply.notFound() : Reply.json(answer);
        } catch (ApiError e) {
            return Reply.json(map("errorCode", e.code, "failureDetails", e.getMessage()));
        }
    }

    private Object call(String key, Map<String, String> p, String base) {
        switch (key) {
            // accounts
            case "/user/is_username_exists": {
                Account a = accounts.get(p.get("username"));
                return ok(map("yes", a != null, "deviceNum", a == null ? 0 : owned(a).size(), "country", "CN"));
            }
            case "/user/get_regist_country":
                return ok(List.of(map("country", "CN", "countryName", "中国")));
            case "/user/regist_v2":
                return register(p);
            case "/user/reset_pwd_by_sms": {
                Account a = accounts.get(p.get("phoneNo"));
                if (a == null) throw new ApiError("000006", "account not registered");
                checkSign(SIGN_SALTS, p.get("phoneNo") + p.get("newPassword") + p.get("oemCode"), p.get("sign"));
                a.password = p.getOrDefault("newPassword", "");
                a.accessToken = null;
                a.refreshToken = null;
                return ok(null);
            }
            case "oauth.authorize":
                return login(p);
            case "user.delete_account_delay": {
                Account a = auth(p);
                long days = number(p.get("delay"), 0);
                if ("1".equals(p.get("recall"))) a.deleteAt = 0;
                else if (days > 0) a.deleteAt = System.currentTimeMillis() + days * 86_400_000L;
                else delete(a);
                return ok(null);
            }
            case "user.get_user_info":
                return ok(userInfo(auth(p)));
            case "user.modify_user_info": {
                Account a = auth(p);
                if (p.containsKey("nickname")) a.nickname = p.get("nickname");
                if (p.containsKey("gender")) a.gender = (int) number(p.get("gender"), 0);
                return ok(userInfo(a));
            }
            // Every address in this answer is base, the URL this stub server was reached at, and
            // area, channelCount and the three tags are fixed or copied from the account, so the
            // app sends all later calls back to this server instead of to separate servers for
            // each region and service.
            case "center.getServerInfo": {
                Account a = auth(p);
                return ok(map("userId", a.id, "subtoken", a.subtoken, "area", "CN", "tag", a.tag, "storeTag", a.tag,
                        "alexaTag", a.tag, "sendMsgUrl", base, "sendMsgUrlSecure", base.replace("http://", "https://"),
                        "url", base, "storeUrl", base, "alexaUrl", base, "channelCount", 0));
            }
            case "/jpush_login":
            case "/jpush_logout": {
                Account a = byTag(p.get("userTag"));
                String token = p.getOrDefault("appToken", "");
                checkSign(PUSH_SECRETS, a.tag + token, p.get("sign"));
                if (key.equals("/jpush_login")) a.appTokens.add(token);
                else a.appTokens.remove(token);
                return ok(null);
            }
            case "/version": {
                Map<String, Object> answer = ok(map("buildVersion", appVersion, "description", appDescription, "forceUpdate", forceUpdate));
                answer.put("url", base + "/updatefile");
                return answer;
            }
            case "/system_message/get_system_message": {
                Account a = auth(p);
                List<Object> list = new ArrayList<>();
                for (SystemMsg m : a.messages) {
                    list.add(map("rawId", (int) m.id, "id", (int) m.id, "valid", 1, "title", m.title, "description", m.description,
                            "code", m.code, "type", 1, "dataParam", m.dataParam, "smCnt", a.messages.size()));
                }
                return ok(list);
            }
            case "/push-msg/queryDevicesLatest":
                return alarms(byTag(p.get("tag")), number(p.get("msgId"), 0));

            // devices
            case "user_ipc_setting_v2_0.getOemDeviceByUser": {
                Account a = auth(p);
                List<Object> list = new ArrayList<>();
                for (Device d : visible(a)) list.add(deviceJson(d, a));
                return ok(list);
            }
            case "user_ipc_setting_v2_0.getOemDeviceByUserAndMac": {
                Account a = auth(p);
                return ok(deviceJson(visible(a, p.get("macAddr")), a));
            }
            case "user_ipc_setting_v2_0.add":
                return bind(auth(p), false, p.get("macAddr"), p);
            case "user_nvr.add":
                return bind(auth(p), true, p.get("mac"), p);
            case "user_ipc_setting_v2_0.updateOemDevice":
                update(owned(auth(p), p.get("macAddr")), p);
                return ok(null);
            case "user_nvr.update":
                update(ownedNvr(auth(p), p.get("id")), p);
                return ok(null);
            case "user_ipc_setting_v2_0.delOemDeviceByMac":
                unbind(owned(auth(p), p.get("macAddr")));
                return ok(null);
            case "user_nvr.del":
                unbind(ownedNvr(auth(p), p.get("id")));
                return ok(null);

            // shares
            case "/share-device/add-shareuser":
                return share(auth(p), p);
            case "/share-device/delete-shareuser": {
                Account a = auth(p);
                Device d = owned(a, p.get("ipcMac"));
                Member m = d.members.stream().filter(x -> String.valueOf(x.userId).equals(p.get("sharedUserId"))).findFirst()
                        .orElseThrow(() -> new ApiError("020307", "not shared with this user"));
                unshare(d, m);
                return ok(null);
            }
            case "/share-device/delete-sharedCamera": {
                Account a = auth(p);
                Device d = devices.get(p.get("ipcMac"));
                Member m = d == null ? null : member(d, a);
                if (m == null) throw new ApiError("020041", "no such shared device");
                unshare(d, m);
                return ok(null);
            }
            case "/share-device/getSharedCamerInfo": {
                Device d = owned(auth(p), p.get("ipcMac"));
                if (d.members.isEmpty()) throw new ApiError("020307", "device not shared");
                List<Object> members = new ArrayList<>();
                for (Member m : d.members) {
                    long left = (m.expireTime - System.currentTimeMillis() + 86_399_999L) / 86_400_000L;
                    members.add(map("sharedUserId", m.userId, "sharedUsername", m.username, "sharedNickname", m.nickname,
                            "role", "guest", "inviteStatus", 1, "expireTime", m.expireTime, "leftDays", left, "days", m.days));
                }
                return ok(map("members", members));
            }
            case "/share-device/getSharedDevicePermission": {
                Account a = auth(p);
                Device d = visible(a, p.get("ipcMac"));
                Member m = member(d, a);
                return ok(map("pushMsg", m == null || m.pushMsg, "controlDev", m == null || m.controlDev));
            }

            // push subscriptions
            case "/push/subscribe_status": {
                Account a = byTag(p.get("tag"));
                List<Object> list = new ArrayList<>();
                for (Device d : visible(a)) {
                    if ("ALL".equals(p.get("ipcMac")) || d.mac.equals(p.get("ipcMac"))) {
                        list.add(map("ipcMac", d.mac, "subscribed", a.push.getOrDefault(d.mac, true)));
                    }
                }
                return ok(list);
            }
            case "/push/open":
            case "/push/close": {
                Account a = byTag(p.get("tag"));
                a.push.put(visible(a, p.get("ipcMac")).mac, key.equals("/push/open"));
                return ok(null);
            }

            // billing: unpaid unless a device's serviceStatus was set active from outside
            case "fcmall.get_current_service": {
                Account a = auth(p);
                return ok(map("status", visible(a, p.get("macAddr")).serviceStatus));
            }
            case "permission.query_user_not_active":
                auth(p);
                return ok(List.of());
            case "permission.active":
                auth(p);
                throw new ApiError("020500", "no service waits for activation");
            case "permission.query_user_ipcs_valid": {
                Account a = auth(p);
                List<Object> list = new ArrayList<>();
                for (Device d : visible(a)) {
                    if (d.serviceStatus == ACTIVE) {
                        list.add(map("ipcMac", d.mac, "startTime", d.ctime, "permissionCode", "S", "userTag", a.tag, "streamId", d.mac));
                    }
                }
                return ok(list);
            }

            // firmware
            case "firmware.latest":
                auth(p);
                return cameraFirmware(p, base);
            case "firmware.nvr-upgrade": {
                auth(p);
                List<Integer> current = digits(p.get("version"));
                Firmware newest = null;
                for (Firmware f : firmware) {
                    if (f.nvr && f.productName.equals(p.get("machineTypeName")) && compare(digits(f.version), current) > 0
                            && (newest == null || compare(digits(f.version), digits(newest.version)) > 0)) newest = f;
                }
                return newest == null ? map("errorCode", "") : map("errorCode", "", "firmware",
                        map("version", newest.version, "desc", newest.desc, "downloadUri", base + "/firmware/file?id=" + newest.id));
            }

            // cloud records and rich media
            case "center.getSign": {
                Account a = auth(p);
                long expire = System.currentTimeMillis() / 1000 + 3600;
                return map("errorCode", "", "data", map("sign", Media.md5(a.subtoken + expire), "pushSign", Media.md5(a.tag + expire), "expire", expire));
            }
            case "push.getRichMediaServerDomain": {
                Device d = devices.get(p.get("senderTag"));
                for (Account a : d == null ? List.<Account>of() : viewers(d)) {
                    if (Media.md5(a.tag + d.mac + p.get("timestamp")).equalsIgnoreCase(p.getOrDefault("sign", ""))) {
                        Map<String, Object> answer = ok(null);
                        answer.put("url", base);
                        return answer;
                    }
                }
                throw new ApiError("000004", "bad sign");
            }
            case "record.date.query": {
                TreeSet<String> days = new TreeSet<>();
                for (CloudRecord r : recordDevice(p).records) days.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.start * 1000)));
                return map("errorCode", "", "failureDetails", "", "dateList", new ArrayList<>(days));
            }
            case "record.query": {
                Device d = recordDevice(p);
                long st = number(p.get("recordSt"), 0), et = number(p.get("recordEt"), 0);
                List<Object> list = new ArrayList<>();
                for (CloudRecord r : d.records) {
                    if (r.end > st && r.start < et) list.add(map("recordSt", r.start, "recordEt", r.end, "recordType", r.type));
                }
                if (list.isEmpty()) throw new ApiError("50102", "no recordings in this range");
                return map("errorCode", "", "recordList", list);
            }
            case "record.play":
            case "record.download": {
                Device d = recordDevice(p);
                CloudRecord r = record(d, number(p.get("recordSt"), -1));
                if (r == null) throw new ApiError("50102", "no recording starts there");
                return map("errorCode", "", "secureUrl", base + "/cloud/clip?devId=" + d.mac + "&recordSt=" + r.start);
            }
            default:
                return null;
        }
    }

    private Object register(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) throw new ApiError("000001", "username and password are required");
        if (accounts.containsKey(username)) throw new ApiError("020081", "account exists");
        accounts.put(username, new Account(nextId++, username, password));
        return ok(null);
    }

    private Object login(Map<String, String> p) {
        Account a = accounts.get(p.get("username"));
        if (a == null) throw new ApiError("030060", "account not registered");
        if (!a.password.equalsIgnoreCase(p.getOrDefault("password", ""))) throw new ApiError("030061", "wrong password");
        if (a.accessToken == null || !"true".equals(p.get("consideringTheReusability"))) {
            a.accessToken = Model.random(32);
            a.refreshToken = Model.random(32);
        }
        return ok(map("openId", a.openId, "accessToken", a.accessToken, "refreshToken", a.refreshToken));
    }

    private Object bind(Account a, boolean nvr, String mac, Map<String, String> p) {
        if (mac == null || mac.isEmpty()) throw new ApiError("000001", "MAC address is required");
        Device d = devices.get(mac);
        if (d != null && d.ownerId == a.id) throw new ApiError("020040", "device already added");
        if (d != null) throw new ApiError("020042", "device added by another user");
        d = new Device(nextId++, a.id, nvr, mac);
        update(d, p);
        devices.put(mac, d);
        return ok(null);
    }

    /** Takes the fields the add and rename calls send, under the camera or the NVR names. */
    private static void update(Device d, Map<String, String> p) {
        d.uid = p.getOrDefault("ipcUid", p.getOrDefault("uid", d.uid));
        d.name = p.getOrDefault("deviceName", p.getOrDefault("devName", d.name));
        d.username = p.getOrDefault("username", p.getOrDefault("user", d.username));
        d.password = p.getOrDefault("password", d.password);
        d.productName = p.getOrDefault("productName", d.productName);
        d.oemCode = p.getOrDefault("oemCode", d.oemCode);
        d.hasusertag = (int) number(p.get("hasusertag"), d.hasusertag);
        d.supportStore = (int) number(p.get("supportStore"), d.supportStore);
        d.supportRichMedia = (int) number(p.get("supportRichMedia"), d.supportRichMedia);
    }

    private Object share(Account a, Map<String, String> p) {
        Device d = owned(a, p.get("ipcMac"));
        Account to = accounts.get(p.get("sharedUserName"));
        if (to == null) throw new ApiError("020301", "invited user does not exist");
        if (to == a) throw new ApiError("020302", "cannot share with yourself");
        if (member(d, to) != null) throw new ApiError("020303", "user already invited");
        JsonObject permission = StubServer.GSON.fromJson(p.getOrDefault("sharedPermission", "{}"), JsonObject.class);
        boolean pushMsg = permission.has("pushMsg") && permission.get("pushMsg").getAsBoolean();
        boolean controlDev = permission.has("controlDev") && permission.get("controlDev").getAsBoolean();
        d.members.add(new Member(to, p.getOrDefault("nickName", ""), pushMsg, controlDev, (int) number(p.get("days"), 999999)));
        to.messages.add(new SystemMsg("设备分享", a.username + " 与您分享了设备 " + d.name, "share_invitation", d.mac));
        return ok(null);
    }

    private void unshare(Device d, Member m) {
        d.members.remove(m);
        Account to = byId(m.userId);
        if (to != null) to.messages.removeIf(x -> d.mac.equals(x.dataParam));
    }

    private Object alarms(Account a, long since) {
        TreeMap<Long, Object> newestFirst = new TreeMap<>(Comparator.reverseOrder());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Device d : visible(a)) {
            Member m = member(d, a);
            if (m != null && !m.pushMsg) continue;
            for (Alarm al : d.alarms) {
                newestFirst.put(al.msgId, map("msgId", String.valueOf(al.msgId), "ipcMac", d.mac, "msgType", al.msgType,
                        "msgTime", format.format(new Date(al.time * 1000)), "msgTime2", al.time, "content", al.content));
            }
        }
        List<Object> list = new ArrayList<>(newestFirst.values()).subList(0, Math.min(100, newestFirst.size()));
        long newer = newestFirst.keySet().stream().filter(id -> id > since).count();
        return ok(map("minMsgNum", newer, "msgList", list));
    }

    private Object cameraFirmware(Map<String, String> p, String base) {
        List<Integer> current = List.of((int) number(p.get("appVersion1"), 0), (int) number(p.get("appVersion3"), 0),
                (int) number(p.get("appVersion4"), 0), (int) number(p.get("patchVersion"), 0));
        List<Firmware> newer = new ArrayList<>();
        for (Firmware f : firmware) {
            if (!f.nvr && f.productName.equals(p.get("machineTypeName")) && compare(compared(f), current) > 0) newer.add(f);
        }
        newer.sort((x, y) -> compare(compared(y), compared(x)));
        List<Object> list = new ArrayList<>();
        for (Firmware f : newer) {
            List<Integer> v = digits(f.version);
            list.add(map("id", (int) f.id, "name", f.productName + " " + f.version, "desc", f.desc, "md5", Media.md5(firmwareFile(f)),
                    "downloadUri", base + "/firmware/file?id=" + f.id, "version1", v.get(0), "version2", String.valueOf(v.get(1)),
                    "version3", v.get(2), "version4", v.get(3), "patchVersion", v.size() > 4 ? v.get(4) : 0,
                    "newest", list.isEmpty(), "active", true, "oemCode", "9000", "firmwarePlatform", "", "silent", 0));
        }
        return map("errorCode", "", "remind", list.isEmpty() ? 0 : 1, "firmwareList", list);
    }

    /** The parts of a camera version the app sends: the first, third and fourth number and the patch. */
    private static List<Integer> compared(Firmware f) {
        List<Integer> v = digits(f.version);
        return List.of(v.get(0), v.get(2), v.get(3), v.size() > 4 ? v.get(4) : 0);
    }

    private static byte[] firmwareFile(Firmware f) {
        return Media.zip("firmware.txt", f.productName + " " + f.version + "\n" + f.desc);
    }

    private Reply clip(Map<String, String> p) {
        Device d = devices.get(p.get("devId"));
        CloudRecord r = d == null ? null : record(d, number(p.get("recordSt"), -1));
        if (r == null) return Reply.notFound();
        return Reply.file("audio/wav", Media.wav("cloud recording " + d.mac + " " + r.start + " type " + r.type, r.end - r.start));
    }

    /** Alarm pictures; token is "1." + MD5(subtoken + timestamp) + "." + timestamp, as AlarmItemAdapter builds it. */
    private Reply richMedia(Map<String, String> p) {
        Device d = devices.get(p.get("devId"));
        String mediaId = p.getOrDefault("mediaId", "");
        if (d == null || mediaId.isEmpty() || d.alarms.stream().noneMatch(al -> al.content != null && al.content.contains(mediaId))) {
            return Reply.notFound();
        }
        String[] token = p.getOrDefault("token", "").split("\\.");
        boolean signed = token.length == 3 && token[2].equals(p.get("timestamp"))
                && viewers(d).stream().anyMatch(a -> Media.md5(a.subtoken + token[2]).equalsIgnoreCase(token[1]));
        if (!signed) return Reply.json(map("errorCode", "000004", "failureDetails", "bad token"));
        return "gif".equals(p.get("type")) ? Reply.file("application/octet-stream", Media.frames(d.mac + " " + mediaId, 3))
                : Reply.file("image/jpeg", Media.jpeg(d.mac + " " + mediaId));
    }

    /** The device a record call names, once its session token (MD5 of a viewer's subtoken + timestamp) checks and its service is active. */
    private Device recordDevice(Map<String, String> p) {
        Device d = devices.get(p.get("devId"));
        if (d == null) throw new ApiError("020041", "no such device");
        String timestamp = p.getOrDefault("timestamp", "");
        if (viewers(d).stream().noneMatch(a -> Media.md5(a.subtoken + timestamp).equalsIgnoreCase(p.getOrDefault("sessionToken", "")))) {
            throw new ApiError("50101", "bad session token");
        }
        if (d.serviceStatus != ACTIVE) throw new ApiError("50106", "no cloud service for this device");
        return d;
    }

    private static CloudRecord record(Device d, long start) {
        return d.records.stream().filter(r -> r.start == start).findFirst().orElse(null);
    }

    private Account auth(Map<String, String> p) {
        for (Account a : accounts.values()) {
            if (a.openId.equals(p.get("openId")) && a.accessToken != null && a.accessToken.equals(p.get("accessToken"))) return a;
        }
        throw new ApiError("000003", "invalid openId or accessToken");
    }

    private Account byTag(String tag) {
        return accounts.values().stream().filter(a -> a.tag.equals(tag)).findFirst()
                .orElseThrow(() -> new ApiError("000003", "unknown tag"));
    }

    private Account byId(int id) {
        return accounts.values().stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private static void checkSign(String[] secrets, String signed, String sign) {
        for (String secret : secrets) {
            if (Media.md5(secret + signed).equalsIgnoreCase(sign == null ? "" : sign)) return;
        }
        throw new ApiError("000004", "bad sign");
    }

    private List<Device> owned(Account a) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) if (d.ownerId == a.id) list.add(d);
        return list;
    }

    /** The account's own devices, then those shared with it. */
    private List<Device> visible(Account a) {
        List<Device> list = owned(a);
        for (Device d : devices.values()) if (member(d, a) != null) list.add(d);
        return list;
    }

    private Device visible(Account a, String mac) {
        Device d = devices.get(mac);
        if (d == null || (d.ownerId != a.id && member(d, a) == null)) throw new ApiError("020041", "no such device");
        return d;
    }

    private Device owned(Account a, String mac) {
        Device d = devices.get(mac);
        if (d == null || d.ownerId != a.id) throw new ApiError("020041", "no such device");
        return d;
    }

    private Device ownedNvr(Account a, String id) {
        for (Device d : owned(a)) if (d.nvr && String.valueOf(d.id).equals(id)) return d;
        throw new ApiError("020041", "no such NVR");
    }

    private static Member member(Device d, Account a) {
        for (Member m : d.members) if (m.userId == a.id) return m;
        return null;
    }

    private List<Account> viewers(Device d) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) if (a.id == d.ownerId || member(d, a) != null) list.add(a);
        return list;
    }

    /** Drops accounts whose delayed deletion fell due and shares that ran out. */
    private void purge() {
        long now = System.currentTimeMillis();
        for (Account a : new ArrayList<>(accounts.values())) if (a.deleteAt != 0 && a.deleteAt <= now) delete(a);
        for (Device d : devices.values()) {
            for (Member m : new ArrayList<>(d.members)) if (m.expireTime < now) unshare(d, m);
        }
    }

    private void unbind(Device d) {
        for (Member m : new ArrayList<>(d.members)) unshare(d, m);
        devices.remove(d.mac);
    }

    private void delete(Account a) {
        for (Device d : owned(a)) unbind(d);
        for (Device d : devices.values()) d.members.removeIf(m -> m.userId == a.id);
        accounts.remove(a.username);
    }

    private static Map<String, Object> userInfo(Account a) {
        return map("userId", a.id, "username", a.username, "nickname", a.nickname, "gender", a.gender);
    }

    /**
     * onLine is fixed to false here, so every bound camera and NVR is listed as offline whatever
     * its state, where a live service reports whether the device is connected.
     */
    private static Map<String, Object> deviceJson(Device d, Account a) {
        return map("id", d.id, "userId", d.ownerId, "macAddr", d.mac, "deviceName", d.name, "productName", d.productName,
                "username", d.username, "password", d.password, "hasusertag", d.hasusertag, "supportStore", d.supportStore,
                "supportRichMedia", d.supportRichMedia, "oemCode", d.oemCode, "ctime", d.ctime, "uid", d.uid,
                "shareType", d.ownerId == a.id ? 0 : 1, "nvr", d.nvr, "onLine", false);
    }

    private static Map<String, Object> ok(Object data) {
        return map("errorCode", "", "failureDetails", "", "url", null, "data", data);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    static long number(String text, long fallback) {
        try {
            return text == null ? fallback : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The numbers in a version string: "2.1.1.14_p5" gives 2, 1, 1, 14, 5. */
    private static List<Integer> digits(String version) {
        List<Integer> list = new ArrayList<>();
        for (String part : (version == null ? "" : version).split("\\D+")) if (!part.isEmpty()) list.add(Integer.parseInt(part));
        while (list.size() < 4) list.add(0);
        return list;
    }

    private static int compare(List<Integer> a, List<Integer> b) {
        for (int i = 0; i < Math.min(a.size(), b.size()); i++) if (!a.get(i).equals(b.get(i))) return Integer.compare(a.get(i), b.get(i));
        return Integer.compare(a.size(), b.size());
    }
}
