/*
 * Gets temporary push credentials for a region's container registry. getAuthorizationToken makes a
 * GET /tokens ROA call to an endpoint built from the region, checks the reply, and copies
 * tempUserName, authorizationToken and expireDate into an AuthorizationToken. The last token
 * fetched is kept for getCurrentAuthorizationToken, and DockerService.pushImage accepts such a
 * token to log in.
 */
package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.error.AcsDockerException;
import com.tordenix.commons.cloudnative.model.AuthorizationToken;
import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The container registry of an account: temporary logins to push images with.
 */
public class AcrService {
    private final String ak;
    private final String sk;
    private AuthorizationToken currentAuthorizationToken;

    public AcrService(String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
    }

    /** A temporary login of the region's registry (API 2016-06-07, GET /tokens). */
    public AuthorizationToken getAuthorizationToken(String regionId) throws ClientException, AcsDockerException {
        // A new client is built per call for the given region; e.g. region cn-shanghai gives the
        // endpoint cr.cn-shanghai.aliyuncs.com.
        String body = new OpenApiClient(regionId, ak, sk).roa("cr." + regionId + ".aliyuncs.com", "2016-06-07",
                MethodType.GET, "/tokens", null);
        // An empty body is taken to mean wrong keys, and a body without a data object is reported
        // with its text.
        if (body.trim().isEmpty()) {
            throw new AcsDockerException("Access Key or Access Secret is wrong, failed to get authorization token");
        }
        JsonElement data = JsonParser.parseString(body).getAsJsonObject().get("data");
        if (!(data instanceof JsonObject)) {
            throw new AcsDockerException("failed to get authorization token: " + body);
        }
        AuthorizationToken token = new AuthorizationToken();
        token.setTempUserName(OpenApiClient.str((JsonObject) data, "tempUserName"));
        token.setAuthorizationToken(OpenApiClient.str((JsonObject) data, "authorizationToken"));
        String expire = OpenApiClient.str((JsonObject) data, "expireDate");
        // expireDate is parsed as a long number; a missing value gives 0, and non-numeric text
        // throws NumberFormatException.
        token.setExpireDate(expire == null ? 0 : Long.parseLong(expire));
        // Stored only after every field has been read, so a failed call leaves the previous token
        // in place.
        currentAuthorizationToken = token;
        return token;
    }

    /** The last login this service got, or null. */
    public AuthorizationToken getCurrentAuthorizationToken() {
        return currentAuthorizationToken;
    }
}
