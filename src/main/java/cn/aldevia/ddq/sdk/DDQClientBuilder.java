/*
 * Collects app id, secret, endpoint and MQ host through chainable setters, then passes them
 * unchanged to the DDQClient constructor; any setter not called leaves its value null.
 */
package cn.aldevia.ddq.sdk;

/**
 * use DDQClientBuilder build DDQClient instance
 */
public final class DDQClientBuilder {

    private String appId;
    private String appSecret;
    private String endpoint;
    private String mqHost;

    public DDQClientBuilder setAppId(String appId){
        this.appId = appId;
        return this;
    }
    public DDQClientBuilder setAppSecret(String appSecret){
        this.appSecret = appSecret;
        return this;
    }
    public DDQClientBuilder setEndPoint(String endpoint){
        this.endpoint = endpoint;
        return this;
    }
    public DDQClientBuilder setMqHost(String mqHost){
        this.mqHost = mqHost;
        return this;
    }
    public DDQClient buildDDQClient(){
        // Nothing is validated here; each call returns a new, unstarted client.
        return new DDQClient(this.appId, this.appSecret, this.endpoint,this.mqHost);

    }
}
