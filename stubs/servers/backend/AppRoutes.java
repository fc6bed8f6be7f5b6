package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;
import static servers.backend.DispatchRoutes.isEmpty;

/**
 * Part of the app backend stand-in: the paths of the business server that the app calls through
 * com.bradalor.hailianphone.net.NetManager and HttpUtils for its main jobs (login and logout, the
 * contact tree, search and favourites, the home menus and their editor, the message lists and a
 * user's message figures, the talk groups of a user and their members, a user's subordinates, who is
 * online, the SOS key's reports) and through IMManager for the IM chat and its unread messages,
 * answered from the store's
 * "company", "departments", "accounts", "loginSettings", "collects", "homeMenus", "messages"
 * (with the "tasks" and read receipts of BusinessRoutes), "pttGroups", "users", "sosRecords", "imMessages" and "imReads". A login opens a session in
 * "sessions" (token to user id); a user with a session is online (status "1"). An IM message sent
 * here is published on its topic ("msg/company/user id or group number") at the MQTT broker of the
 * login settings (EMQ_IP_ADDR, EMQ_TCP_PORT), as the app's MQService reads it.
 */
final class AppRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";
    private static final String ONLINE = "1";
    private static final String OFFLINE = "0";

    private AppRoutes() {
    }

    static void register(BackendServer server) {
        server.route("user/leader/login", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject account = find(store.getAsJsonArray("accounts"), "id", p.get("userId"));
                if (account == null || !account.get("companyId").getAsString().equals(p.get("groupId"))
                        || !account.get("password").getAsString().equalsIgnoreCase(String.valueOf(p.get("password")))) {
                    return result(FAILED, "用户名或密码错误");
                }
                String token = UUID.randomUUID().toString();
                store.getAsJsonObject("sessions").addProperty(token, p.get("userId"));
                JsonObject reply = result(OK, "");
                for (Map.Entry<String, JsonElement> setting : store.getAsJsonObject("loginSettings").entrySet()) {
                    reply.add(setting.getKey(), setting.getValue());
                }
                reply.addProperty("token", token);
                reply.addProperty("loginName", text(account, "name"));
                reply.addProperty("headImg", text(account, "headImg"));
                reply.addProperty("companyId", text(account, "companyId"));
                reply.addProperty("companyName", text(store.getAsJsonObject("company"), "name"));
                reply.addProperty("fsUserId", text(account, "callNo"));
                reply.addProperty("fsPassword", text(account, "fsPassword"));
                reply.addProperty("userAuthNo", text(account, "authNo"));
                reply.addProperty("userAuthName", text(account, "authName"));
                return reply;
            }
        });
        server.route("user/leader/logout", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                store.getAsJsonObject("sessions").remove(p.get("token"));
                return result(OK, "");
            }
        }));
        server.route("user/leader/getUserCntSummary", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject summary = new JsonObject();
                summary.addProperty("rootCompanyId", text(store.getAsJsonObject("company"), "id"));
                summary.addProperty("totalCnt", String.valueOf(store.getAsJsonArray("accounts").size()));
                int online = 0;
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    online += isOnline(store, e.getAsJsonObject()) ? 1 : 0;
                }
                summary.addProperty("onlineCnt", String.valueOf(online));
                JsonObject reply = result(OK, "");
                reply.add("summary", summary);
                return reply;
            }
        }));
        BackendServer.Route allUsers = session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                String groupId = isEmpty(p.get("companyId")) ? text(store.getAsJsonObject("company"), "id") : p.get("companyId");
                JsonObject group = group(store, groupId);
                if (group == null) {
                    return result(FAILED, "no group " + groupId);
                }
                JsonObject reply = result(OK, "");
                reply.add("group", group);
                return reply;
            }
        });
        server.route("user/leader/getAllUsers", allUsers);
        server.route("user/leader/searchUsers", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                String keywords = p.get("keywords") == null ? "" : p.get("keywords");
                JsonArray found = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    boolean inGroup = isEmpty(p.get("companyId")) || p.get("companyId").equals(text(account, "deptId"));
                    if (inGroup && (text(account, "name").contains(keywords) || text(account, "callNo").contains(keywords))) {
                        found.add(member(store, account));
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", found);
                return reply;
            }
        }));
        server.route("user/leader/getAllUserOnline", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray online = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if (isOnline(store, account)) {
                        JsonObject user = new JsonObject();
                        user.addProperty("userNum", text(account, "callNo"));
                        user.addProperty("userName", text(account, "name"));
                        user.addProperty("type", "1");
                        user.addProperty("status", ONLINE);
                        online.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", online);
                return reply;
            }
        }));
        server.route("user/app/getUserCallCollectList", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray list = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("collects")) {
                    JsonObject collect = e.getAsJsonObject();
                    JsonObject target = find(store.getAsJsonArray("accounts"), "id", text(collect, "callUserId"));
                    if (text(collect, "userId").equals(text(me, "id")) && target != null) {
                        JsonObject bean = new JsonObject();
                        bean.addProperty("callUserId", text(target, "id"));
                        bean.addProperty("callUserName", text(target, "name"));
                        bean.addProperty("headImg", text(target, "headImg"));
                        list.add(bean);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", list);
                return reply;
            }
        }));
        server.route("user/app/addCallCollect", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                if (find(store.getAsJsonArray("accounts"), "id", p.get("callUserId")) == null) {
                    return result(FAILED, "unknown user " + p.get("callUserId"));
                }
                if (collect(store, me, p.get("callUserId")) == null) {
                    JsonObject collect = new JsonObject();
                    collect.addProperty("userId", text(me, "id"));
                    collect.addProperty("callUserId", p.get("callUserId"));
                    store.getAsJsonArray("collects").add(collect);
                }
                return result(OK, "");
            }
        }));
        server.route("user/app/deleteCallCollect", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject collect = collect(store, me, p.get("callUserId"));
                if (collect == null) {
                    return result(FAILED, "not a favourite: " + p.get("callUserId"));
                }
                store.getAsJsonArray("collects").remove(collect);
                return result(OK, "");
            }
        }));
        server.route("home/app/menus", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject reply = result(OK, "");
                reply.add("obj", store.getAsJsonObject("homeMenus"));
                return reply;
            }
        }));
        server.route("home/app/menuSave", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray saved;
                try {
                    saved = JsonParser.parseString(String.valueOf(p.get("body"))).getAsJsonArray();
                } catch (RuntimeException e) {
                    return result(FAILED, "menus missing");
                }
                JsonObject menus = store.getAsJsonObject("homeMenus");
                for (JsonElement e : saved) {
                    if (homeMenu(menus, text(e.getAsJsonObject(), "menuNo")) == null) {
                        return result(FAILED, "no menu " + text(e.getAsJsonObject(), "menuNo"));
                    }
                }
                for (JsonElement e : saved) {
                    JsonObject menu = homeMenu(menus, text(e.getAsJsonObject(), "menuNo"));
                    menu.add("orderNum", e.getAsJsonObject().get("orderNum"));
                    menu.add("showType", e.getAsJsonObject().get("showType"));
                }
                // The app shows each group's menus in the order they come.
                for (Map.Entry<String, JsonElement> group : menus.entrySet()) {
                    List<JsonElement> sorted = new ArrayList<>();
                    for (JsonElement menu : group.getValue().getAsJsonArray()) {
                        sorted.add(menu);
                    }
                    Collections.sort(sorted, new Comparator<JsonElement>() {
                        @Override
                        public int compare(JsonElement a, JsonElement b) {
                            return Integer.compare(a.getAsJsonObject().get("orderNum").getAsInt(),
                                    b.getAsJsonObject().get("orderNum").getAsInt());
                        }
                    });
                    JsonArray ordered = new JsonArray();
                    for (JsonElement menu : sorted) {
                        ordered.add(menu);
                    }
                    group.setValue(ordered);
                }
                return result(OK, "");
            }
        }));
        server.route("sos/app/SOSRecord", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                if (isEmpty(p.get("sos_time"))) {
                    return result(FAILED, "sos_time missing");
                }
                JsonObject record = new JsonObject();
                record.add("userId", me.get("id"));
                for (String key : new String[]{"userName", "sos_time", "sos_lng", "sos_lat", "sos_address"}) {
                    record.addProperty(key, p.get(key));
                }
                store.getAsJsonArray("sosRecords").add(record);
                return result(OK, "");
            }
        }));
        // A user's message figures: the notices received and sent.
        server.route("msg/leader/statistic", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                int received = 0;
                int sent = 0;
                for (JsonElement e : store.getAsJsonArray("messages")) {
                    JsonObject message = e.getAsJsonObject();
                    received += message.getAsJsonArray("receivers").contains(me.get("id")) ? 1 : 0;
                    sent += text(message, "createUserId").equals(text(me, "id")) ? 1 : 0;
                }
                JsonObject figures = new JsonObject();
                figures.addProperty("receiveCount", received);
                figures.addProperty("sendCount", sent);
                JsonObject reply = result(OK, "");
                reply.add("obj", figures);
                return reply;
            }
        }));
        // The other online users of the company (BusiOnlineUserBean), for the video monitor.
        server.route("user/app/getOnLineUser", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray online = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if (isOnline(store, account) && !text(account, "id").equals(text(me, "id"))
                            && text(account, "companyId").equals(text(me, "companyId"))) {
                        JsonObject user = new JsonObject();
                        user.addProperty("id", text(account, "id"));
                        user.addProperty("name", text(account, "name"));
                        user.addProperty("callNO", text(account, "callNo"));
                        user.addProperty("value", ONLINE);
                        online.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("userList", online);
                return reply;
            }
        }));
        // Whether the users of a comma-separated id list are online: "1" or "0" each, in order.
        server.route("user/leader/checkOnline", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                StringBuilder states = new StringBuilder();
                for (String id : String.valueOf(p.get("users")).split(",")) {
                    JsonObject account = find(store.getAsJsonArray("accounts"), "id", id);
                    if (account == null) {
                        return result(FAILED, "unknown user " + id);
                    }
                    states.append(states.length() > 0 ? "," : "").append(isOnline(store, account) ? ONLINE : OFFLINE);
                }
                JsonObject reply = result(OK, "");
                reply.addProperty("obj", states.toString());
                return reply;
            }
        }));
        // IM: no token is sent; the sender must be an account and the topic one of its company.
        server.route("IM/NVR/sendMessage", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject sender = find(store.getAsJsonArray("accounts"), "id", p.get("senderId"));
                String[] topic = String.valueOf(p.get("topicId")).split("/");
                if (sender == null || topic.length != 3 || !topic[1].equals(text(sender, "companyId"))
                        || find(store.getAsJsonArray("accounts"), "id", topic[2]) == null
                        && find(store.getAsJsonArray("pttGroups"), "groupNum", topic[2]) == null) {
                    return result(FAILED, "unknown sender or topic");
                }
                long messageNo = 1;
                for (JsonElement e : store.getAsJsonArray("imMessages")) {
                    messageNo = Math.max(messageNo, e.getAsJsonObject().get("messageNo").getAsLong() + 1);
                }
                // The app sends no type: a file with no duration is a video, with duration 0 an image,
                // with another duration a voice message.
                String file = p.get("files");
                int type = file == null ? 1 : p.get("duration") == null ? 7 : "0".equals(p.get("duration")) ? 3 : 2;
                String fileUrl = file == null ? "" : "/IM/files/" + messageNo + "/" + file;
                JsonObject record = new JsonObject();
                record.addProperty("messageNo", messageNo);
                record.addProperty("type", type);
                record.addProperty("topicId", p.get("topicId"));
                record.addProperty("senderId", text(sender, "id"));
                record.addProperty("senderName", p.get("senderName"));
                record.addProperty("senderRole", p.get("roleNo"));
                record.addProperty("content", p.get("content"));
                record.addProperty("duration", p.get("duration") == null ? "0" : p.get("duration"));
                record.addProperty("fileUrl", fileUrl);
                record.addProperty("thumbnailUrl", fileUrl);
                record.addProperty("createTime", System.currentTimeMillis());
                JsonObject published = new JsonObject();
                for (String key : new String[]{"messageNo", "type", "senderId", "senderName", "content"}) {
                    published.add(key, record.get(key));
                }
                published.add("roleNo", record.get("senderRole"));
                String failure = publish(store, p.get("topicId"), published);
                if (failure != null) {
                    return result(FAILED, failure);
                }
                store.getAsJsonArray("imMessages").add(record);
                JsonObject reply = result(OK, "");
                reply.add("record", record);
                return reply;
            }
        });
        // A page of a chat, oldest first: the messageNum latest before the messageNo given (or the
        // latest); a group chat (no senderId) is its group's topic, a personal chat both directions.
        server.route("IM/NVR/queryMessageRecord", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                int count;
                try {
                    count = Integer.parseInt(p.get("messageNum"));
                } catch (NumberFormatException e) {
                    return result(FAILED, "messageNum missing");
                }
                if (isEmpty(p.get("groupId")) || isEmpty(p.get("receiverId"))) {
                    return result(FAILED, "groupId or receiverId missing");
                }
                String root = "msg/" + p.get("groupId") + "/";
                String talker = p.get("senderId");
                List<JsonElement> chat = new ArrayList<>();
                for (JsonElement e : store.getAsJsonArray("imMessages")) {
                    JsonObject m = e.getAsJsonObject();
                    String topic = text(m, "topicId");
                    boolean in = isEmpty(talker) ? topic.equals(root + p.get("receiverId"))
                            : topic.equals(root + p.get("receiverId")) && text(m, "senderId").equals(talker)
                            || topic.equals(root + talker) && text(m, "senderId").equals(p.get("receiverId"));
                    if (in && (isEmpty(p.get("messageNo")) || m.get("messageNo").getAsLong() < Long.parseLong(p.get("messageNo")))) {
                        chat.add(m);
                    }
                }
                JsonArray page = new JsonArray();
                for (JsonElement m : chat.subList(Math.max(0, chat.size() - count), chat.size())) {
                    page.add(m);
                }
                JsonObject reply = result(OK, "");
                reply.add("recordlist", page);
                return reply;
            }
        });
        server.route("IM/NVR/receiveMessage", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject record = find(store.getAsJsonArray("imMessages"), "messageNo", p.get("messageNo"));
                if (record == null) {
                    return result(FAILED, "no message " + p.get("messageNo"));
                }
                JsonObject reply = result(OK, "");
                reply.add("messageRecord", record);
                return reply;
            }
        });
        // The last message a user has read in a chat (type 1 group, 0 personal), by "receiver/talker".
        server.route("IM/NVR/updateReadMessageNo", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                if (find(store.getAsJsonArray("accounts"), "id", p.get("receiverId")) == null || isEmpty(p.get("talkerId"))) {
                    return result(FAILED, "unknown receiver or talker missing");
                }
                store.getAsJsonObject("imReads").addProperty(p.get("receiverId") + "/" + p.get("talkerId"), p.get("messageNo"));
                return result(OK, "");
            }
        });
        // A user's unread IM messages, one record each with its chat in senderId (the colleague, or
        // the number of one of the user's groups in groupNums): the others' messages after the
        // user's read position in that chat.
        server.route("IM/NVR/getUnreadMessageNum", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                String me = p.get("receiverId");
                if (find(store.getAsJsonArray("accounts"), "id", me) == null || isEmpty(p.get("groupId"))) {
                    return result(FAILED, "unknown receiver or groupId missing");
                }
                String root = "msg/" + p.get("groupId") + "/";
                List<String> groups = Arrays.asList(String.valueOf(p.get("groupNums")).split(","));
                JsonArray unread = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("imMessages")) {
                    JsonObject m = e.getAsJsonObject();
                    String topic = text(m, "topicId");
                    String receiver = topic.startsWith(root) ? topic.substring(root.length()) : "";
                    String talker = receiver.equals(me) ? text(m, "senderId") : groups.contains(receiver) ? receiver : null;
                    JsonElement read = store.getAsJsonObject("imReads").get(me + "/" + talker);
                    if (talker == null || text(m, "senderId").equals(me)
                            || read != null && m.get("messageNo").getAsLong() <= read.getAsLong()) {
                        continue;
                    }
                    JsonObject record = new JsonObject();
                    for (String key : new String[]{"messageNo", "type", "senderName", "content", "createTime"}) {
                        record.add(key, m.get(key));
                    }
                    record.addProperty("senderId", talker);
                    record.addProperty("receiverId", receiver);
                    unread.add(record);
                }
                JsonObject reply = result(OK, "");
                reply.add("recordlist", unread);
                return reply;
            }
        });
        // A user's subordinates: the accounts of the company with a lower rank (a higher authNo).
        server.route("video/app/findUserList", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray users = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if (text(account, "companyId").equals(text(me, "companyId"))
                            && Integer.parseInt(text(account, "authNo")) > Integer.parseInt(text(me, "authNo"))) {
                        JsonObject user = new JsonObject();
                        user.addProperty("id", text(account, "id"));
                        user.addProperty("name", text(account, "name"));
                        users.add(user);
                    }
                }
                JsonObject list = new JsonObject();
                list.add("callUserList", users);
                JsonObject reply = result(OK, "");
                reply.add("obj", list);
                return reply;
            }
        }));
        server.route("msg/leader/getListRecv", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                boolean sent = "send".equals(p.get("sendFlag"));
                JsonArray list = new JsonArray();
                for (JsonElement e : store.getAsJsonArray("messages")) {
                    JsonObject message = e.getAsJsonObject();
                    boolean mine = sent ? text(message, "createUserId").equals(text(me, "id"))
                            : message.getAsJsonArray("receivers").contains(me.get("id"));
                    if (mine) {
                        JsonObject record = message.deepCopy();
                        record.remove("receivers");
                        record.remove("detail");
                        // The receipts of all receivers for a sent message, the reader's own for a received one.
                        record.addProperty("confirmCount", BusinessRoutes.confirmed(store, text(message, "messageNo"),
                                sent ? null : text(me, "id")));
                        list.add(record);
                    }
                }
                // Tasks and reports are listed as messages of type 2; for them confirmCount is the task's status.
                for (JsonElement e : store.getAsJsonArray("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    boolean mine = sent ? text(task, "createUser").equals(text(me, "id"))
                            : task.has("receivers") && task.getAsJsonArray("receivers").contains(me.get("id"));
                    if (mine) {
                        JsonObject record = new JsonObject();
                        record.add("messageNo", task.get("no"));
                        record.addProperty("tasktype", Integer.parseInt(text(task, "tasktype")));
                        record.add("title", task.get("title"));
                        record.add("createUserId", task.get("createUser"));
                        record.add("createUserName", task.get("createName"));
                        record.add("createTime", task.get("createTime"));
                        record.addProperty("confirmCount", Integer.parseInt(text(task, "taskstatus")));
                        record.add("notifyCount", task.get("notifyCount"));
                        record.add("address", task.get("address"));
                        list.add(record);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("messageRecordList", list);
                return reply;
            }
        }));
        server.route("msg/leader/getDetail", session(new Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject message = find(store.getAsJsonArray("messages"), "messageNo", p.get("messageNo"));
                if (message == null) {
                    return result(FAILED, "no message " + p.get("messageNo"));
                }
                JsonObject detail = message.deepCopy();
                detail.remove("receivers");
                JsonObject reply = result(OK, "");
                reply.add("leaderMessageDetil", detail);
                return reply;
            }
        }));
        server.route("ptt/app/getPttGroupListByUserNum", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonArray groups = new JsonArray();
                String defGroupNum = "";
                for (JsonElement e : store.getAsJsonArray("pttGroups")) {
                    JsonObject group = e.getAsJsonObject();
                    if (group.getAsJsonArray("members").contains(new JsonPrimitive(String.valueOf(p.get("userNum"))))) {
                        JsonObject bean = group.deepCopy();
                        bean.remove("members");
                        groups.add(bean);
                        if ("1".equals(text(group, "defGroupFlag")) && defGroupNum.isEmpty()) {
                            defGroupNum = text(group, "groupNum");
                        }
                    }
                }
                JsonObject reply = result(OK, "");
                reply.addProperty("defGroupNum", defGroupNum);
                reply.addProperty("defSettingGroupFlag", defGroupNum.isEmpty() ? "0" : "1");
                reply.add("pttGroupList", groups);
                return reply;
            }
        });
        server.route("ptt/app/getMemberListByGroupNum", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject group = find(store.getAsJsonArray("pttGroups"), "groupNum", p.get("groupNum"));
                if (group == null) {
                    return result(FAILED, "no group " + p.get("groupNum"));
                }
                JsonArray members = new JsonArray();
                for (JsonElement userNum : group.getAsJsonArray("members")) {
                    JsonObject user = find(store.getAsJsonArray("users"), "userNum", userNum.getAsString());
                    if (user != null) {
                        members.add(user);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.add("memberList", members);
                return reply;
            }
        });
    }

    /** The answer of a path that needs a session; me is the account of the token. */
    interface Answer {
        Object answer(Map<String, String> p, JsonObject store, JsonObject me);
    }

    static BackendServer.Route session(final Answer answer) {
        return new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonElement userId = p.get("token") == null ? null : store.getAsJsonObject("sessions").get(p.get("token"));
                JsonObject me = userId == null ? null : find(store.getAsJsonArray("accounts"), "id", userId.getAsString());
                if (me == null) {
                    return result(FAILED, "invalid token");
                }
                return answer.answer(p, store, me);
            }
        };
    }

    /** A node of the contact tree: its direct sub-departments with their counts, and its users. */
    private static JsonObject group(JsonObject store, String groupId) {
        JsonObject node = groupId.equals(text(store.getAsJsonObject("company"), "id"))
                ? store.getAsJsonObject("company") : find(store.getAsJsonArray("departments"), "id", groupId);
        if (node == null) {
            return null;
        }
        JsonObject group = new JsonObject();
        group.addProperty("id", groupId);
        group.addProperty("name", text(node, "name"));
        group.addProperty("uperId", text(node, "uperId"));
        JsonArray subGroups = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("departments")) {
            JsonObject department = e.getAsJsonObject();
            if (groupId.equals(text(department, "uperId"))) {
                JsonObject sub = new JsonObject();
                sub.addProperty("id", text(department, "id"));
                sub.addProperty("name", text(department, "name"));
                sub.addProperty("uperId", groupId);
                int users = 0;
                int online = 0;
                for (JsonElement a : store.getAsJsonArray("accounts")) {
                    if (text(department, "id").equals(text(a.getAsJsonObject(), "deptId"))) {
                        users++;
                        online += isOnline(store, a.getAsJsonObject()) ? 1 : 0;
                    }
                }
                sub.addProperty("userCnt", String.valueOf(users));
                sub.addProperty("onlineCnt", String.valueOf(online));
                subGroups.add(sub);
            }
        }
        JsonArray children = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("accounts")) {
            if (groupId.equals(text(e.getAsJsonObject(), "deptId"))) {
                children.add(member(store, e.getAsJsonObject()));
            }
        }
        group.add("cGroup", subGroups);
        group.add("children", children);
        return group;
    }

    /** An account as the contact list shows it (BusiMemberBean). */
    private static JsonObject member(JsonObject store, JsonObject account) {
        JsonObject member = new JsonObject();
        for (String key : new String[]{"id", "name", "callNo", "headImg", "authNo", "authName", "roleNo",
                "address", "latitude", "longitude", "reportTime"}) {
            member.addProperty(key, text(account, key));
        }
        member.addProperty("companyName", text(store.getAsJsonObject("company"), "name"));
        member.addProperty("userStatusValue", isOnline(store, account) ? ONLINE : OFFLINE);
        return member;
    }

    static boolean isOnline(JsonObject store, JsonObject account) {
        for (Map.Entry<String, JsonElement> session : store.getAsJsonObject("sessions").entrySet()) {
            if (session.getValue().getAsString().equals(text(account, "id"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject collect(JsonObject store, JsonObject me, String callUserId) {
        for (JsonElement e : store.getAsJsonArray("collects")) {
            JsonObject collect = e.getAsJsonObject();
            if (text(collect, "userId").equals(text(me, "id")) && text(collect, "callUserId").equals(callUserId)) {
                return collect;
            }
        }
        return null;
    }


    /** The home menu numbered no, in any group. */
    private static JsonObject homeMenu(JsonObject menus, String no) {
        for (Map.Entry<String, JsonElement> group : menus.entrySet()) {
            JsonObject menu = find(group.getValue().getAsJsonArray(), "no", no);
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    /** Publishes payload on topic at the login settings' MQTT broker; the failure, or null. */
    private static String publish(JsonObject store, String topic, JsonObject payload) {
        JsonObject settings = store.getAsJsonObject("loginSettings");
        try {
            MqttClient client = new MqttClient("tcp://" + text(settings, "EMQ_IP_ADDR") + ":" + text(settings, "EMQ_TCP_PORT"),
                    MqttClient.generateClientId(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(5);
            client.connect(options);
            try {
                client.publish(topic, payload.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            } finally {
                client.disconnect();
                client.close();
            }
            return null;
        } catch (MqttException e) {
            return "IM broker: " + e;
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
