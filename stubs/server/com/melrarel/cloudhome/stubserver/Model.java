// Stand-in for the cloud service and the VMS service of the app, which can't be had here:
// the data the replacement server keeps in memory. Plain public fields, read and written by the
// server; a test may fill the lists (records, alarms, firmware, VMS cameras) from test code.
package com.melrarel.cloudhome.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class Model {
    /** Ids of alarms and firmware packages, increasing over the life of the process. */
    static final AtomicLong SEQ = new AtomicLong(1000);

    private Model() {
    }

    static String random(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    /** A user of the cloud service. */
    public static class Account {
        public final int id;
        public final String username;
        /** MD5 of the password, as the app sends it. */
        public String password;
        public String nickname = "";
        public int gender;
        public final String openId;
        /** Push tag: jpush binding, push subscriptions and alarm queries go by it. */
        public final String tag;
        /** Secret the cloud-record and rich-media signatures are computed with. */
        public final String subtoken;
        public String accessToken;
        public String refreshToken;
        /** When a delayed deletion falls due (ms); 0 when none is pending. */
        public long deleteAt;
        public final Set<String> appTokens = new HashSet<>();
        /** Push subscription per device MAC; a device not listed is subscribed. */
        public final Map<String, Boolean> push = new HashMap<>();
        public final List<SystemMsg> messages = new ArrayList<>();

        public Account(int id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
            this.openId = "oid" + id + random(8);
            this.tag = "tag" + id + random(8);
            this.subtoken = random(16);
        }
    }

    /** A camera or an NVR bound to one account. */
    public static class Device {
        public final int id;
        public final int ownerId;
        public final boolean nvr;
        public final String mac;
        public String uid;
        public String name;
        public String productName;
        public String username;
        /** Base64, as the app sends it. */
        public String password;
        public int hasusertag;
        public int supportStore;
        public int supportRichMedia;
        public String oemCode;
        public final long ctime = System.currentTimeMillis();
        /** Cloud service status as fcmall.get_current_service reports it (3 = active). The server only ever sets 0. */
        public int serviceStatus = 0;
        public final List<Member> members = new ArrayList<>();
        public final List<CloudRecord> records = new ArrayList<>();
        public final List<Alarm> alarms = new ArrayList<>();

        public Device(int id, int ownerId, boolean nvr, String mac) {
            this.id = id;
            this.ownerId = ownerId;
            this.nvr = nvr;
            this.mac = mac;
        }
    }

    /** A user a device is shared with. */
    public static class Member {
        public final int userId;
        public final String username;
        public final String nickname;
        public final boolean pushMsg;
        public final boolean controlDev;
        public final int days;
        public final long expireTime;

        public Member(Account user, String nickname, boolean pushMsg, boolean controlDev, int days) {
            this.userId = user.id;
            this.username = user.username;
            this.nickname = nickname;
            this.pushMsg = pushMsg;
            this.controlDev = controlDev;
            this.days = days;
            this.expireTime = System.currentTimeMillis() + days * 86_400_000L;
        }
    }

    /** One cloud recording of a device; times in epoch seconds. */
    public static class CloudRecord {
        public final long start;
        public final long end;
        public final int type;

        public CloudRecord(long start, long end, int type) {
            this.start = start;
            this.end = end;
            this.type = type;
        }
    }

    /** One alarm a device sent; content is the message JSON the app parses (media id and kind). */
    public static class Alarm {
        public final long msgId = SEQ.incrementAndGet();
        public final int msgType;
        /** Epoch seconds. */
        public final long time;
        public final String content;

        public Alarm(int msgType, long time, String content) {
            this.msgType = msgType;
            this.time = time;
            this.content = content;
        }
    }

    /** A system message shown to one account (share invitations). */
    public static class SystemMsg {
        public final long id = SEQ.incrementAndGet();
        public final String title;
        public final String description;
        public final String code;
        public final String dataParam;

        public SystemMsg(String title, String description, String code, String dataParam) {
            this.title = title;
            this.description = description;
            this.code = code;
            this.dataParam = dataParam;
        }
    }

    /** A firmware package for one product; version "a.b.c.d" with an optional "_pN" patch. */
    public static class Firmware {
        public final long id = SEQ.incrementAndGet();
        public final boolean nvr;
        public final String productName;
        public final String version;
        public final String desc;

        public Firmware(boolean nvr, String productName, String version, String desc) {
            this.nvr = nvr;
            this.productName = productName;
            this.version = version;
            this.desc = desc;
        }
    }

    /** A folder of the VMS catalog. */
    public static class VmsCatalog {
        public final String catalogId;
        public final String catalogName;
        public final String parentId;

        public VmsCatalog(String catalogId, String catalogName, String parentId) {
            this.catalogId = catalogId;
            this.catalogName = catalogName;
            this.parentId = parentId;
        }
    }

    /** A public camera of the VMS; field names are the JSON names the app reads. posX longitude, posY latitude. */
    public static class VmsCamera {
        public final String ipcId;
        public final String ipcName;
        public final String parentId;
        public final double posX;
        public final double posY;
        public double posZ;
        public int ipcState = 1;
        public int ipcShape;
        public int supportPTZ;
        public int enableMap = 1;
        public int mapLayer;

        public VmsCamera(String ipcId, String ipcName, String parentId, double posX, double posY) {
            this.ipcId = ipcId;
            this.ipcName = ipcName;
            this.parentId = parentId;
            this.posX = posX;
            this.posY = posY;
        }
    }
}
