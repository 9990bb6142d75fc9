/*
 * Each public query fills a parameter map and hands it to describe, which calls DescribeInstances
 * page by page through an OpenApiClient built from the region and key pair. Each returned element
 * is mapped by toInstance, which merges public and elastic addresses and chooses private addresses
 * by network type.
 */
package com.tordenix.commons.ecs;

import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the ECS instances of an account in a region (DescribeInstances, page by page).
 */
public class EcsService {
    /**
     * Endpoint and API version for every call this class makes.
     */
    static final String DOMAIN = "ecs.aliyuncs.com";
    static final String VERSION = "2014-05-26";
    /**
     * Sent as PageSize, and also used by describe to spot the last page.
     */
    private final int pageSize;

    public EcsService() {
        // Default page size of 100.
        this(100);
    }

    public EcsService(int pageSize) {
        this.pageSize = pageSize;
    }

    /** All instances, those whose name holds the keyword when it is not blank. */
    public List<EcsInstance> getAllEcsInstance(String regionId, String ak, String sk, String keyword) throws ClientException {
        return getAllEcsInstance(regionId, ak, sk, keyword, null);
    }

    /** All instances of the resource group (null: every group), filtered by name as above. */
    public List<EcsInstance> getAllEcsInstance(String regionId, String ak, String sk, String keyword,
                                               String resourceGroupId) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        // A blank or null keyword adds no filter. Otherwise it is trimmed and wrapped in
        // wildcards: " web " becomes "*web*".
        if (keyword != null && !keyword.trim().isEmpty()) {
            params.put("InstanceName", "*" + keyword.trim() + "*");
        }
        if (resourceGroupId != null && !resourceGroupId.isEmpty()) {
            params.put("ResourceGroupId", resourceGroupId);
        }
        return describe(new OpenApiClient(regionId, ak, sk), params);
    }

    /** The instances whose id is the one given (a JSON array of ids is sent). */
    public List<EcsInstance> searchEcsByInstanceId(String regionId, String ak, String sk, String instanceId) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        // The id is trimmed and sent as a one-element JSON array, for example ["i-abc"].
        params.put("InstanceIds", "[\"" + instanceId.trim() + "\"]");
        return describe(new OpenApiClient(regionId, ak, sk), params);
    }

    /**
     * Adds page parameters to the caller's map and loops until a page is short or the count
     * reaches TotalCount. With page size 100 and TotalCount 250, pages 1 and 2 are full, and page
     * 3 returns 50 and ends the loop. A missing TotalCount counts as 0, so the loop stops after
     * the first page.
     */
    private List<EcsInstance> describe(OpenApiClient client, Map<String, Object> params) throws ClientException {
        List<EcsInstance> result = new ArrayList<>();
        for (int page = 1; ; page++) {
            params.put("PageNumber", page);
            params.put("PageSize", pageSize);
            JsonObject body = client.call(DOMAIN, VERSION, "DescribeInstances", params);
            JsonArray instances = OpenApiClient.array(body, "Instances", "Instance");
            for (JsonElement e : instances) {
                result.add(toInstance(e.getAsJsonObject(), client.getRegionId()));
            }
            int total = body.has("TotalCount") ? body.get("TotalCount").getAsInt() : 0;
            if (instances.size() < pageSize || result.size() >= total) {
                return result;
            }
        }
    }

    static EcsInstance toInstance(JsonObject o, String regionId) {
        EcsInstance instance = new EcsInstance();
        instance.setInstanceId(OpenApiClient.str(o, "InstanceId"));
        instance.setInstanceName(OpenApiClient.str(o, "InstanceName"));
        String region = OpenApiClient.str(o, "RegionId");
        // When the element has no RegionId, the client's region is used.
        instance.setRegionId(region == null ? regionId : region);
        instance.setStatus(OpenApiClient.str(o, "Status"));
        String netType = OpenApiClient.str(o, "InstanceNetworkType");
        instance.setNetType(netType);
        instance.setOSType(OpenApiClient.str(o, "OSType"));
        instance.setOsName(OpenApiClient.str(o, "OSName"));
        List<String> publicIps = strings(OpenApiClient.array(o, "PublicIpAddress", "IpAddress"));
        // An elastic address, when present and non-empty, is appended after the plain public
        // addresses.
        String eip = o.has("EipAddress") && o.get("EipAddress").isJsonObject()
                ? OpenApiClient.str(o.getAsJsonObject("EipAddress"), "IpAddress") : null;
        if (eip != null && !eip.isEmpty()) {
            publicIps.add(eip);
        }
        instance.setPublicIps(String.join(",", publicIps));
        // The private address source follows the network type; for anything other than "vpc", null
        // included, the inner addresses are used.
        instance.setPrivateIps(String.join(",", "vpc".equals(netType)
                ? strings(OpenApiClient.array(o, "VpcAttributes", "PrivateIpAddress", "IpAddress"))
                : strings(OpenApiClient.array(o, "InnerIpAddress", "IpAddress"))));
        return instance;
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        // Each array element is read as a string.
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }
}
