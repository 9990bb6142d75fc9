/*
 * Reads and calls Function Compute resources through a signed REST client on a host name that
 * includes the account id. The id is fetched once from STS GetCallerIdentity and then cached, so
 * the first call of any method costs an extra request. The list methods share one helper that
 * takes the named JSON array of the answer and maps each item with Gson onto an SDK metadata
 * class. invokeFunction, createHttpTriggerUrl and getFunctionCodeUrl use the same account host.
 * Service and function names are put into paths as given.
 */
package com.tordenix.commons.fc.service;

import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.fc.model.FunctionMetadata;
import com.aliyuncs.fc.model.ServiceMetadata;
import com.aliyuncs.fc.model.TriggerMetadata;
import com.aliyuncs.fc.response.InvokeFunctionResponse;
import com.aliyuncs.http.MethodType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The services, functions and triggers of an account in a region (Function Compute API
 * 2016-08-15, reached at the account's own endpoint).
 */
public class FunctionComputeService {
    private static final String VERSION = "2016-08-15";
    private static final Gson GSON = new Gson();
    private final String region;
    private final OpenApiClient client;
    /**
     * Filled by the first call to getAccountId and reused for every later host name.
     */
    private String accountId;

    public FunctionComputeService(String ak, String sk, String region) {
        this.region = region;
        this.client = new OpenApiClient(region, ak, sk);
    }

    public String getAccountId() throws ClientException {
        if (accountId == null) {
            accountId = OpenApiClient.str(client.call("sts.aliyuncs.com", "2015-04-01", "GetCallerIdentity",
                    new HashMap<>()), "AccountId");
        }
        return accountId;
    }

    private String domain() throws ClientException {
        // For example, account 123 in region cn-hangzhou gives the host
        // 123.cn-hangzhou.fc.aliyuncs.com.
        return getAccountId() + "." + region + ".fc.aliyuncs.com";
    }

    private <T> List<T> list(String path, String member, Class<T> type) throws ClientException {
        String body = client.roa(domain(), VERSION, MethodType.GET, path, null);
        List<T> result = new ArrayList<>();
        // A blank answer gives an empty list instead of a parse error.
        if (body.trim().isEmpty()) {
            return result;
        }
        JsonElement array = JsonParser.parseString(body).getAsJsonObject().get(member);
        // If the member is missing or is not an array, the result is an empty list rather than an
        // error.
        if (array instanceof JsonArray) {
            for (JsonElement e : (JsonArray) array) {
                // Gson maps the item's JSON field names directly onto the metadata class's fields.
                result.add(GSON.fromJson(e, type));
            }
        }
        return result;
    }

    public List<ServiceMetadata> listServices() throws ClientException {
        return list("/" + VERSION + "/services", "services", ServiceMetadata.class);
    }

    public List<FunctionMetadata> listFunctions(String service) throws ClientException {
        return list("/" + VERSION + "/services/" + service + "/functions", "functions", FunctionMetadata.class);
    }

    /**
     * Unlike the other list methods, this one declares no checked exception: a ClientException is
     * wrapped in an IllegalStateException with the same message.
     */
    public List<TriggerMetadata> listTriggers(String service, String function) {
        try {
            return list("/" + VERSION + "/services/" + service + "/functions/" + function + "/triggers", "triggers",
                    TriggerMetadata.class);
        } catch (ClientException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs the function with the event and returns what it answered. */
    public InvokeFunctionResponse invokeFunction(String service, String function, String event) throws ClientException {
        String body = client.roa(domain(), VERSION, MethodType.POST,
                "/" + VERSION + "/services/" + service + "/functions/" + function + "/invocations", event);
        // Only the raw answer body is kept, as UTF-8 bytes; no status or headers of the call are
        // set on the response.
        InvokeFunctionResponse response = new InvokeFunctionResponse();
        response.setContent(body.getBytes(StandardCharsets.UTF_8));
        return response;
    }

    /** The address that calls a function through its HTTP trigger. */
    public String createHttpTriggerUrl(String service, String function) {
        try {
            return String.format("https://%s/%s/proxy/%s/%s/", domain(), VERSION, service, function);
        } catch (ClientException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The code package's download address of the function. */
    public String getFunctionCodeUrl(String service, String function) throws ClientException {
        String body = client.roa(domain(), VERSION, MethodType.GET,
                "/" + VERSION + "/services/" + service + "/functions/" + function + "/code", null);
        // A blank answer gives null, which ImportService takes to mean there is no code to
        // download.
        return body.trim().isEmpty() ? null : OpenApiClient.str(JsonParser.parseString(body).getAsJsonObject(), "url");
    }
}
