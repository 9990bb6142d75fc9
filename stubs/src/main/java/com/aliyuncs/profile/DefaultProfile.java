// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.profile;

import com.aliyuncs.auth.BasicCredentials;
import com.aliyuncs.http.HttpClientConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A region, credentials and HTTP settings for a client; endpoints added here are shared by the process. */
public class DefaultProfile {

    private static final Map<String, String> ENDPOINTS = new ConcurrentHashMap<>();

    private final String regionId;
    private final BasicCredentials credentials;
    private HttpClientConfig httpClientConfig = new HttpClientConfig();

    private DefaultProfile(String regionId, BasicCredentials credentials) {
        this.regionId = regionId;
        this.credentials = credentials;
    }

    public static DefaultProfile getProfile() {
        return new DefaultProfile(null, null);
    }

    public static DefaultProfile getProfile(String regionId) {
        return new DefaultProfile(regionId, null);
    }

    public static DefaultProfile getProfile(String regionId, String accessKeyId, String secret) {
        return new DefaultProfile(regionId, new BasicCredentials(accessKeyId, secret));
    }

    /** Maps a product in a region to its domain. */
    public static void addEndpoint(String endpointName, String regionId, String product, String domain) {
        ENDPOINTS.put(key(regionId, product), domain);
    }

    /** The domain added for the product in the region, or null. */
    public static String getEndpoint(String regionId, String product) {
        return ENDPOINTS.get(key(regionId, product));
    }

    private static String key(String regionId, String product) {
        return regionId + "/" + (product == null ? "" : product.toLowerCase());
    }

    public String getRegionId() {
        return regionId;
    }

    public BasicCredentials getCredentials() {
        return credentials;
    }

    public HttpClientConfig getHttpClientConfig() {
        return httpClientConfig;
    }

    public void setHttpClientConfig(HttpClientConfig httpClientConfig) {
        this.httpClientConfig = httpClientConfig;
    }
}
