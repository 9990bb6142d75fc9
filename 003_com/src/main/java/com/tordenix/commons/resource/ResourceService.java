/*
 * Fetches the account's resource groups from the resource manager OpenAPI in a single call of up
 * to 100 entries, and maps each ResourceGroup item into a ResourceGroup with Gson.
 */
package com.tordenix.commons.resource;

import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The resource groups of an account (resource manager API 2020-03-31).
 */
public class ResourceService {
    public List<ResourceGroup> listResourceGroups(String regionId, String ak, String sk) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        params.put("PageSize", 100);
        List<ResourceGroup> groups = new ArrayList<>();
        for (JsonElement e : OpenApiClient.array(new OpenApiClient(regionId, ak, sk).call("resourcemanager.aliyuncs.com",
                "2020-03-31", "ListResourceGroups", params), "ResourceGroups", "ResourceGroup")) {
            // Goes through OpenApiClient.GSON, so the id, name and displayName fields must match
            // what that parser maps the JSON members to.
            groups.add(OpenApiClient.GSON.fromJson(e, ResourceGroup.class));
        }
        return groups;
    }
}
