/*
 * Stand-in for the DDQ platform's HTTP API, for local runs and tests only; it is not the platform.
 * It serves the three calls that DdqClient makes, with tokens that expire:
 *   POST /v2/accesskey_auth          {"id","secret"}                          -> {"access_token"}
 *   GET  /v2/corp                    header Access-Token                      -> {"id": corp id}
 *   POST /v2/services/ddq/subscribe  header Access-Token, {"subscribe":{...}} -> {"status": 200}
 * An unknown or expired token gets 403 {"code": 4031003}; bad credentials get 401 {"code": 4011001}.
 * It serves HTTPS with the JVM's default SSL context, so its certificate comes from the key store
 * that -Djavax.net.ssl.keyStore names (stubs/services.sh makes one for localhost and 127.0.0.1).
 * Run: java -Djavax.net.ssl.keyStore=<store> -Djavax.net.ssl.keyStorePassword=<password>
 *      -cp <classpath with fastjson> stubs/DdqPlatformStub.java port appId secret corpId tokenSeconds
 */
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

public class DdqPlatformStub {

    /** token -> the time it expires, in milliseconds **/
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String appId = args[1];
        String secret = args[2];
        String corpId = args[3];
        long lifetime = Long.parseLong(args[4]) * 1000L;

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/v2/accesskey_auth", exchange -> {
            JSONObject body = JSONObject.parseObject(read(exchange));
            if (body != null && appId.equals(body.getString("id")) && secret.equals(body.getString("secret"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, System.currentTimeMillis() + lifetime);
                reply(exchange, 200, "access_token", token);
            } else {
                reply(exchange, 401, "code", 4011001);
            }
        });
        server.createContext("/v2/corp", exchange -> {
            if (liveToken(exchange)) {
                reply(exchange, 200, "id", corpId);
            }
        });
        server.createContext("/v2/services/ddq/subscribe", exchange -> {
            String body = read(exchange);
            if (liveToken(exchange)) {
                JSONObject subscribe = JSONObject.parseObject(body).getJSONObject("subscribe");
                System.out.println("subscribed iot " + subscribe.getJSONArray("iot")
                        + " service " + subscribe.getJSONArray("service"));
                reply(exchange, 200, "status", 200);
            }
        });
        server.start();
        System.out.println("DDQ platform stand-in on 127.0.0.1:" + port + " for app " + appId + ", corp " + corpId);
    }

    /** Answers 403 with code 4031003 and returns false when the Access-Token is unknown or expired. **/
    private static boolean liveToken(HttpExchange exchange) throws IOException {
        Long expires = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Access-Token")));
        if (expires != null && expires > System.currentTimeMillis()) {
            return true;
        }
        reply(exchange, 403, "code", 4031003);
        return false;
    }

    private static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String key, Object value) throws IOException {
        JSONObject json = new JSONObject();
        json.put(key, value);
        byte[] bytes = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
