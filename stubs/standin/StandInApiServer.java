/*
 * Stand-in for the app's backend API, which this project does not have: a small HTTP server on
 * the JDK's HttpServer, on localhost, that answers the calls of network.APIService for real.
 * Organisations come from organisations.properties beside this file; registrations, the
 * administrator's decisions and the positions received are kept in memory. An administrator
 * decides a request with POST /adminDecision (EMP_TEMP_REQ_ID, DECISION=approve|decline).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class StandInApiServer {

    private final Properties organisations = new Properties();
    private final Map<Long, Map<String, String>> requests = new ConcurrentHashMap<>();
    private final Map<String, List<double[]>> positions = new ConcurrentHashMap<>();
    private final AtomicLong nextRequestId = new AtomicLong(1);
    private final HttpServer server;

    /** Starts listening on localhost at the given port, 0 for a free one. */
    public StandInApiServer(int port) throws IOException {
        try (InputStream in = StandInApiServer.class.getResourceAsStream("organisations.properties")) {
            organisations.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        route("/empOrgValidate", this::orgValidate);
        route("/employeeRegistration", this::registration);
        route("/empCheckStatus", this::checkStatus);
        route("/empLocation", this::location);
        route("/adminDecision", p -> decide(Long.parseLong(p.get("EMP_TEMP_REQ_ID")), p.get("DECISION")));
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What is kept of a registration request: its fields, EMP_STATUS, and later FCM_TOKEN and EMP_DEVICE_ID. */
    public Map<String, String> request(long requestId) {
        return requests.get(requestId);
    }

    /** The positions received for a device id, each as {latitude, longitude}. */
    public List<double[]> positionsOf(String deviceId) {
        return positions.getOrDefault(deviceId, List.of());
    }

    /** The administrator's decision: "approve" assigns a device id, "decline" refuses. */
    public JsonObject decide(long requestId, String decision) {
        Map<String, String> request = requests.get(requestId);
        if (request == null) {
            return answer(404, null);
        }
        if ("approve".equals(decision)) {
            request.put("EMP_STATUS", "1");
            request.put("EMP_DEVICE_ID", "DEVICE-" + requestId);
        } else if ("decline".equals(decision)) {
            request.put("EMP_STATUS", "0");
        } else {
            return answer(400, null);
        }
        return answer(200, null);
    }

    private JsonObject orgValidate(Map<String, String> params) {
        if (missing(params, "ORG_CODE")) {
            return answer(400, null);
        }
        String name = organisations.getProperty(params.get("ORG_CODE"));
        if (name == null) {
            return answer(404, null);
        }
        JsonObject org = new JsonObject();
        org.addProperty("ORG_CODE", params.get("ORG_CODE"));
        org.addProperty("ORG_NAME", name);
        return answer(200, org);
    }

    private JsonObject registration(Map<String, String> params) {
        if (missing(params, "ORG_CODE", "EMP_CODE", "EMP_NAME", "EMP_MOB_NO", "EMP_DEPT")) {
            return answer(400, null);
        }
        if (!organisations.containsKey(params.get("ORG_CODE"))) {
            return answer(404, null);
        }
        long requestId = nextRequestId.getAndIncrement();
        Map<String, String> request = new ConcurrentHashMap<>(params);
        request.put("EMP_STATUS", "2");
        requests.put(requestId, request);
        JsonObject result = new JsonObject();
        result.addProperty("EMP_TEMP_REQ_ID", requestId);
        result.addProperty("EMP_STATUS", 2);
        return answer(200, result);
    }

    private JsonObject checkStatus(Map<String, String> params) {
        if (missing(params, "EMP_MOB_NO", "EMP_TEMP_REQ_ID")) {
            return answer(400, null);
        }
        Map<String, String> request = requests.get(Long.parseLong(params.get("EMP_TEMP_REQ_ID")));
        if (request == null || !request.get("EMP_MOB_NO").equals(params.get("EMP_MOB_NO"))) {
            return answer(404, null);
        }
        request.put("FCM_TOKEN", params.getOrDefault("FCM_TOKEN", ""));
        JsonObject result = new JsonObject();
        result.addProperty("EMP_STATUS", Integer.parseInt(request.get("EMP_STATUS")));
        if (request.containsKey("EMP_DEVICE_ID")) {
            result.addProperty("EMP_DEVICE_ID", request.get("EMP_DEVICE_ID"));
            result.addProperty("MOB_SETTING_URL", baseUrl() + "mobSetting?EMP_DEVICE_ID=" + request.get("EMP_DEVICE_ID"));
        }
        return answer(200, result);
    }

    private JsonObject location(Map<String, String> params) {
        if (missing(params, "EMP_DEVICE_ID", "LATITUDE", "LONGITUDE")) {
            return answer(400, null);
        }
        positions.computeIfAbsent(params.get("EMP_DEVICE_ID"), id -> new CopyOnWriteArrayList<>()).add(new double[]{
                Double.parseDouble(params.get("LATITUDE")), Double.parseDouble(params.get("LONGITUDE"))});
        return answer(200, null);
    }

    private static boolean missing(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject answer(int statusCode, JsonObject resultData) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", statusCode);
        body.add("resultData", resultData == null ? new JsonObject() : resultData);
        return body;
    }

    /** Serves a call: its parameters come from the query, a form body or a JSON body. */
    private void route(String path, Function<Map<String, String>, JsonObject> call) {
        server.createContext(path, exchange -> {
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject answer;
            try {
                readForm(exchange.getRequestURI().getRawQuery(), params);
                if (body.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(body, JsonObject.class).entrySet()) {
                        if (!entry.getValue().isJsonNull()) {
                            params.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } else {
                    readForm(body, params);
                }
                answer = call.apply(params);
            } catch (RuntimeException e) {
                answer = answer(400, null);
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
    }
}
