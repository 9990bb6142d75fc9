/*
 * Wraps the resource orchestration OpenAPI for stacks and templates. Every call goes through a new
 * OpenApiClient from client(), which uses the region given or, when that is null, the region fixed
 * at construction; every template call passes null. params() turns alternating names and values
 * into the request map. Stack listings are paged here. GetStack, DeleteStack, ListStackResources
 * and UpdateTemplate return SDK response types, while the other template calls return the JSON
 * answer as a map that holds a failure under "Message" instead of throwing.
 */
package com.tordenix.commons.ros;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.ros.model.v20190910.DeleteStackResponse;
import com.aliyuncs.ros.model.v20190910.GetStackResponse;
import com.aliyuncs.ros.model.v20190910.ListStackResourcesResponse;
import com.aliyuncs.ros.model.v20190910.UpdateTemplateResponse;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stacks and templates of the resource orchestration service (ROS, API 2019-09-10).
 */
public class RosService {
    private static final String DOMAIN = "ros.aliyuncs.com";
    private static final String VERSION = "2019-09-10";
    private final String ak;
    private final String sk;
    private final String regionId;

    public RosService(String ak, String sk, String regionId) {
        this.ak = ak;
        this.sk = sk;
        this.regionId = regionId;
    }

    private OpenApiClient client(String region) {
        return new OpenApiClient(region == null ? regionId : region, ak, sk);
    }

    /**
     * Takes name, value pairs in order; for example ("StackId", id, "RetainAllResources", true)
     * gives two entries. Each even slot must be a String and the count must be even, or the cast
     * or the index fails.
     */
    private static Map<String, Object> params(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    public List<RosStack> listStacksInstance(String region) throws ClientException {
        List<RosStack> stacks = new ArrayList<>();
        for (int page = 1; ; page++) {
            int before = stacks.size();
            // The page size 50 must match the 50 in the stop test below.
            for (JsonElement e : OpenApiClient.array(client(region).call(DOMAIN, VERSION, "ListStacks",
                    params("PageNumber", page, "PageSize", 50)), "Stacks")) {
                stacks.add(OpenApiClient.GSON.fromJson(e, RosStack.class));
            }
            // Counting only this page's additions detects a short page: with 120 stacks the pages
            // give 50, 50 and 20, and the loop stops after the third; with exactly 100, a third,
            // empty page ends it.
            if (stacks.size() - before < 50) {
                return stacks;
            }
        }
    }

    public GetStackResponse getStack(String region, String stackId) throws ClientException {
        return client(region).call(DOMAIN, VERSION, "GetStack", params("StackId", stackId), GetStackResponse.class);
    }

    public DeleteStackResponse deleteStack(String region, String stackId, boolean retainAllResources) throws ClientException {
        return client(region).call(DOMAIN, VERSION, "DeleteStack",
                params("StackId", stackId, "RetainAllResources", retainAllResources), DeleteStackResponse.class);
    }

    public ListStackResourcesResponse listStackResources(String region, String stackId) throws ClientException {
        return client(region).call(DOMAIN, VERSION, "ListStackResources", params("StackId", stackId),
                ListStackResourcesResponse.class);
    }

    /**
     * One request with PageSize 50 and no paging loop, so only that first page of templates is
     * returned.
     */
    public List<RosTemplate> listTemplatesInstance() throws ClientException {
        List<RosTemplate> templates = new ArrayList<>();
        for (JsonElement e : OpenApiClient.array(client(null).call(DOMAIN, VERSION, "ListTemplates",
                params("PageSize", 50)), "Templates")) {
            templates.add(OpenApiClient.GSON.fromJson(e, RosTemplate.class));
        }
        return templates;
    }

    /** The template's members (TemplateBody, TemplateName, ...; Message when the call failed). */
    public Map<String, Object> getTemplate(String templateId, String stackId, String stackGroupName) {
        return callForMap("GetTemplate",
                params("TemplateId", templateId, "StackId", stackId, "StackGroupName", stackGroupName));
    }

    /** The answer of the call as a map (TemplateId on success), or one holding its failure under "Message". */
    public Map<String, Object> createTemplate(String templateName, String templateBody, String templateDescription) {
        return callForMap("CreateTemplate",
                params("TemplateName", templateName, "Description", templateDescription, "TemplateBody", templateBody));
    }

    public UpdateTemplateResponse updateTemplate(String templateId, String templateName, String templateDescription,
                                                 String templateBody) {
        try {
            return client(null).call(DOMAIN, VERSION, "UpdateTemplate", params("TemplateId", templateId,
                    "TemplateName", templateName, "Description", templateDescription, "TemplateBody", templateBody),
                    UpdateTemplateResponse.class);
        } catch (ClientException e) {
            // Any ClientException is rethrown unchecked as ConnectTimeoutException with the same
            // message, whatever the failure was.
            throw new ConnectTimeoutException(e.getMessage());
        }
    }

    public Map<String, Object> deleteTemplate(String templateId) {
        return callForMap("DeleteTemplate", params("TemplateId", templateId));
    }

    /**
     * Gson turns the answer object into a map; on ClientException the caller gets a one-entry map
     * whose "Message" holds the error text.
     */
    private Map<String, Object> callForMap(String action, Map<String, Object> params) {
        try {
            return OpenApiClient.GSON.fromJson(client(null).call(DOMAIN, VERSION, action, params),
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
        } catch (ClientException e) {
            Map<String, Object> failed = new HashMap<>();
            failed.put("Message", e.getMessage());
            return failed;
        }
    }
}
