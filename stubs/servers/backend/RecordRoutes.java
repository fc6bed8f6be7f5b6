package servers.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static servers.backend.AppRoutes.session;
import static servers.backend.BackendServer.result;
import static servers.backend.DispatchRoutes.find;
import static servers.backend.DispatchRoutes.isEmpty;

/**
 * Part of the app backend stand-in: the record paths of the business server (the company's face
 * and vehicle blacklists, a face added from the terminal, the plates its camera read, a user's
 * railway lock plans and the gate records of its lock, the recording scenes), answered from the
 * store's "faces", "faceTypes", "vehicles", "vehicleDetections", "railPlans", "gateRecords" and
 * "scenes", seeded from record-seed.json beside this file. An uploaded picture is kept by its file
 * name only. Every path needs a token of "sessions".
 */
final class RecordRoutes {
    private static final String OK = "000";
    private static final String FAILED = "001";
    /** The plan number of a gate opened without a plan (the lock screen's unscheduled mode). */
    private static final String NO_PLAN = "-1000";

    private RecordRoutes() {
    }

    static void register(BackendServer server) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(
                RecordRoutes.class.getResourceAsStream("record-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            server.store().add(e.getKey(), e.getValue());
        }
        server.route("imagelib/app/findFaceByCondition", companyPage("faces"));
        server.route("imagelib/app/findVehicleByCondition", companyPage("vehicles"));
        server.route("imagelib/app/faceAdd", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonElement typeName = store.getAsJsonObject("faceTypes").get(String.valueOf(p.get("blacklistType")));
                if (isEmpty(p.get("imgfile")) || typeName == null) {
                    return result(FAILED, "picture or blacklist type missing");
                }
                JsonObject face = new JsonObject();
                face.addProperty("id", "F" + (901 + store.getAsJsonArray("faces").size()));
                face.add("companyId", me.get("companyId"));
                face.addProperty("name", p.get("name") == null ? "" : p.get("name"));
                for (String key : new String[]{"sex", "certtype", "certtypename", "certnum"}) {
                    face.addProperty(key, "");
                }
                face.addProperty("blacklisttype", p.get("blacklistType"));
                face.add("blacklisttypename", typeName);
                face.addProperty("imgurl", "/imagelib/face/" + face.get("id").getAsString() + ".jpg");
                store.getAsJsonArray("faces").add(face);
                JsonObject reply = result(OK, "");
                reply.add("obj", face);
                return reply;
            }
        }));
        server.route("imagelib/app/vehicleDetectInfo", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                if (isEmpty(p.get("certNum")) || isEmpty(p.get("imgfile"))) {
                    return result(FAILED, "plate or picture missing");
                }
                JsonObject detection = new JsonObject();
                detection.add("userId", me.get("id"));
                for (String key : new String[]{"certNum", "certType", "longitude", "latitude", "address", "imgfile"}) {
                    detection.addProperty(key, p.get(key));
                }
                store.getAsJsonArray("vehicleDetections").add(detection);
                return result(OK, "");
            }
        }));
        server.route("rail/app/getRailWorkData", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonArray plans = new JsonArray();
                for (JsonObject plan : plansOf(store, me)) {
                    JsonObject task = plan.deepCopy();
                    task.remove("userId");
                    task.remove("completed");
                    plans.add(task);
                }
                JsonObject reply = result(OK, "");
                reply.add("obj", plans);
                return reply;
            }
        }));
        server.route("rail/app/saveGateRecord", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                String planNo = p.get("planNo");
                boolean known = NO_PLAN.equals(planNo);
                for (JsonObject plan : plansOf(store, me)) {
                    known |= plan.get("planNo").getAsString().equals(planNo);
                }
                if (!known || isEmpty(p.get("time")) || isEmpty(p.get("mac"))) {
                    return result(FAILED, "unknown plan " + planNo + " or time or lock missing");
                }
                JsonObject record = new JsonObject();
                record.add("userId", me.get("id"));
                for (String key : new String[]{"planNo", "time", "lockElectric", "mac"}) {
                    record.addProperty(key, p.get(key));
                }
                store.getAsJsonArray("gateRecords").add(record);
                return result(OK, "");
            }
        }));
        // The terminal names the plans it holds; the completed ones (and those no longer planned)
        // are dropped from the store and named in the reply, so that it drops them too.
        server.route("rail/app/deleteCompletedPlan", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                if (isEmpty(p.get("planNo"))) {
                    return result(FAILED, "planNo missing");
                }
                List<String> done = new ArrayList<>();
                for (String planNo : p.get("planNo").split(",")) {
                    JsonObject plan = find(store.getAsJsonArray("railPlans"), "planNo", planNo);
                    if (plan == null || !plan.get("userId").equals(me.get("id"))) {
                        done.add(planNo);
                    } else if (plan.get("completed").getAsBoolean()) {
                        store.getAsJsonArray("railPlans").remove(plan);
                        done.add(planNo);
                    }
                }
                JsonObject reply = result(OK, "");
                reply.addProperty("obj", String.join(",", done));
                return reply;
            }
        }));
        server.route("common/leader/getSceneList", session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                JsonObject reply = result(OK, "");
                reply.add("obj", store.getAsJsonArray("scenes"));
                return reply;
            }
        }));
    }

    /** The rows of a store list of the user's company, one page of them (start, length) under obj.data. */
    private static BackendServer.Route companyPage(final String storeKey) {
        return session(new AppRoutes.Answer() {
            @Override
            public Object answer(Map<String, String> p, JsonObject store, JsonObject me) {
                if (!String.valueOf(p.get("start")).matches("\\d+") || !String.valueOf(p.get("length")).matches("\\d+")) {
                    return result(FAILED, "start or length missing");
                }
                List<JsonElement> rows = new ArrayList<>();
                for (JsonElement e : store.getAsJsonArray(storeKey)) {
                    if (e.getAsJsonObject().get("companyId").equals(me.get("companyId"))) {
                        rows.add(e);
                    }
                }
                int start = Math.min(rows.size(), Integer.parseInt(p.get("start")));
                JsonArray data = new JsonArray();
                for (JsonElement row : rows.subList(start, Math.min(rows.size(), start + Integer.parseInt(p.get("length"))))) {
                    data.add(row);
                }
                JsonObject page = new JsonObject();
                page.add("data", data);
                page.addProperty("recordsTotal", rows.size());
                JsonObject reply = result(OK, "");
                reply.add("obj", page);
                return reply;
            }
        });
    }

    private static List<JsonObject> plansOf(JsonObject store, JsonObject me) {
        List<JsonObject> plans = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("railPlans")) {
            if (e.getAsJsonObject().get("userId").equals(me.get("id"))) {
                plans.add(e.getAsJsonObject());
            }
        }
        return plans;
    }
}
