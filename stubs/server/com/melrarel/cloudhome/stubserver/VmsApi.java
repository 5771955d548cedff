// Stand-in for the VMS service of the app (public cameras: catalog, nearby search, stream and
// picture addresses), which can't be had here. Commands arrive as
// POST /VMS2Service.cgi?Cmd=X with a JSON body; every answer carries
// returnState{stateCode, errorCode, errorMsg}, stateCode 0 for success. UserLogin opens a session
// held in the cookie VMSSESSIONID; the other commands need it and lapse after 10 idle minutes.
package com.melrarel.cloudhome.stubserver;

import static com.melrarel.cloudhome.stubserver.CloudApi.map;

import com.google.gson.JsonObject;
import com.melrarel.cloudhome.stubserver.Model.VmsCamera;
import com.melrarel.cloudhome.stubserver.Model.VmsCatalog;
import com.melrarel.cloudhome.stubserver.StubServer.ApiError;
import com.melrarel.cloudhome.stubserver.StubServer.Reply;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VmsApi {
    static final long SESSION_IDLE_MS = 10 * 60_000L;
    static final String COOKIE = "VMSSESSIONID";
    static final String BOUNDARY = "frame";

    public final List<VmsCatalog> catalogs = new ArrayList<>();
    public final List<VmsCamera> cameras = new ArrayList<>();
    /** Session id to its last use (ms). */
    private final Map<String, Long> sessions = new HashMap<>();

    void reset() {
        catalogs.clear();
        cameras.clear();
        sessions.clear();
    }

    Reply handle(String path, Map<String, String> p, String body, String cookie, String base) {
        if (path.equals("/vms/pic") || path.equals("/vms/live")) {
            // A still picture stands for the camera's view; the live stream is that picture with the
            // time on it, as motion JPEG.
            VmsCamera c = find(p.get("deviceID"));
            if (c == null) return Reply.notFound();
            return path.equals("/vms/pic") ? Reply.file("image/jpeg", Media.jpeg(c.ipcName)) : live(c.ipcName);
        }
        if (!path.equals("/VMS2Service.cgi")) return Reply.notFound();
        String cmd = p.getOrDefault("Cmd", "");
        JsonObject req = body.isBlank() ? new JsonObject() : StubServer.GSON.fromJson(body, JsonObject.class);
        try {
            if (cmd.equals("UserLogin")) return login(req);
            touch(cookie);
            Map<String, Object> answer = ok();
            switch (cmd) {
                case "DeviceQueryListStateChange":
                    break;
                case "DeviceGetStreamAddress":
                    answer.put("address", map("url", base + "/vms/live?deviceID=" + id(req) + "&channel=" + number(req, "channel")));
                    break;
                case "DeviceGetPicAddress":
                    answer.put("address", map("picUrl", base + "/vms/pic?deviceID=" + id(req) + "&channel=" + number(req, "channel")));
                    break;
                case "AppGetCatalogData":
                    catalog(req, answer);
                    break;
                case "AppQueryIPCListByNearPos":
                    nearby(req, answer);
                    break;
                default:
                    return Reply.notFound();
            }
            return Reply.json(answer);
        } catch (ApiError e) {
            return Reply.json(map("returnState", map("stateCode", 1, "errorCode", e.code, "errorMsg", e.getMessage())));
        }
    }

    /**
     * A multipart/x-mixed-replace stream of JPEG frames, five a second, each showing the time; it
     * goes on until the client closes it.
     */
    private static Reply live(String name) {
        return Reply.stream("multipart/x-mixed-replace; boundary=" + BOUNDARY, out -> {
            try {
                while (true) {
                    byte[] frame = Media.jpeg(name, name + " " + LocalTime.now().withNano(0));
                    out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                    out.write(frame);
                    out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (IOException | InterruptedException e) {
                // The client went away, or the server stops.
            }
        });
    }

    private Reply login(JsonObject req) {
        if (number(req, "loginType") != 5) throw new ApiError("1002", "unsupported login type");
        String id = Model.random(24);
        sessions.put(id, System.currentTimeMillis());
        Map<String, Object> answer = ok();
        answer.put("modules", map("decodeWall", 0, "map", 1));
        answer.put("permission", map("clusterManage", false, "deviceControl", true, "deviceManage", false, "download", false,
                "opmManage", false, "playback", true, "systemLog", false, "tvmanager", false, "userManage", false, "view", true));
        answer.put("userInfo", map("administrator", 0, "waterMark", 0));
        Reply reply = Reply.json(answer);
        reply.cookie = COOKIE + "=" + id + "; Path=/";
        return reply;
    }

    private void touch(String cookie) {
        long now = System.currentTimeMillis();
        for (String part : (cookie == null ? "" : cookie).split(";")) {
            String[] pair = part.trim().split("=", 2);
            Long last = pair.length == 2 && pair[0].equals(COOKIE) ? sessions.get(pair[1]) : null;
            if (last != null && now - last <= SESSION_IDLE_MS) {
                sessions.put(pair[1], now);
                return;
            }
        }
        throw new ApiError("1001", "not logged in");
    }

    /** Cameras and sub-catalogs directly under catalogId; cameras paged by startIndex and totalNum. */
    private void catalog(JsonObject req, Map<String, Object> answer) {
        String catalogId = req.has("catalogId") ? req.get("catalogId").getAsString() : "";
        List<Object> ipcList = new ArrayList<>();
        for (VmsCamera c : cameras) if (c.parentId.equals(catalogId)) ipcList.add(map("ipcInfo", c));
        int from = (int) Math.min(Math.max(0, number(req, "startIndex")), ipcList.size());
        int to = (int) Math.min(ipcList.size(), from + Math.max(0, number(req, "totalNum")));
        List<Object> catalogList = new ArrayList<>();
        for (VmsCatalog k : catalogs) {
            if (!k.parentId.equals(catalogId)) continue;
            long total = cameras.stream().filter(c -> c.parentId.equals(k.catalogId)).count();
            long online = cameras.stream().filter(c -> c.parentId.equals(k.catalogId) && c.ipcState == 1).count();
            catalogList.add(map("catalogInfo", k, "ipcTotalNum", total, "ipcOnlineNum", online));
        }
        answer.put("ipcList", new ArrayList<>(ipcList.subList(from, to)));
        answer.put("catalogList", catalogList);
        answer.put("devGrpList", List.of());
    }

    /** Cameras within range metres of (posX longitude, posY latitude), nearest first, with their distance in metres. */
    private void nearby(JsonObject req, Map<String, Object> answer) {
        double lon = decimal(req, "posX"), lat = decimal(req, "posY"), range = decimal(req, "range");
        List<JsonObject> list = new ArrayList<>();
        for (VmsCamera c : cameras) {
            double distance = distance(lat, lon, c.posY, c.posX);
            if (distance <= range) {
                JsonObject row = StubServer.GSON.toJsonTree(c).getAsJsonObject();
                row.addProperty("distance", distance);
                list.add(row);
            }
        }
        list.sort(Comparator.comparingDouble(row -> row.get("distance").getAsDouble()));
        answer.put("mapPosList", list);
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    private String id(JsonObject req) {
        String id = req.has("deviceID") ? req.get("deviceID").getAsString() : "";
        if (find(id) == null) throw new ApiError("1003", "no such camera");
        return URLEncoder.encode(id, StandardCharsets.UTF_8);
    }

    private VmsCamera find(String id) {
        return cameras.stream().filter(c -> c.ipcId.equals(id)).findFirst().orElse(null);
    }

    private static long number(JsonObject req, String name) {
        return req.has(name) ? CloudApi.number(req.get(name).getAsString(), 0) : 0;
    }

    private static double decimal(JsonObject req, String name) {
        try {
            return req.has(name) ? Double.parseDouble(req.get(name).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        return map("returnState", map("stateCode", 0, "errorCode", "", "errorMsg", ""));
    }
}
