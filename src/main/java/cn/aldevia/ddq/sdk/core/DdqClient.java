package cn.aldevia.ddq.sdk.core;

import cn.aldevia.ddq.sdk.interceptor.TokenInterceptor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ddq客户端
 * <p>
 * 负责认证及订阅
 *
 */
public class DdqClient {

    private static final Logger logger = LoggerFactory.getLogger(DdqClient.class);

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, so all callers share one token and one HTTP client.
     */
    private static final DdqClient instance = new DdqClient();

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final String ACCESS_TOKEN_HEADER = "Access-Token";

    /**
     * Access-Token
     */
    private volatile String accessToken;

    // =================================基础信息=================================
    /**
     * AppID
     */
    private String appId;
    /**
     * AppSecrect
     */
    private String appSecrect;
    /***
     * 接口地址
     */
    private String endpoint;

    // =================================HTTP请求相关参数=================================
    private static final String HTTP_SCHEME = "https://";
    /**
     * Stays null until init runs; every request helper below depends on it.
     */
    private OkHttpClient httpClient;
    /**
     * Static, so clients rebuilt by repeated init calls reuse the same pooled connections.
     */
    private static final ConnectionPool connectionPool = new ConnectionPool();
    private static final int CONNECT_TIMEOUT_SECONDS = 10;
    private static final int READ_TIMEOUT_SECONDS = 10;

    // =================================接口定义=================================
    /**
     * 认证路径
     */
    private static final String AUTH_PATH = "/v2/accesskey_auth";

    /**
     * 获取企业信息
     */
    private static final String CORP_PATH = "/v2/corp";

    /**
     * 订阅路径
     */
    private static final String SUBSCRIBE_PATH = "/v2/services/ddq/subscribe";

    private DdqClient() {
    }

    /**
     * 获取单例
     */
    public static final DdqClient getInstance() {
        return instance;
    }

    /**
     * 初始化
     * 
     * @param appId appId
     * @param appSecrect 密钥
     * @param endpoint 接口地址
     */
    public void init(String appId, String appSecrect, String endpoint) {
        this.appId = appId;
        this.appSecrect = appSecrect;
        this.endpoint = endpoint;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request from this client, the auth request included, passes through
        // TokenInterceptor, which can call back into fetchAccessToken to refresh the token.
        builder.connectionPool(connectionPool)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor(this));

        this.httpClient = builder.build();

