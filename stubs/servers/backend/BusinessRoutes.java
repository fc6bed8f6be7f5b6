package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;

/**
 * Part of the app backend stand-in: the paths of the field-work jobs (fences and their alarm
 * records, password change, patrol rules and punch-in records, the app version check, the
 * subordinates of a user and their location history, the task search and assignment, attendance rules and clock-ins, the uploaded evidence files, file uploads, whose contents are not kept),
 * answered from the store's "fences", "fenceRecords", "patrolRules", "patrolRecords",
 * "appRelease", "locations", "tasks", "attendRules", "attendRecords", "evidenceFiles" and "uploads" (and
 * "accounts"),
 * seeded from business-seed.json beside this file. A request with an unknown token is refused.
 */
final class BusinessRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";
    /** A task's status once someone is to handle it. */
    private static final String TASK_TODO = "0";

    private BusinessRoutes() {
    }

    static void register(BackendServer server) {
        InputStream seed = BusinessRoutes.class.getResourceAsStream("business-seed.json");
        JsonObject extra = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
            server.store().add(e.getKey(), e.getValue());
        }
        server.route("fence/leader/list", list("fenceList", "fences"));
        server.route("fence/leader/recordList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonArray records = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("fenceRecords")) {
                    JsonObject record = e.getAsJsonObject();
                    if (record.get("fenceNo").getAsString().equals(p.get("fenceNo"))
                            && record.get("date").getAsString().equals(p.get("date"))) {
                        records.add(record);
                    }
                }
                return page("fenceWarnList", records);
            }
        });
        server.route("user/leader/updateUserPassword", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject account = find(store.getAsJsonArray("accounts"), "id", me);
                if (!account.get("password").getAsString().equalsIgnoreCase(String.valueOf(p.get("password")))) {
                    return result(FAILED, "原密码错误");
                }
                account.addProperty("password", p.get("new_password"));
                return result(OK, "");
            }
        });
        server.route("patrol/app/findPatrolRuleList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                return page("obj", store.getAsJsonArray("patrolRules"));
            }
        });
        server.route("patrol/app/recordJob", record("patrolRecords"));
        server.route("update/leader/check", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject release = store.getAsJsonObject("appRelease");
                String local = p.get("localVersionNo") == null || p.get("localVersionNo").isEmpty() ? "0" : p.get("localVersionNo");
                if (!release.get("appType").getAsString().equals(p.get("appType"))
                        || compareVersions(release.get("versionNum").getAsString(), local) <= 0) {
                    return result(OK, "已是最新版本");
                }
                JsonObject reply = result("603", "");
                reply.add("downloadApp", release);
                return reply;
            }
        });
        server.route("video/app/findUserList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                int myLevel = Integer.parseInt(find(store.getAsJsonArray("accounts"), "id", me).get("authNo").getAsString());
                JsonArray subordinates = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if (Integer.parseInt(account.get("authNo").getAsString()) > myLevel) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("id", account.get("id").getAsString());
                        bean.addProperty("name", account.get("name").getAsString());
                        subordinates.add(bean);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("callUserList", subordinates);
                JsonObject reply = result(OK, "");
                reply.add("obj", list);
                return reply;
            }
        });
        server.route("loc/leader/getLocInfoByTime", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject user = find(store.getAsJsonArray("accounts"), "id", p.get("searchUserId"));
                long start = Long.parseLong(p.get("startTime"));
                long end = Long.parseLong(p.get("endTime"));
                JsonArray trace = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("locations")) {
                    JsonObject fix = e.getAsJsonObject();
                    long time = fix.get("reportTime").getAsLong();
                    if (user != null && fix.get("userId").getAsString().equals(p.get("searchUserId")) && time >= start && time <= end) {
                        JsonObject point = fix.deepCopy();
                        point.remove("userId");
                        point.addProperty("id", user.get("id").getAsString());
                        point.addProperty("name", user.get("name").getAsString());
                        trace.add(point);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("traceList", trace);
                return reply;
            }
        });
        server.route("msg/app/findByCondition", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonArray matching = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("tasks")) {
                    if (e.getAsJsonObject().get("tasktype").getAsString().equals(p.get("tasktype"))) {
                        matching.add(e);
                    }
                }
                int start = Integer.parseInt(p.get("start"));
                int end = Math.min(matching.size(), start + Integer.parseInt(p.get("length")));
                JsonArray rows = new JsonArray();
                for (int n = start; n < end; n++) {
                    rows.add(matching.get(n));
                }
                JsonObject reply = page("obj", rows);
                reply.getAsJsonObject("obj").addProperty("recordsTotal", matching.size());
                return reply;
            }
        });
        server.route("attend/leader/getAttendRule", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject rule = find(store.getAsJsonArray("attendRules"), "userId", me);
                if (rule == null) {
                    return result("35805", "no attendance rule");
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", rule);
                return reply;
            }
        });
        server.route("attend/leader/reportRecord", record("attendRecords"));
        server.route("msg/app/dispachTask", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject task = find(store.getAsJsonArray("tasks"), "no", p.get("no"));
                JsonObject worker = find(store.getAsJsonArray("accounts"), "id", p.get("tasksprocessuser"));
                if (task == null || worker == null) {
                    return result(FAILED, "no task " + p.get("no") + " or user " + p.get("tasksprocessuser"));
                }
                task.addProperty("tasksprocessuser", worker.get("id").getAsString());
                task.addProperty("tasksprocessusername", worker.get("name").getAsString());
                task.addProperty("processInfo", p.get("processInfo"));
                task.addProperty("taskstatus", TASK_TODO);
                return result(OK, "");
            }
        });
        server.route("video/app/getevirecord", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                long start = Long.parseLong(p.get("startTime"));
                long end = Long.parseLong(p.get("endTime"));
                String users = p.get("userIds") == null ? "" : p.get("userIds");
                JsonArray found = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("evidenceFiles")) {
                    JsonObject file = e.getAsJsonObject();
                    long time = file.get("uploadtime").getAsLong();
                    boolean ofUser = users.isEmpty() || Arrays.asList(users.split(",")).contains(file.get("userId").getAsString());
                    boolean ofType = p.get("fileType") == null || p.get("fileType").equals(file.get("filetype").getAsString());
                    if (time >= start && time <= end && ofUser && ofType) {
                        found.add(file);
                    }
                }
                int length = Integer.parseInt(p.get("length"));
                int from = Math.min(found.size(), (Integer.parseInt(p.get("pageNum")) - 1) * length);
                JsonArray rows = new JsonArray();
                for (int n = from; n < Math.min(found.size(), from + length); n++) {
                    rows.add(found.get(n));
                }
                JsonObject list = new JsonObject();
                list.add("list", rows);
                list.addProperty("total", found.size());
                JsonObject reply = result(OK, "");
                reply.add("obj", list);
                return reply;
            }
        });
        // The fields of an upload come in its multipart body, which this server does not read;
        // so the upload is taken without a session check.
        server.route("upload/app/uploadfile", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject upload = new JsonObject();
                upload.addProperty("fileDir", "/upload/" + (store.getAsJsonArray("uploads").size() + 1));
                store.getAsJsonArray("uploads").add(upload);
                JsonObject reply = result(OK, "");
                reply.addProperty("fileDir", upload.get("fileDir").getAsString());
                return reply;
            }
        });
    }

    /** Compares dotted version numbers part by part, as numbers. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** A reply holding one page: the rows under key's "data", with their count. */
    private static JsonObject page(String key, JsonArray rows) {
        JsonObject page = new JsonObject();
        page.add("data", rows);
        page.addProperty("recordsTotal", rows.size());
        JsonObject reply = result(OK, "");
        reply.add(key, page);
        return reply;
    }

    /** A path keeping the request's fields as one row of the store list. */
    private static Answer record(final String storeKey) {
        return new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject row = new JsonObject();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    row.addProperty(e.getKey(), e.getValue());
                }
                store.getAsJsonArray(storeKey).add(row);
                return result(OK, "");
            }
        };
    }

    /** A path answering the whole store list under the reply's key. */
    private static Answer list(final String key, final String storeKey) {
        return new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject reply = result(OK, "");
                reply.add(key, store.getAsJsonArray(storeKey));
                return reply;
            }
        };
    }

    /** A route that answers only a request carrying a known token; me is the token's user id. */
    private abstract static class Answer implements BackendServer.Route {
        abstract Object answer(Map<String, String> p, JsonObject store, String me);

        @Override
        public Object answer(Map<String, String> p, JsonObject store) {
            JsonElement me = p.get("token") == null ? null : store.getAsJsonObject("sessions").get(p.get("token"));
            return me == null ? result("005", "token invalid") : answer(p, store, me.getAsString());
        }
    }
}
