package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import static servers.backend.AppRoutes.isOnline;
import static servers.backend.AppRoutes.text;
import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;
import static servers.backend.DispatchRoutes.isEmpty;
import static servers.backend.DispatchRoutes.loggedIn;

/**
 * Part of the app backend stand-in: the paths of the field-work jobs (fences and their alarm
 * records, password change, patrol rules, punch-ins and the patrol records made of them, the app
 * version check, the subordinates of a user and their location history, the receiver pickers,
 * notices, tasks and incident reports with their types, details, replies, read receipts, search
 * and assignment, attendance rules, clock-ins and alarms, terminal status, Wi-Fi settings and file
 * listings, file uploads and the tus resumable upload at files/, whose contents are not kept, the
 * speed test's probe file and its upload), answered from the store's "fences", "fenceRecords",
 * "patrolRules", "patrolRecords", "appRelease", "locations", "taskTypes", "tasks", "confirms",
 * "attendRules", "attendRecords", "alarms", "terminalStatus", "wifiSettings", "fileDirs",
 * "evidenceFiles", "uploads", "brandTestBytes" and "tusUploads" (and "accounts", "messages",
 * "users"), seeded from business-seed.json beside this file. A request with an unknown token is
 * refused.
 */
final class BusinessRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";
    /** A task's status once someone is to handle it, once handled, and while it waits to be assigned. */
    private static final String TASK_TODO = "0";
    private static final String TASK_DONE = "1";
    private static final String TASK_UNASSIGNED = "2";
    /** The message type of a task or report. */
    private static final String TASK = "2";
    /** A clock-in's check: normal. */
    private static final int CHECK_NORMAL = 0;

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
        server.route("patrol/app/recordJobBatch", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                if (isEmpty(p.get("patrolNos")) || isEmpty(p.get("siteId"))) {
                    return result(FAILED, "no patrol or site");
                }
                for (String no : p.get("patrolNos").split(",")) {
                    JsonObject punch = row(p);
                    punch.remove("patrolNos");
                    punch.addProperty("patrolNo", no);
                    store.getAsJsonArray("patrolRecords").add(punch);
                }
                return result(OK, "");
            }
        });
        server.route("patrol/app/findPatrolRecordList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                long from = Long.parseLong(p.get("startTime"));
                long to = Long.parseLong(p.get("endTime"));
                String users = p.get("searchUserId") == null ? "" : p.get("searchUserId");
                Map<String, JsonObject> records = new LinkedHashMap<>();
                for (JsonElement e : store.getAsJsonArray("patrolRecords")) {
                    JsonObject punch = e.getAsJsonObject();
                    JsonObject rule = find(store.getAsJsonArray("patrolRules"), "no", punch.get("patrolNo").getAsString());
                    long time = punch.get("checkTime").getAsLong();
                    if (rule == null || time < from || time > to
                            || !rule.get("patrolType").getAsString().equals(p.get("patrolType"))
                            || !users.isEmpty() && !Arrays.asList(users.split(",")).contains(punch.get("userId").getAsString())) {
                        continue;
                    }
                    long period = periodStart(rule.get("rangeType").getAsInt(), time);
                    String key = punch.get("userId").getAsString() + "/" + rule.get("no").getAsString() + "/" + period;
                    JsonObject record = records.get(key);
                    if (record == null) {
                        record = new JsonObject();
                        record.add("userId", punch.get("userId"));
                        record.add("userName", account(store, punch.get("userId").getAsString()).get("name"));
                        record.add("patrolNo", rule.get("no"));
                        record.add("patrolName", rule.get("patrolName"));
                        record.add("siteCnt", rule.get("siteCnt"));
                        record.add("rangeType", rule.get("rangeType"));
                        record.add("patrolSequence", rule.get("patrolSequnce"));
                        record.addProperty("patrolTime", period);
                        record.addProperty("createTime", time);
                        record.addProperty("checkTime", time);
                        record.add("sites", new JsonArray());
                        records.put(key, record);
                    }
                    record.addProperty("createTime", Math.min(time, record.get("createTime").getAsLong()));
                    record.addProperty("checkTime", Math.max(time, record.get("checkTime").getAsLong()));
                    if (!record.getAsJsonArray("sites").contains(punch.get("siteId"))) {
                        record.getAsJsonArray("sites").add(punch.get("siteId"));
                    }
                }
                JsonArray rows = new JsonArray();
                for (JsonObject record : records.values()) {
                    int checked = record.remove("sites").getAsJsonArray().size();
                    record.addProperty("checkCnt", checked);
                    boolean done = checked == record.get("siteCnt").getAsInt();
                    if ("-1".equals(p.get("checkAllFlag")) || ("1".equals(p.get("checkAllFlag")) == done)) {
                        rows.add(record);
                    }
                }
                int start = Math.min(rows.size(), Integer.parseInt(p.get("start")));
                JsonArray page = new JsonArray();
                for (int n = start; n < Math.min(rows.size(), start + Integer.parseInt(p.get("length"))); n++) {
                    page.add(rows.get(n));
                }
                return page("obj", page);
            }
        });
        server.route("patrol/app/getPatrolDetail", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject rule = find(store.getAsJsonArray("patrolRules"), "no", p.get("patrolNo"));
                if (rule == null || isEmpty(p.get("patrolUserId"))) {
                    return result(FAILED, "no patrol " + p.get("patrolNo") + " or no user");
                }
                long period = Long.parseLong(p.get("patrolTime"));
                JsonArray sites = new JsonArray();
                for (JsonElement s : rule.getAsJsonArray("siteList")) {
                    JsonObject site = s.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.add("siteOrder", site.get("siteOrder"));
                    row.add("siteName", site.get("siteName"));
                    row.addProperty("sitePosition", site.get("siteLatitude").getAsString() + "," + site.get("siteLongitude").getAsString());
                    row.addProperty("checkTime", 0);
                    row.addProperty("checkFlag", 0);
                    for (JsonElement e : store.getAsJsonArray("patrolRecords")) {
                        JsonObject punch = e.getAsJsonObject();
                        if (punch.get("userId").getAsString().equals(p.get("patrolUserId"))
                                && punch.get("patrolNo").getAsString().equals(p.get("patrolNo"))
                                && punch.get("siteId").getAsString().equals(site.get("siteId").getAsString())
                                && periodStart(rule.get("rangeType").getAsInt(), punch.get("checkTime").getAsLong()) == period) {
                            row.add("checkTime", punch.get("checkTime"));
                            row.addProperty("checkFlag", 1);
                            if (!text(punch, "recordAddr").isEmpty()) {
                                row.add("sitePosition", punch.get("recordAddr"));
                            }
                        }
                    }
                    sites.add(row);
                }
                return page("obj", sites);
            }
        });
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
        server.route("attend/leader/reportRecord", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject rule = find(store.getAsJsonArray("attendRules"), "userId", me);
                if (rule == null) {
                    return result("35805", "no attendance rule");
                }
                if ("1".equals(rule.get("rangeType").getAsString()) && metres(rule.get("circlePointLat").getAsDouble(),
                        rule.get("circlePointLng").getAsDouble(), Double.parseDouble(p.get("latitude")),
                        Double.parseDouble(p.get("longitude"))) > rule.get("circleRadius").getAsDouble()) {
                    return result("-101", "out of the attendance range");
                }
                JsonObject record = row(p);
                record.addProperty("recordTime", System.currentTimeMillis());
                record.addProperty("recordCheck", CHECK_NORMAL);
                record.addProperty("recordAddr", p.get("address"));
                store.getAsJsonArray("attendRecords").add(record);
                return result(OK, "");
            }
        });
        server.route("attend/leader/stayAlarm", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                if (isEmpty(p.get("alarmType"))) {
                    return result(FAILED, "no alarm type");
                }
                JsonObject alarm = row(p);
                alarm.addProperty("alarmTime", String.valueOf(System.currentTimeMillis()));
                store.getAsJsonArray("alarms").add(alarm);
                return result(OK, "");
            }
        });
        server.route("status/leader/report", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject status = row(p);
                status.addProperty("reportTime", String.valueOf(System.currentTimeMillis()));
                store.getAsJsonObject("terminalStatus").add(me, status);
                return result(OK, "");
            }
        });
        server.route("upload/app/fileDirs", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject files = row(p);
                files.addProperty("queryTime", String.valueOf(System.currentTimeMillis()));
                store.getAsJsonObject("fileDirs").add(me, files);
                return result(OK, "");
            }
        });
        server.route("wifi/app/getWifiSetting", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonArray wifi = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("wifiSettings")) {
                    if (e.getAsJsonObject().get("companyId").equals(account(store, me).get("companyId"))) {
                        JsonObject setting = e.getAsJsonObject().deepCopy();
                        setting.remove("companyId");
                        wifi.add(setting);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", wifi);
                return reply;
            }
        });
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
                if (!task.has("receivers")) {
                    task.add("receivers", new JsonArray());
                }
                if (!task.getAsJsonArray("receivers").contains(worker.get("id"))) {
                    task.getAsJsonArray("receivers").add(worker.get("id"));
                }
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
        server.route("upload/app/uploadfile", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                if (p.get("files") == null) {
                    return result(FAILED, "no file");
                }
                JsonObject upload = upload(store, me, p.get("files"), p.get("files.length"));
                upload.addProperty("channel", p.get("channel"));
                if (p.get("channel") == null) {
                    evidence(store, me, upload);
                }
                JsonObject data = new JsonObject();
                data.add("fileDir", upload.get("fileDir"));
                data.addProperty("fileType", fileType(p.get("files")));
                JsonObject reply = result(OK, "");
                reply.add("data", data);
                return reply;
            }
        });
        server.route("upload/app/snapshotUpload", channelUpload("snapshot"));
        // The speed test, timed by the app: a probe file of "brandTestBytes" bytes, and its upload
        // (kept as an upload).
        server.route("upload/app/brandTestDownload", new BackendServer.ExchangeRoute() {
            @Override
            public void answer(HttpExchange exchange, byte[] body, JsonObject store) throws IOException {
                Map<String, String> p = new LinkedHashMap<>();
                BackendServer.parse(exchange.getRequestURI().getRawQuery(), p);
                if (!loggedIn(store, p)) {
                    exchange.sendResponseHeaders(401, -1);
                } else {
                    byte[] probe = new byte[store.get("brandTestBytes").getAsInt()];
                    exchange.sendResponseHeaders(200, probe.length);
                    exchange.getResponseBody().write(probe);
                }
                exchange.close();
            }
        });
        server.route("upload/app/brandTestUpload", channelUpload("brandTest"));
        server.route("files/", new BackendServer.ExchangeRoute() {
            @Override
            public void answer(HttpExchange exchange, byte[] body, JsonObject store) throws IOException {
                tus(exchange, body, store);
            }
        });
        server.route("msg/app/getTaskTypeList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject reply = result(OK, "");
                reply.add("list", store.getAsJsonArray("taskTypes"));
                return reply;
            }
        });
        server.route("msg/app/sendTask", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonArray receivers = receivers(store, me, p.get("destUserId"));
                JsonObject[] types = eventTypes(store, p.get("eventtype1"), p.get("eventtype2"));
                if (isEmpty(p.get("title")) || receivers == null || types == null) {
                    return result(FAILED, "no title, or an unknown receiver or event type");
                }
                JsonObject task = message(store, me, p);
                task.addProperty("no", task.remove("messageNo").getAsInt());
                task.addProperty("tasktype", TASK);
                task.addProperty("createUser", me);
                task.add("createName", task.remove("createUserName"));
                task.remove("createUserId");
                // A task for chosen people is theirs to handle; a report waits to be assigned.
                task.addProperty("taskstatus", receivers.size() > 0 ? TASK_TODO : TASK_UNASSIGNED);
                task.addProperty("eventtype1", p.get("eventtype1"));
                task.addProperty("eventtype2", p.get("eventtype2"));
                task.add("bigEventName", types[0].get("name"));
                task.add("smallEventName", types[1].get("name"));
                StringBuilder ids = new StringBuilder();
                StringBuilder names = new StringBuilder();
                for (JsonElement id : receivers) {
                    ids.append(ids.length() > 0 ? "," : "").append(id.getAsString());
                    names.append(names.length() > 0 ? "," : "").append(account(store, id.getAsString()).get("name").getAsString());
                }
                task.addProperty("tasksprocessuser", ids.toString());
                task.addProperty("tasksprocessusername", names.toString());
                task.addProperty("delFlg", "0");
                task.add("receivers", receivers);
                task.add("procList", new JsonArray());
                store.getAsJsonArray("tasks").add(task);
                return result(OK, "");
            }
        });
        server.route("msg/app/sendNotice", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonArray receivers = receivers(store, me, p.get("destUserId"));
                if (isEmpty(p.get("title")) || receivers == null || receivers.size() == 0) {
                    return result(FAILED, "no title or no known receiver");
                }
                JsonObject notice = message(store, me, p);
                notice.addProperty("tasktype", 1);
                notice.addProperty("urlPreviewS", "");
                notice.add("receivers", receivers);
                store.getAsJsonArray("messages").add(notice);
                return result(OK, "");
            }
        });
        server.route("msg/leader/confirmMessage", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject message = find(store.getAsJsonArray("messages"), "messageNo", p.get("messageNo"));
                if (message == null || !message.getAsJsonArray("receivers").contains(new JsonPrimitive(me))) {
                    return result(FAILED, "no message " + p.get("messageNo") + " for " + me);
                }
                if (confirmed(store, p.get("messageNo"), me) == 0) {
                    JsonObject receipt = new JsonObject();
                    receipt.addProperty("messageNo", p.get("messageNo"));
                    receipt.addProperty("userId", me);
                    receipt.addProperty("confirmTime", String.valueOf(System.currentTimeMillis()));
                    receipt.addProperty("confirmPositionLat", p.get("confirmPositionLat"));
                    receipt.addProperty("confirmPositionLng", p.get("confirmPositionLng"));
                    receipt.addProperty("confirmPosition", p.get("confirmPosition"));
                    store.getAsJsonArray("confirms").add(receipt);
                }
                return result(OK, "");
            }
        });
        server.route("msg/app/getTaskDetail", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject task = find(store.getAsJsonArray("tasks"), "no", p.get("messageNo"));
                if (task == null) {
                    return result(FAILED, "no task " + p.get("messageNo"));
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"no", "title", "detail", "createTime", "delFlg", "emgdegree", "eventtype1",
                        "eventtype2", "taskstatus", "address", "latitude", "longitude", "urlS", "updateTime", "updateUser"}) {
                    info.add(key, task.get(key));
                }
                info.add("createUser", task.get("createName"));
                info.add("eventtype1Name", task.get("bigEventName"));
                info.add("eventtype2Name", task.get("smallEventName"));
                info.add("tasksprocessuser", task.get("tasksprocessusername"));
                info.add("tasksprocessuserid", task.get("tasksprocessuser"));
                JsonObject reply = result(OK, "");
                reply.add("taskInfo", info);
                reply.add("procList", task.has("procList") ? task.get("procList") : new JsonArray());
                return reply;
            }
        });
        server.route("msg/app/processTask", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                JsonObject task = find(store.getAsJsonArray("tasks"), "no", p.get("messageNo"));
                if (task == null || isEmpty(p.get("processInfo"))) {
                    return result(FAILED, "no task " + p.get("messageNo") + " or no reply");
                }
                String now = String.valueOf(System.currentTimeMillis());
                JsonObject reply = new JsonObject();
                reply.addProperty("createTime", now);
                reply.addProperty("createUser", me);
                reply.add("userName", account(store, me).get("name"));
                reply.addProperty("processInfo", p.get("processInfo"));
                reply.addProperty("processTime", now);
                reply.addProperty("position", p.get("address"));
                reply.addProperty("urlS", p.get("urls") == null ? "" : p.get("urls"));
                reply.addProperty("updateTime", Long.parseLong(now));
                if (!task.has("procList")) {
                    task.add("procList", new JsonArray());
                }
                task.getAsJsonArray("procList").add(reply);
                task.addProperty("taskstatus", TASK_DONE);
                task.addProperty("updateTime", now);
                task.addProperty("updateUser", me);
                return result(OK, "");
            }
        });
        server.route("msg/app/findUserList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                int myLevel = Integer.parseInt(account(store, me).get("authNo").getAsString());
                JsonArray users = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if (!account.get("id").getAsString().equals(me)
                            && ("1".equals(p.get("isAll")) || Integer.parseInt(account.get("authNo").getAsString()) > myLevel)) {
                        JsonObject user = new JsonObject();
                        for (String key : new String[]{"id", "name", "callNo", "companyId", "roleNo", "latitude", "longitude"}) {
                            user.add(key, account.get(key));
                        }
                        user.add("companyName", store.getAsJsonObject("company").get("name"));
                        user.addProperty("isOnline", isOnline(store, account) ? "1" : "0");
                        users.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", users);
                return reply;
            }
        });
        server.route("user/leader/getAllUserList", new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                String company = account(store, me).get("companyId").getAsString();
                JsonArray users = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("users")) {
                    if (e.getAsJsonObject().get("userNum").getAsString().startsWith(company)) {
                        JsonObject user = new JsonObject();
                        for (String key : new String[]{"userNum", "userName", "type", "status"}) {
                            user.add(key, e.getAsJsonObject().get(key));
                        }
                        users.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", users);
                return reply;
            }
        });
    }

    /** The account of a user id. */
    private static JsonObject account(JsonObject store, String id) {
        return find(store.getAsJsonArray("accounts"), "id", id);
    }

    /** The request's fields as a store row, without the session token. */
    private static JsonObject row(Map<String, String> p) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!"token".equals(e.getKey())) {
                row.addProperty(e.getKey(), e.getValue());
            }
        }
        return row;
    }

    /** The known accounts of a comma-separated id list (none for no list), or null for an unknown id. */
    private static JsonArray receivers(JsonObject store, String me, String ids) {
        JsonArray receivers = new JsonArray();
        for (String id : isEmpty(ids) || "null".equals(ids) ? new String[0] : ids.split(",")) {
            JsonObject account = account(store, id.trim());
            if (account == null || !account.get("companyId").equals(account(store, me).get("companyId"))) {
                return null;
            }
            receivers.add(account.get("id"));
        }
        return receivers;
    }

    /** The event type and its sub-type from the store's "taskTypes", or null when either is unknown. */
    private static JsonObject[] eventTypes(JsonObject store, String type, String subType) {
        for (JsonElement e : store.getAsJsonArray("taskTypes")) {
            JsonObject parent = e.getAsJsonObject().getAsJsonObject("parent");
            JsonObject child = find(e.getAsJsonObject().getAsJsonArray("childList"), "value", String.valueOf(subType));
            if (parent.get("value").getAsString().equals(type) && child != null) {
                return new JsonObject[]{parent, child};
            }
        }
        return null;
    }

    /** A new notice or task from me: the next message number and the request's text, place and files. */
    private static JsonObject message(JsonObject store, String me, Map<String, String> p) {
        int last = 0;
        for (JsonElement e : store.getAsJsonArray("messages")) {
            last = Math.max(last, e.getAsJsonObject().get("messageNo").getAsInt());
        }
        for (JsonElement e : store.getAsJsonArray("tasks")) {
            last = Math.max(last, e.getAsJsonObject().get("no").getAsInt());
        }
        JsonObject message = new JsonObject();
        message.addProperty("messageNo", String.valueOf(last + 1));
        message.addProperty("title", p.get("title"));
        message.addProperty("detail", p.get("detail"));
        message.addProperty("emgdegree", p.get("emgdegree"));
        message.addProperty("createUserId", me);
        message.add("createUserName", account(store, me).get("name"));
        message.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        message.addProperty("confirmCount", 0);
        message.addProperty("notifyCount", receivers(store, me, p.get("destUserId")).size());
        message.addProperty("address", p.get("address"));
        message.addProperty("latitude", p.get("latitude"));
        message.addProperty("longitude", p.get("longitude"));
        message.addProperty("urlS", p.get("urls") == null ? "" : p.get("urls"));
        return message;
    }

    /** How many read receipts of a message the store has from user (from everyone for a null user). */
    static int confirmed(JsonObject store, String messageNo, String user) {
        int count = 0;
        for (JsonElement e : store.getAsJsonArray("confirms")) {
            JsonObject receipt = e.getAsJsonObject();
            if (receipt.get("messageNo").getAsString().equals(messageNo)
                    && (user == null || receipt.get("userId").getAsString().equals(user))) {
                count++;
            }
        }
        return count;
    }

    /** Keeps an uploaded file's name and size (not its bytes) under a new file dir. */
    private static JsonObject upload(JsonObject store, String me, String fileName, String length) {
        JsonArray uploads = store.getAsJsonArray("uploads");
        JsonObject upload = new JsonObject();
        upload.addProperty("fileDir", "upload/" + (uploads.size() + 1) + "/" + fileName);
        upload.addProperty("userId", me);
        upload.addProperty("fileName", fileName);
        upload.addProperty("length", length);
        uploads.add(upload);
        return upload;
    }

    /** A route that keeps the uploaded file (as upload does) with the channel it came through. */
    private static Answer channelUpload(final String channel) {
        return new Answer() {
            @Override
            Object answer(Map<String, String> p, JsonObject store, String me) {
                if (p.get("files") == null) {
                    return result(FAILED, "no file");
                }
                upload(store, me, p.get("files"), p.get("files.length")).addProperty("channel", channel);
                return result(OK, "");
            }
        };
    }

    /** An evidence file of the uploader, as the member file search lists it. */
    private static void evidence(JsonObject store, String me, JsonObject upload) {
        String type = fileType(upload.get("fileName").getAsString());
        JsonObject file = new JsonObject();
        file.addProperty("userId", me);
        file.add("username", account(store, me).get("name"));
        file.addProperty("filetype", type);
        file.addProperty("fileTypeDesc", "1".equals(type) ? "audio" : "2".equals(type) ? "video" : "image");
        file.addProperty("uploadtime", String.valueOf(System.currentTimeMillis()));
        file.addProperty("fileurlpath", "/" + upload.get("fileDir").getAsString());
        file.addProperty("imgurlpath", "");
        store.getAsJsonArray("evidenceFiles").add(file);
    }

    /** The file type of the app's file lists by name: "1" audio, "2" video, "3" image. */
    private static String fileType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.matches(".*\\.(aac|amr|mp3|wav|m4a)")) {
            return "1";
        }
        return name.matches(".*\\.(mp4|flv|3gp|avi|mkv)") ? "2" : "3";
    }

    /**
     * The tus 1.0 upload of the file server as tus-java-client uses it: POST files/ creates an
     * upload (Upload-Length, Upload-Metadata with the session token), HEAD files/id tells its
     * offset, PATCH files/id (or POST with X-HTTP-Method-Override: PATCH) appends bytes at
     * Upload-Offset. The store's "tusUploads" keeps each upload's length and offset; a finished
     * upload becomes an evidence file of its user.
     */
    private static void tus(HttpExchange exchange, byte[] body, JsonObject store) throws IOException {
        String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") != null
                ? exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") : exchange.getRequestMethod();
        String id = exchange.getRequestURI().getPath().replaceAll("^/*files/*", "");
        JsonArray uploads = store.getAsJsonArray("tusUploads");
        exchange.getResponseHeaders().set("Tus-Resumable", "1.0.0");
        int status;
        if ("POST".equals(method) && id.isEmpty()) {
            Map<String, String> metadata = new LinkedHashMap<>();
            String header = exchange.getRequestHeaders().getFirst("Upload-Metadata");
            for (String pair : header == null ? new String[0] : header.split(",")) {
                String[] kv = pair.trim().split(" ");
                metadata.put(kv[0], kv.length > 1 ? new String(Base64.getDecoder().decode(kv[1]), StandardCharsets.UTF_8) : "");
            }
            JsonElement user = metadata.get("token") == null ? null : store.getAsJsonObject("sessions").get(metadata.get("token"));
            String length = exchange.getRequestHeaders().getFirst("Upload-Length");
            if (user == null || length == null || metadata.get("filename") == null) {
                status = user == null ? 401 : 400;
            } else {
                JsonObject upload = row(metadata);
                upload.addProperty("id", String.valueOf(uploads.size() + 1));
                upload.add("userId", user);
                upload.addProperty("length", Long.parseLong(length));
                upload.addProperty("offset", 0L);
                uploads.add(upload);
                exchange.getResponseHeaders().set("Location", "/files/" + upload.get("id").getAsString());
                status = 201;
            }
        } else {
            JsonObject upload = find(uploads, "id", id);
            if (upload == null) {
                status = 404;
            } else if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Upload-Length", upload.get("length").getAsString());
                status = 200;
            } else if (!"PATCH".equals(method)) {
                status = 405;
            } else if (!upload.get("offset").getAsString().equals(exchange.getRequestHeaders().getFirst("Upload-Offset"))) {
                status = 409;
            } else if (upload.get("offset").getAsLong() + body.length > upload.get("length").getAsLong()) {
                status = 413;
            } else {
                upload.addProperty("offset", upload.get("offset").getAsLong() + body.length);
                if (upload.get("offset").getAsLong() == upload.get("length").getAsLong()) {
                    JsonObject file = upload(store, upload.get("userId").getAsString(), upload.get("filename").getAsString(),
                            upload.get("length").getAsString());
                    evidence(store, upload.get("userId").getAsString(), file);
                }
                status = 204;
            }
            if (upload != null) {
                exchange.getResponseHeaders().set("Upload-Offset", upload.get("offset").getAsString());
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** The start of the day (range type 0), week (1) or month (2) that time falls in. */
    private static long periodStart(int rangeType, long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (rangeType == 1) {
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        } else if (rangeType == 2) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The distance in metres between two points (WGS-84 degrees), on a sphere. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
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
                store.getAsJsonArray(storeKey).add(row(p));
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