        // 初始化完毕后,我们主动拉取一遍accessToken
        this.fetchAccessToken();
        logger.info("DDQClient appId {} endpoint {} ", appId, endpoint);
    }

    /**
     * 拉取AccessToken
     * 
     * @return 如果拉取成功, 则返回AccessToken, 否则返回null
     */
    public String fetchAccessToken() {
        // The auth body is {"id": appId, "secret": appSecrect}, read from the fields at call time,
        // so a later setAppId or setAppSecrect affects only later fetches.
        JSONObject json = new JSONObject();
        json.put("id", this.getAppId());
        json.put("secret", this.getAppSecrect());
        String url = HTTP_SCHEME + this.getEndpoint() + AUTH_PATH;
        // No token header is sent because this call is what obtains the token; try-with-resources
        // closes the response and releases its pooled connection.
        try (Response response = this.postJson(url, json.toJSONString(), null, null)) {
            if (response.isSuccessful()) {
                JSONObject content = JSONObject.parseObject(response.body().string());
                logger.info("DDQClient auth successfully");
                // Only a 2xx reply changes the cached token; a failed or timed-out fetch keeps the
                // previous one, while a 2xx body without access_token sets it to null.
                accessToken = content.getString("access_token");
                return this.accessToken;
            } else {
                logger.info("DDQClient auth failed,code is {}, conent is {} ", response.code(), response.body());
            }
        } catch (SocketTimeoutException e) {
            logger.error("DDQClient auth timeout. url:" + url);
        } catch (Exception e) {
            logger.error("DDQClient auth error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 获取当前企业的企业编号
     * 
     * @return 如果获取成功, 则返回当前企业的企业编号, 否则返回null
     */
    public String getCorpId() {
        // Returns the id field of the JSON body on a 2xx reply; any other status, a timeout or a
        // parse error yields null.
        String url = HTTP_SCHEME + this.getEndpoint() + CORP_PATH;

        Map<String, String> headers = new HashMap<>();
        // Sends the token cached at call time; if the server reports it expired, TokenInterceptor
        // refreshes it and resends the request.
        headers.put(ACCESS_TOKEN_HEADER, this.accessToken);
        try (Response response = this.get(url, headers, null)) {
            if (response.isSuccessful()) {
                JSONObject content = JSONObject.parseObject(response.body().string());
                logger.info("DDQClient get corp info successfully, corp id is {}", content.getString("id"));
                return content.getString("id");
            } else {
                logger.info("DDQClient get corp info failed, code is {}, conent is {} ", response.code(), response.body());
            }
        } catch (SocketTimeoutException e) {
            logger.error("DDQClient get corp timeout. url:" + url);
        } catch (Exception e) {
            logger.error("DDQClient get corp info error: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * 订阅
     *
     * @param deviceActivate 是否订阅设备激活
     * @param deviceState 是否订阅设备状态
     * @param deviceDatapoint 是否订阅设备数据
     * @param alert 是否订阅告警
     * @param services 订阅的服务列表
     * @return 是否订阅成功
     */
    public boolean subscribe(boolean deviceActivate, boolean deviceState, boolean deviceDatapoint, boolean alert, Collection<String> services) {
        // Builds {"subscribe": {"iot": [...], "service": [...]}}; for example deviceState and
        // alert set with services [a] gives iot ["device_state","alert"] and service ["a"]. The
        // iot order follows the flag checks below, and all-false flags give an empty array.
        JSONObject request = new JSONObject();
        JSONObject subscribe = new JSONObject();
        JSONArray iot = new JSONArray();
        JSONArray serviceArray = new JSONArray();
        if (deviceActivate) {
            iot.add("device_activate");
        }
        if (deviceState) {
            iot.add("device_state");
        }
        if (deviceDatapoint) {
            iot.add("device_datapoint");
        }
        if (alert) {
            iot.add("alert");
        }
        // services must be non-null; this line is outside the try, so a null collection throws to
        // the caller before any request is made.
        serviceArray.addAll(services);

        // The inner object is stored by reference, so filling it after this put still ends up in
        // the request body.
        request.put("subscribe", subscribe);
        subscribe.put("iot", iot);
        subscribe.put("service", serviceArray);

        String url = HTTP_SCHEME + this.getEndpoint() + SUBSCRIBE_PATH;

        Map<String, String> headers = new HashMap<>();
        headers.put(ACCESS_TOKEN_HEADER, this.accessToken);

        try (Response response = this.postJson(url, request.toJSONString(), headers, null)) {
            // A non-2xx HTTP status counts as failure without reading the body.
            if (!response.isSuccessful()) {
                return false;
            }

            JSONObject content = JSONObject.parseObject(response.body().string());
            // Success also needs the JSON status field to equal 200; if status is missing,
            // unboxing the null Integer throws and the generic catch returns false.
            return content.getInteger("status") == 200;

        } catch (SocketTimeoutException e) {
            logger.error("DDQClient subscribe timeout. url:" + url);
            return false;
        } catch (Exception e) {
            logger.error("DDQClient subscribe error: " + e.getMessage(), e);
            return false;
        }

    }

    // =================================HTTP辅助方法===========================

    private Response postJson(String url, String json, Map<String, String> headers, Map<String, String> params) throws IOException {
        // HttpUrl.parse returns null for a malformed URL, so newBuilder throws here and the public
        // callers log it as a generic error.
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);

        Request.Builder requestBuilder = new Request.Builder();
        // 头部参数
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // addHeader appends rather than replaces; the interceptor's retry uses header() so
                // the token value is replaced instead.
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        // 参数
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Every call in this class passes null params, so this loop does not run for them.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        Request request = requestBuilder.url(builder.build()).post(body).build();
        // Runs synchronously on the calling thread through the interceptor chain; the caller owns
        // the returned response and must close it.
        return this.httpClient.newCall(request).execute();
    }

    /**
     * Same header and query handling as postJson, but sends a GET with no body.
     */
    private Response get(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        Request.Builder requestBuilder = new Request.Builder();
        // 头部参数
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        // 参数
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }

        Request request = requestBuilder.url(builder.build()).get().build();
        return this.httpClient.newCall(request).execute();
    }

    // =================================getter/setter===========================

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    public void setAppSecrect(String appSecrect) {
        this.appSecrect = appSecrect;
    }

    /**
     * Has no setter, so the endpoint only changes through init.
     */
    public String getEndpoint() {
        return endpoint;
    }
}
