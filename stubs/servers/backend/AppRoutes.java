package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.UUID;

import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;
import static servers.backend.DispatchRoutes.isEmpty;

/**
 * Part of the app backend stand-in: the paths of the business server that the app calls through
 * com.bradalor.hailianphone.net.NetManager and HttpUtils for its main jobs (login and logout, the
 * contact tree, search and favourites, the home menus, the message lists, the talk groups of a
 * user and their members, a user's subordinates), answered from the store's "company", "departments", "accounts",
 * "loginSettings", "collects", "homeMenus", "messages" (with the "tasks" and read receipts of
 * BusinessRoutes), "pttGroups" and "users". A login opens a
 * session in "sessions" (token to user id); a user with a session is online (status "1").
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

    private static boolean isOnline(JsonObject store, JsonObject account) {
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


    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
