/*
 * Tests of the DdqClient singleton against a MockWebServer over HTTPS. init posts the app id and
 * secret to the auth endpoint and keeps the returned access token, and later calls send that token
 * in the Access-Token header. The tests also check how 403 replies are handled, including through
 * TokenInterceptor directly. The server answers in the order replies are queued, so each test
 * queues the auth reply through init first, then one reply per request it expects.
 */
package cn.aldevia.ddq.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.aldevia.ddq.sdk.interceptor.TokenInterceptor;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class DdqClientTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setBody(body);
    }

    /** init fetches a token with the app's id and secret, over HTTPS. **/
    private DdqClient init(String token) throws Exception {
        // the test JVM's key and trust stores hold the certificate that stubs/services.sh made
        server.useHttps(SSLContext.getDefault().getSocketFactory(), false);
        // The auth reply is queued first because init's request is the first one the server
        // answers; it is taken and checked below.
        server.enqueue(json(200, "{\"access_token\":\"" + token + "\"}"));
        DdqClient client = DdqClient.getInstance();
        client.init("app", "secret", server.getHostName() + ":" + server.getPort());
        RecordedRequest auth = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /v2/accesskey_auth HTTP/1.1", auth.getRequestLine());
        JSONObject body = JSONObject.parseObject(auth.getBody().readUtf8());
        assertEquals("app", body.getString("id"));
        assertEquals("secret", body.getString("secret"));
        return client;
    }

    @Test
    public void anExpiredTokenIsFetchedAgainAndTheCallRetriedWithIt() throws Exception {
        DdqClient client = init("t1");
        // A 403 with code 4031003 is followed by a new auth request and a retry of the same call,
        // so three replies are queued for those three requests.
        server.enqueue(json(403, "{\"code\":4031003}"));
        server.enqueue(json(200, "{\"access_token\":\"t2\"}"));
        server.enqueue(json(200, "{\"id\":\"corp01\"}"));
        assertEquals("corp01", client.getCorpId());
        // Requests come out in order: the first corp call carrying t1, the auth call, then the
        // retry carrying t2.
        assertEquals("t1", server.takeRequest().getHeader("Access-Token"));
        assertEquals("/v2/accesskey_auth", server.takeRequest().getPath());
        RecordedRequest retry = server.takeRequest();
        assertEquals("/v2/corp", retry.getPath());
        assertEquals("t2", retry.getHeader("Access-Token"));
    }

    @Test
    public void anotherForbiddenCodeIsNotRetriedAndItsBodyStaysReadable() throws Exception {
        DdqClient client = init("t1");
        // Any other 403 code gives a null corp id after only two requests, auth and the one call,
        // with no retry.
        server.enqueue(json(403, "{\"code\":4031999}"));
        assertNull(client.getCorpId());
        assertEquals(2, server.getRequestCount());

        server.enqueue(json(403, "{\"code\":4031999}"));
        // Calling through the interceptor directly, the 403 body is still expected to be readable
        // by the caller afterwards.
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor(client)).build();
        try (Response response = http.newCall(new Request.Builder().url(server.url("/v2/corp")).build()).execute()) {
            assertEquals("{\"code\":4031999}", response.body().string());
        }
    }

    @Test
    public void subscribeSendsTheChosenKindsAndServices() throws Exception {
        DdqClient client = init("t1");
        // subscribe returns true only when the reply body's status is 200; an HTTP 200 carrying
        // status 500 gives false.
        server.enqueue(json(200, "{\"status\":200}"));
        server.enqueue(json(200, "{\"status\":500}"));
        assertTrue(client.subscribe(true, false, true, false, Arrays.asList("weather")));
        assertFalse(client.subscribe(false, true, false, true, Collections.<String>emptyList()));

        RecordedRequest first = server.takeRequest();
        assertEquals("t1", first.getHeader("Access-Token"));
        JSONObject subscribe = JSONObject.parseObject(first.getBody().readUtf8()).getJSONObject("subscribe");
        // The four booleans select device_activate, device_state, device_datapoint and alert in
        // that order, and the list becomes the service array.
        assertEquals(Arrays.asList("device_activate", "device_datapoint"), subscribe.getJSONArray("iot"));
        assertEquals(Arrays.asList("weather"), subscribe.getJSONArray("service"));
        subscribe = JSONObject.parseObject(server.takeRequest().getBody().readUtf8()).getJSONObject("subscribe");
        assertEquals(Arrays.asList("device_state", "alert"), subscribe.getJSONArray("iot"));
    }
}
