package com.tordenix.commons.fc.fun;

/**
 * What the fun command line tool runs with: the account's key, the region and the API timeout in
 * seconds.
 */
public class FunConfig {
    private String accessKeyId;
    private String accessKeySecret;
    private String region;
    private int timeout = 10;

    public FunConfig(String accessKeyId, String accessKeySecret, String region) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.region = region;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getRegion() {
        return region;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
