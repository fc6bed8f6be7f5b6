// Stand-in for the railway GPS SDK's server (com.dorlavel.sxshgps_haixin_sdk), a server that
// commands devices and can't be had here: a plain in-memory HTTP server on the JDK's httpserver that
// answers the SDK's few calls (device check with verification code, position upload, line data
// version and download). Line data comes from lines.json beside this file, sent in the SDK's
// line-data format (see util/DaoUtils.getallInfo). Tests start it on 127.0.0.1 and a free port.
package servers.sxshgps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SxshgpsServer {
    /** Line names and directions are encrypted with the md5 hex of the department name. */
    private static final String DEPT = "青藏";

    private final HttpServer server;
    private final JSONObject seed;
    /** IMEICode -> SIMCode of registered devices. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    /** mobile -> verification code handed out and not yet used. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();

    public SxshgpsServer(int port) throws IOException {
        try (InputStream in = SxshgpsServer.class.getResourceAsStream("lines.json")) {
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Position uploads received: the "phone" header and the JSON body. */
    public List<Map<String, String>> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            switch (path) {
                case "/api/appservice/baseinfo/checkphoneprivileges":
                    reply(exchange, checkPhone(parseForm(new String(body, StandardCharsets.UTF_8))));
                    break;
                case "/api/appservice/baseinfo/getverificationcode":
                    String mobile = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getString("mobile");
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(mobile, code);
                    JSONObject data = new JSONObject();
                    data.put("verificationcode", code);
                    reply(exchange, result(1, "", data));
                    break;
                case "/api/appservice/appservice/uploadlocationinfo":
                    Map<String, String> upload = new HashMap<>();
                    upload.put("phone", exchange.getRequestHeaders().getFirst("phone"));
                    upload.put("body", new String(body, StandardCharsets.UTF_8));
                    uploads.add(upload);
                    reply(exchange, result(1, "", new JSONObject()));
                    break;
                case "/api/sys/baseinfo/getgisversion":
                    reply(exchange, result(1, "", seed.getString("gisVersion")));
                    break;
                case "/api/sys/baseinfo/downloadgisfile":
                    send(exchange, 200, lineData().getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Known device, or a device that sends the code handed out for its mobile: the device's info. */
    private String checkPhone(Map<String, String> form) {
        String imei = form.get("IMEICode");
        String sim = form.get("SIMCode");
        String mobile = form.get("MOBILE");
        String code = form.get("VERIFICATIONCode");
        if (imei == null || sim == null) {
            return result(0, "缺少机串卡串", failure("缺少机串卡串"));
        }
        if (!sim.equals(devices.get(imei))) {
            if (code == null || code.isEmpty() || !code.equals(codes.remove(mobile))) {
                return result(0, "设备未注册", failure("设备未注册"));
            }
            devices.put(imei, sim);
            phones.put(imei, mobile);
        }
        JSONObject info = new JSONObject();
        info.put("phone", phones.get(imei));
        info.put("ipAddress", baseUrl());
        info.put("isForbidden", "0");
        info.put("isLocation", "Y");
        return result(1, "", info);
    }

    /** {"points":[...],"speciallines":[...]}: each track cut into points step_m apart. */
    private String lineData() throws Exception {
        JSONArray points = new JSONArray();
        for (Object o : seed.getJSONArray("lines")) {
            JSONObject line = (JSONObject) o;
            String name = line.getString("line_name");
            String dir = line.getString("dir");
            JSONArray track = line.getJSONArray("track");
            for (int i = 0; i + 1 < track.size(); i++) {
                JSONArray from = track.getJSONArray(i);
                JSONArray to = track.getJSONArray(i + 1);
                double km = to.getDoubleValue(2) - from.getDoubleValue(2);
                int steps = (int) Math.ceil(Math.abs(km) * 1000 / line.getDoubleValue("step_m"));
                for (int s = 0; s <= steps; s++) {
                    if (s == 0 && i > 0) {
                        continue;
                    }
                    double f = (double) s / steps;
                    double lat = from.getDoubleValue(0) + f * (to.getDoubleValue(0) - from.getDoubleValue(0));
                    double lng = from.getDoubleValue(1) + f * (to.getDoubleValue(1) - from.getDoubleValue(1));
                    long meters = Math.round((from.getDoubleValue(2) + f * km) * 1000);
                    points.add(point(name, dir, meters, lat, lng));
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("points", points);
        data.put("speciallines", seed.getJSONArray("speciallines"));
        return data.toJSONString();
    }

    /** One POINTS row in the SDK's format: encrypted name and direction, shifted coordinates, keyed mileage. */
    public static JSONObject point(String name, String dir, long meters, double lat, double lng) throws Exception {
        String tem = md5(name + dir);
        long key = Long.parseLong(tem.substring(0, 2) + tem.substring(8, 10) + tem.substring(16, 18) + tem.substring(24, 26), 16);
        JSONObject point = new JSONObject();
        point.put("line_name", encrypt(name));
        point.put("dir", encrypt(dir));
        point.put("mileage", String.valueOf(key ^ meters));
        point.put("lat", lat * 1.5 - 40);
        point.put("lng", lng * 2 - 100);
        return point;
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(DEPT).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject failure(String msg) {
        JSONObject data = new JSONObject();
        data.put("msg", msg);
        return data;
    }

    private static String result(int statu, String msg, Object data) {
        JSONObject result = new JSONObject();
        result.put("Statu", statu);
        result.put("Msg", msg);
        result.put("Data", data);
        return result.toJSONString();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** For runs: java servers.sxshgps.SxshgpsServer [port]; prints the address for -Dsxshgps.server.url. */
    public static void main(String[] args) throws IOException {
        SxshgpsServer server = new SxshgpsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println(server.baseUrl());
    }
}
