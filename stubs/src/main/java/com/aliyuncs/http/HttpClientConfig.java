// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.http;

import java.util.HashMap;
import java.util.Map;

/** HTTP settings of a profile, kept as given. */
public class HttpClientConfig {

    /**
     * Settings are only stored here; the three timeouts start at 0, unlike the SDK, which gives
     * them non-zero defaults.
     */
    private HttpClientType clientType = HttpClientType.ApacheHttpClient;
    private String customClientClassName;
    private ProtocolType protocolType = ProtocolType.HTTP;
    private long connectionTimeoutMillis;
    private long readTimeoutMillis;
    private long writeTimeoutMillis;
    private final Map<String, Object> extParams = new HashMap<>();

    public HttpClientType getClientType() {
        return clientType;
    }

    public void setClientType(HttpClientType clientType) {
        this.clientType = clientType;
    }

    public String getCustomClientClassName() {
        return customClientClassName;
    }

    public void setCustomClientClassName(String customClientClassName) {
        this.customClientClassName = customClientClassName;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }

    public void setConnectionTimeoutMillis(long connectionTimeoutMillis) {
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public void setReadTimeoutMillis(long readTimeoutMillis) {
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public long getWriteTimeoutMillis() {
        return writeTimeoutMillis;
    }

    public void setWriteTimeoutMillis(long writeTimeoutMillis) {
        this.writeTimeoutMillis = writeTimeoutMillis;
    }

    public Object getExtParam(String key) {
        return extParams.get(key);
    }

    public void setExtParam(String key, Object value) {
        extParams.put(key, value);
    }
}
