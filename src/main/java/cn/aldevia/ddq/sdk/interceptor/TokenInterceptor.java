/*
 * Wraps every request of the DdqClient HTTP client: it sends the request and, if the reply is a
 * 403 whose JSON code marks the token as expired, fetches a new token and resends the same request
 * once with the Access-Token header replaced. Any other response passes through unchanged.
 */
package cn.aldevia.ddq.sdk.interceptor;

import cn.aldevia.ddq.sdk.core.DdqClient;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AccessToken过期时重新拉取AccessToken并重试请求的拦截器
 *
 */
public class TokenInterceptor implements Interceptor {

    private static final Logger logger = LoggerFactory.getLogger(TokenInterceptor.class);

    private DdqClient client;

    public TokenInterceptor(DdqClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);
        if (isTokenExpired(response)) {
            // fetchAccessToken also updates the client's cached token, so later calls send the new
            // value too.
            String accesstoken = client.fetchAccessToken();
            return chain.proceed(request.newBuilder().header("Access-Token", accesstoken).build());
        }
        return response;
    }

    private boolean isTokenExpired(Response response) {
        if (response.code() == 403) {
            try {
                // peekBody copies the body without consuming it, so the original response can
                // still be returned and read by the caller; a non-JSON body lands in the catch and
                // counts as not expired.
                JSONObject content = JSONObject.parseObject(response.peekBody(Long.MAX_VALUE).string());
                int code = content.getIntValue("code");
                // 表示AccessToken失效的错误码
                if (code == 4031003
                        || code == 4031021
                        || code == 4031022
                ) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                logger.error("TokenInterceptor.isTokenExpired", e);
                return false;
            }
        }
        return false;
    }

}
