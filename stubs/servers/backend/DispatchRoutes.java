package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static servers.backend.BackendServer.result;

/**
 * Part of the app backend stand-in: the paths of the dispatch server that the app calls through
 * hisense.phone.net.RequestManager (SIP messages to devices, temporary PTT groups, audio
 * conferences, user info), answered from the store's "sessions", "users", "pttGroups",
 * "conferences" and "sipMessages". Conference member status "21" is speaking, "22" muted. With a
 * FreeSWITCH stand-in attached to the server, the members of a conference join it there as they are
 * added (dialled in) and leave it as they are deleted or the conference is destroyed.
 */
final class DispatchRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";

    private DispatchRoutes() {
    }

    static void register(final BackendServer server) {
        server.route("sip/app/sendSipMessage", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                if (!loggedIn(store, p)) {
                    return result(FAILED, "invalid token");
                }
                if (user(store, p.get("callerTo")) == null) {
                    return result(FAILED, "unknown user " + p.get("callerTo"));
                }
                JsonObject message = new JsonObject();
                message.addProperty("callerFrom", p.get("callerFrom"));
                message.addProperty("callerTo", p.get("callerTo"));
                message.addProperty("content", p.get("content"));
                store.getAsJsonArray("sipMessages").add(message);
                return result(OK, "");
            }
        });
        server.route("ptt/app/createTmpPttGroup", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                if (isEmpty(p.get("groupName"))) {
                    return result(FAILED, "groupName missing");
                }
                JsonArray groups = store.getAsJsonArray("pttGroups");
                JsonObject group = new JsonObject();
                group.addProperty("groupNum", isEmpty(p.get("groupNum")) ? "9" + (8000 + groups.size()) : p.get("groupNum"));
                for (String key : new String[]{"groupName", "groupLevel", "idleTimeout", "speakTimeout",
                        "refreshInterval", "audioRecord"}) {
                    group.addProperty(key, p.get(key));
                }
                group.addProperty("defGroupFlag", "0");
                group.addProperty("monitorFlag", "0");
                group.add("members", new JsonArray());
                groups.add(group);
                return result(OK, "");
            }
        });
        // The app sends no token here (ConferanceCreatActivity, VoipConferenceFragment).
        server.route("conf/app/startAudioConference", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                if (isEmpty(p.get("confNum")) || conference(store, p.get("confNum")) != null) {
                    return result(FAILED, "conference number missing or in use");
                }
                JsonObject conference = new JsonObject();
                conference.addProperty("confNum", p.get("confNum"));
                conference.addProperty("audioRecord", p.get("audioRecord"));
                conference.add("members", new JsonArray());
                JsonObject reply = addMembers(server, store, conference, p.get("memberList"));
                if (OK.equals(reply.get("result").getAsString())) {
                    store.getAsJsonArray("conferences").add(conference);
                }
                return reply;
            }
        });
        server.route("conf/app/addMember", onConference(new ConferenceAction() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject conference) {
                return addMembers(server, store, conference, p.get("memberList"));
            }
        }));
        server.route("conf/app/deleteMember", onConference(new ConferenceAction() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject conference) {
                for (String userNum : String.valueOf(p.get("memberList")).split(",")) {
                    JsonObject member = member(conference, userNum);
                    if (member != null) {
                        conference.getAsJsonArray("members").remove(member);
                        if (server.freeswitch() != null) {
                            server.freeswitch().leave(p.get("confNum"), userNum);
                        }
                    }
                }
                return result(OK, "");
            }
        }));
        server.route("conf/app/setMemberSpeak", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject conference = conference(store, p.get("confNum"));
                JsonObject member = conference == null ? null : member(conference, p.get("memberNum"));
                if (member == null) {
                    return result(FAILED, "no member " + p.get("memberNum") + " in " + p.get("confNum"));
                }
                // optype 0 takes the floor away (mute), 1 gives it back
                member.addProperty("status", "0".equals(p.get("optype")) ? "22" : "21");
                return result(OK, "");
            }
        });
        server.route("conf/app/destroyConf", onConference(new ConferenceAction() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject conference) {
                store.getAsJsonArray("conferences").remove(conference);
                if (server.freeswitch() != null) {
                    server.freeswitch().end(p.get("confNum"));
                }
                return result(OK, "");
            }
        }));
        server.route("ptt/app/getConferenceMemList", onConference(new ConferenceAction() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject conference) {
                JsonArray confList = new JsonArray();
                for (JsonElement member : conference.getAsJsonArray("members")) {
                    confList.add(member.getAsJsonObject().get("userNum"));
                }
                JsonObject reply = result(OK, "");
                reply.add("confList", confList);
                return reply;
            }
        }));
        server.route("user/app/getUserInfo", new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject user = user(store, p.get("userNum"));
                if (user == null) {
                    return result(FAILED, "unknown user " + p.get("userNum"));
                }
                JsonObject reply = result(OK, "");
                reply.add("userInfo", user);
                return reply;
            }
        });
    }

    /** What a path does to the conference its confNum names. */
    private interface ConferenceAction {
        Object answer(Map<String, String> p, JsonObject store, JsonObject conference);
    }

    /** A route that fails unless confNum names a running conference. */
    private static BackendServer.Route onConference(final ConferenceAction action) {
        return new BackendServer.Route() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store) {
                JsonObject conference = conference(store, p.get("confNum"));
                if (conference == null) {
                    return result(FAILED, "no conference " + p.get("confNum"));
                }
                return action.answer(p, store, conference);
            }
        };
    }

    /**
     * Adds the users of a comma-separated list who aren't in yet, speaking, and dials them into the
     * FreeSWITCH stand-in's conference; fails on an unknown user.
     */
    private static JsonObject addMembers(BackendServer server, JsonObject store, JsonObject conference, String memberList) {
        if (isEmpty(memberList)) {
            return result(FAILED, "memberList missing");
        }
        String[] userNums = memberList.split(",");
        for (String userNum : userNums) {
            if (user(store, userNum) == null) {
                return result(FAILED, "unknown user " + userNum);
            }
        }
        for (String userNum : userNums) {
            if (member(conference, userNum) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("userNum", userNum);
                member.addProperty("status", "21");
                conference.getAsJsonArray("members").add(member);
                if (server.freeswitch() != null) {
                    server.freeswitch().join(conference.get("confNum").getAsString(), userNum,
                            user(store, userNum).get("userName").getAsString());
                }
            }
        }
        return result(OK, "");
    }

    /** The token is one the login handed out. */
    static boolean loggedIn(JsonObject store, Map<String, String> p) {
        return p.get("token") != null && store.getAsJsonObject("sessions").has(p.get("token"));
    }

    private static JsonObject user(JsonObject store, String userNum) {
        return find(store.getAsJsonArray("users"), "userNum", userNum);
    }

    private static JsonObject conference(JsonObject store, String confNum) {
        return find(store.getAsJsonArray("conferences"), "confNum", confNum);
    }

    private static JsonObject member(JsonObject conference, String userNum) {
        return find(conference.getAsJsonArray("members"), "userNum", userNum);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement field = e.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
