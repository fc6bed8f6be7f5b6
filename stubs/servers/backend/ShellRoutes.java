package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static servers.backend.BackendServer.result;
import static servers.backend.AppRoutes.session;
import static servers.backend.DispatchRoutes.find;

/**
 * Part of the app backend stand-in: the paths of the app's own screens and services outside the
 * login and contacts (drill tasks, attendance records, the user colour, the settings a terminal
 * pulls: media, alarm speech, location, face checks, the railway line cycle; its operation log,
 * the latest third-party apps and their package files), answered from the store's "drills",
 * "attendRecords", "appSettings", "optLogs" and "thirdApps", seeded from shell-seed.json beside
 * this file. Every path needs a token of "sessions".
 */
final class ShellRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";

    private ShellRoutes() {
    }

    static void register(BackendServer server) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                ShellRoutes.class.getResourceAsStream("shell-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            server.store().add(e.getKey(), e.getValue());
        }
        server.route("status/leader/colorSave", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                me.addProperty("color", p.get("color"));
                return result(OK, "");
            }
        }));
        server.route("attend/leader/getUsersAttendRecords", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                long from = Long.parseLong(p.get("fromTime"));
                long to = Long.parseLong(p.get("toTime"));
                JsonArray users = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    JsonArray records = new JsonArray();
                    for (JsonElement r : store.getAsJsonArray("attendRecords")) {
                        JsonObject record = r.getAsJsonObject();
                        long time = record.get("recordTime").getAsLong();
                        if (record.get("userId").getAsString().equals(account.get("id").getAsString())
                                && time >= from && time <= to) {
                            records.add(record);
                        }
                    }
                    if (records.size() > 0 && account.get("companyId").equals(me.get("companyId"))) {
                        JsonObject user = new JsonObject();
                        user.add("id", account.get("id"));
                        user.add("name", account.get("name"));
                        user.add("attendRecords", records);
                        users.add(user);
                    }
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("code", OK);
                reply.add("obj", users);
                return reply;
            }
        }));
        server.route("user/leader/getAppSettings", storeEntry("obj", "appSettings"));
        server.route("user/leader/recordOptLog", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject log = new JsonObject();
                log.add("userId", me.get("id"));
                log.addProperty("function", p.get("function"));
                log.addProperty("operation", p.get("operation"));
                log.addProperty("description", p.get("description"));
                store.getAsJsonArray("optLogs").add(log);
                return result(OK, "");
            }
        }));
        server.route("update/leader/getThirdLatest", storeEntry("list", "thirdApps"));
        // Each listed app's package file; its body stands for the APK's bytes.
        for (JsonElement e : server.store().getAsJsonArray("thirdApps")) {
            final JsonObject apk = e.getAsJsonObject();
            server.route(apk.get("urlName").getAsString().replaceAll("^/+", ""), new BackendServer.Route() {
                @Override
                public Object answer(Map<String, String> p, JsonObject store) {
                    return apk;
                }
            });
        }
        server.route("drill/leader/getTaskDrillDetaill", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject drill = find(store.getAsJsonArray("drills"), "no", p.get("no"));
                if (drill == null) {
                    return result(FAILED, "no drill " + p.get("no"));
                }
                JsonObject data = new JsonObject();
                data.add("taskName", drill.get("taskName"));
                data.add("startTime", drill.get("startTime"));
                data.add("timeOut", drill.get("timeOut"));
                data.add("taskDrill", drill);
                JsonObject obj = new JsonObject();
                obj.add("data", data);
                JsonObject reply = result(OK, "");
                reply.add("obj", obj);
                return reply;
            }
        }));
        server.route("drill/leader/reciveTaskDrill", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject drill = find(store.getAsJsonArray("drills"), "no", p.get("no"));
                if (drill == null) {
                    return result(FAILED, "no drill " + p.get("no"));
                }
                drill.addProperty("taskStatus", Integer.parseInt(p.get("taskStatus")));
                return result(OK, "");
            }
        }));
    }

    /** Answers a session with one entry of the store, under the given key of the reply. */
    private static BackendServer.Route storeEntry(final String replyKey, final String storeKey) {
        return session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject reply = result(OK, "");
                reply.add(replyKey, store.get(storeKey));
                return reply;
            }
        });
    }
}
