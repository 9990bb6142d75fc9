/*
 * Holds a temporary registry login: the user name and token that pushImage hands to docker login,
 * plus an expiry.
 */
package com.tordenix.commons.cloudnative.model;

/**
 * A temporary login of the container registry.
 */
public class AuthorizationToken {
    private String tempUserName;
    private String authorizationToken;
    /**
     * Nothing here checks the expiry; callers decide when a token is stale.
     */
    private long expireDate;

    public String getTempUserName() {
        return tempUserName;
    }

    public void setTempUserName(String tempUserName) {
        this.tempUserName = tempUserName;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }
}
