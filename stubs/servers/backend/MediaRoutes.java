package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import static servers.backend.AppRoutes.isOnline;
import static servers.backend.AppRoutes.session;
import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;
import static servers.backend.DispatchRoutes.isEmpty;

/**
 * Part of the app backend stand-in: the device paths of the business server (the company's
 * devices and cameras in their device groups, the devices' alarm records), the colleagues inside a
 * map box (online while they have a session), and the GB28181 gateway's play and stop, answered
 * from the store's "devices", "deviceGroups", "deviceAlarms", "gbRtmpBase" and "gbStreams", which
 * media-seed.json beside this file adds. A play
 * opens a stream of a known device in "gbStreams" and hands back its address; a stop closes it.
 */
final class MediaRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";

    private MediaRoutes() {
    }

    static void register(BackendServer server) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                MediaRoutes.class.getResourceAsStream("media-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            server.store().add(entry.getKey(), entry.getValue());
        }
        server.route("user/leader/getAllDevices", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject company = store.getAsJsonObject("company");
                String groupId = isEmpty(p.get("companyId")) ? company.get("id").getAsString() : p.get("companyId");
                JsonObject node = groupId.equals(company.get("id").getAsString())
                        ? company : find(store.getAsJsonArray("deviceGroups"), "id", groupId);
                if (node == null) {
                    return result(FAILED, "no device group " + groupId);
                }
                JsonObject group = new JsonObject();
                group.addProperty("id", groupId);
                group.add("name", node.get("name"));
                group.add("uperId", node.get("uperId"));
                group.add("cGroup", having(store.getAsJsonArray("deviceGroups"), "uperId", groupId));
                group.add("children", having(store.getAsJsonArray("devices"), "groupId", groupId));
                JsonObject reply = result(OK, "");
                reply.add("group", group);
                return reply;
            }
        }));
        server.route("attend/leader/getExpAlarmRecords", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray records = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("deviceAlarms")) {
                    JsonObject record = new JsonObject();
                    for (String key : new String[]{"no", "alarmMsg", "alarmTime"}) {
                        record.add(key, e.getAsJsonObject().get(key));
                    }
                    records.add(record);
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", records);
                return reply;
            }
        }));
        server.route("attend/leader/getExpAlarmDetail", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject alarm = find(store.getAsJsonArray("deviceAlarms"), "no", p.get("no"));
                if (alarm == null) {
                    return result(FAILED, "no alarm " + p.get("no"));
                }
                JsonObject detail = alarm.deepCopy();
                detail.remove("no");
                detail.remove("deviceId");
                detail.add("userName", find(store.getAsJsonArray("devices"), "id", alarm.get("deviceId").getAsString()).get("name"));
                JsonObject reply = result(OK, "");
                reply.add("obj", detail);
                return reply;
            }
        }));
        server.route("user/app/getCameraByCompany", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray cameras = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("devices")) {
                    JsonObject camera = new JsonObject();
                    camera.add("id", e.getAsJsonObject().get("id"));
                    camera.add("userName", e.getAsJsonObject().get("name"));
                    cameras.add(camera);
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", cameras);
                return reply;
            }
        }));
        server.route("user/leader/getUserListRange", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                double lon1 = Double.parseDouble(p.get("longitude1"));
                double lon2 = Double.parseDouble(p.get("longitude2"));
                double lat1 = Double.parseDouble(p.get("latitude1"));
                double lat2 = Double.parseDouble(p.get("latitude2"));
                JsonArray users = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    double lon = account.get("longitude").getAsDouble();
                    double lat = account.get("latitude").getAsDouble();
                    if (lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2)
                            && lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)) {
                        JsonObject user = new JsonObject();
                        for (String key : new String[]{"id", "name", "callNo", "roleNo", "authNo", "address", "latitude", "longitude"}) {
                            user.add(key, account.get(key));
                        }
                        user.add("companyName", store.getAsJsonObject("company").get("name"));
                        user.addProperty("status", isOnline(store, account) ? "1" : "0");
                        users.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", users);
                return reply;
            }
        }));
        server.route("gb28181/api/play", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                if (find(store.getAsJsonArray("devices"), "id", p.get("deviceId")) == null) {
                    return gb(FAILED, "no such device");
                }
                JsonObject stream = find(store.getAsJsonArray("gbStreams"), "deviceId", p.get("deviceId"));
                if (stream == null) {
                    stream = new JsonObject();
                    stream.addProperty("deviceId", p.get("deviceId"));
                    stream.addProperty("ssrc", String.format("%010d", store.getAsJsonArray("gbStreams").size() + 1));
                    stream.addProperty("transport", p.get("transport"));
                    store.getAsJsonArray("gbStreams").add(stream);
                }
                JsonObject data = new JsonObject();
                data.addProperty("rtmpUrl", store.get("gbRtmpBase").getAsString() + p.get("deviceId"));
                data.add("ssrc", stream.get("ssrc"));
                JsonObject reply = gb(OK, "");
                reply.add("data", data);
                return reply;
            }
        });
        server.route("gb28181/api/stop", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                for (Iterator<JsonElement> it = store.getAsJsonArray("gbStreams").iterator(); it.hasNext(); ) {
                    if (it.next().getAsJsonObject().get("deviceId").getAsString().equals(p.get("deviceId"))) {
                        it.remove();
                        return gb(OK, "");
                    }
                }
                return gb(FAILED, "no stream of " + p.get("deviceId"));
            }
        });
    }

    /** The entries of a store list whose key holds the value. */
    private static JsonArray having(JsonArray list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                found.add(e);
            }
        }
        return found;
    }

    /** The gateway's reply: code and msg. */
    private static JsonObject gb(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
