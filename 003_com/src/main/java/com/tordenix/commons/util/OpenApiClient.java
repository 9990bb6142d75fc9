package com.tordenix.commons.util;

import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Calls the cloud's RPC APIs with an account's key in one region, and reads their JSON answers.
 */
public class OpenApiClient {
    public static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private final String regionId;
    private final IAcsClient client;

    public OpenApiClient(String regionId, String accessKeyId, String accessKeySecret) {
        this.regionId = regionId;
        this.client = new DefaultAcsClient(DefaultProfile.getProfile(regionId, accessKeyId, accessKeySecret));
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Calls the action of the product (its domain and API version) with the parameters (null values
     * are left out) and returns the answer's body, empty when there is none.
     */
    public JsonObject call(String domain, String version, String action, Map<String, ?> params) throws ClientException {
        CommonRequest request = new CommonRequest();
        request.setSysDomain(domain);
        request.setSysVersion(version);
        request.setSysAction(action);
        request.putQueryParameter("RegionId", regionId);
        if (params != null) {
            params.forEach((k, v) -> {
                if (v != null) {
                    request.putQueryParameter(k, String.valueOf(v));
                }
            });
        }
        CommonResponse response = client.getCommonResponse(request);
        String data = response == null ? null : response.getData();
        if (data == null || data.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(data);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /**
     * As {@link #call}, with the answer read into the type: each JSON member fills the field of the
     * same name in lower camel case.
     */
    public <T> T call(String domain, String version, String action, Map<String, ?> params, Class<T> type)
            throws ClientException {
        return GSON.fromJson(call(domain, version, action, params), type);
    }

    /**
     * Calls a REST (ROA) API of the product at the host domain: the method on the path, with a JSON
     * body when one is given; returns the answer's body, empty when there is none.
     */
    public String roa(String domain, String version, MethodType method, String path, String body) throws ClientException {
        CommonRequest request = new CommonRequest();
        request.setSysDomain(domain);
        request.setSysVersion(version);
        request.setSysMethod(method);
        request.setSysUriPattern(path);
        if (body != null) {
            request.setHttpContent(body.getBytes(StandardCharsets.UTF_8), "UTF-8", FormatType.JSON);
        }
        CommonResponse response = client.getCommonResponse(request);
        return response == null || response.getData() == null ? "" : response.getData();
    }

    /** The string member of the object, or null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The array found at the path of names (e.g. "Instances", "Instance"), or an empty one. */
    public static JsonArray array(JsonObject o, String... path) {
        JsonElement e = o;
        for (String name : path) {
            if (e == null || !e.isJsonObject()) {
                return new JsonArray();
            }
            e = e.getAsJsonObject().get(name);
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
