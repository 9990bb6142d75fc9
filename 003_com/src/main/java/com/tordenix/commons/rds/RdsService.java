/*
 * Lists and looks up RDS database instances by calling the RDS OpenAPI through OpenApiClient, with
 * one call per page in the region each method is given. toInstance turns every JSON item into an
 * RdsInstance. getAllRdsInstance repeats getRdsInstancesPage until a page is last or empty.
 */
package com.tordenix.commons.rds;

import com.tordenix.commons.util.OpenApiClient;

import com.aliyuncs.exceptions.ClientException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The RDS instances of an account (API 2014-08-15).
 */
public class RdsService {
    private static final String DOMAIN = "rds.aliyuncs.com";
    private static final String VERSION = "2014-08-15";
    /**
     * Passed unchanged, with the region of each call, to every OpenApiClient created here.
     */
    private final String ak;
    private final String sk;

    public RdsService(String ak, String sk) {
        this.ak = ak;
        this.sk = sk;
    }

    /** One page (from 1) of the region's instances whose id or description holds the query. */
    public Page<RdsInstance> getRdsInstancesPage(String regionId, int pageNum, int pageSize, String query) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        params.put("PageNumber", pageNum);
        params.put("PageSize", pageSize);
        // A blank or whitespace-only query sends no SearchKey, so the page is unfiltered;
        // otherwise the trimmed text is sent.
        if (query != null && !query.trim().isEmpty()) {
            params.put("SearchKey", query.trim());
        }
        JsonObject body = new OpenApiClient(regionId, ak, sk).call(DOMAIN, VERSION, "DescribeDBInstances", params);
        List<RdsInstance> data = new ArrayList<>();
        for (JsonElement e : OpenApiClient.array(body, "Items", "DBInstance")) {
            data.add(toInstance(e.getAsJsonObject(), regionId));
        }
        // Without TotalRecordCount, this page's item count is used as the total; for example, page
        // 1 of size 100 with 40 items gives total 40 and is marked last.
        int total = body.has("TotalRecordCount") ? body.get("TotalRecordCount").getAsInt() : data.size();
        // The long cast keeps pageNum * pageSize from overflowing int. Example: page 3 of size 100
        // with total 250 gives 300 >= 250, so last is true; page 2 gives 200, so it is not.
        return new Page<>(data, pageNum <= 1, (long) pageNum * pageSize >= total);
    }

    public List<RdsInstance> getAllRdsInstance(String regionId, String query) throws ClientException {
        List<RdsInstance> all = new ArrayList<>();
        // Pages of 100 are fetched from 1 on; the empty-page test also ends the loop if the
        // reported total stays above what the pages deliver.
        for (int page = 1; ; page++) {
            Page<RdsInstance> p = getRdsInstancesPage(regionId, page, 100, query);
            all.addAll(p.getData());
            if (p.isLast() || p.getData().isEmpty()) {
                return all;
            }
        }
    }

    /** The instance with its connection address. */
    public Optional<RdsInstance> getRdsInstance(String instanceId, String regionId) throws ClientException {
        Map<String, Object> params = new HashMap<>();
        params.put("DBInstanceId", instanceId);
        JsonObject body = new OpenApiClient(regionId, ak, sk).call(DOMAIN, VERSION, "DescribeDBInstanceAttribute", params);
        // Only the first DBInstanceAttribute item is used; an empty array gives Optional.empty().
        for (JsonElement e : OpenApiClient.array(body, "Items", "DBInstanceAttribute")) {
            return Optional.of(toInstance(e.getAsJsonObject(), regionId));
        }
        return Optional.empty();
    }

    private static RdsInstance toInstance(JsonObject o, String regionId) {
        RdsInstance instance = new RdsInstance();
        instance.setInstanceId(OpenApiClient.str(o, "DBInstanceId"));
        instance.setName(OpenApiClient.str(o, "DBInstanceDescription"));
        String region = OpenApiClient.str(o, "RegionId");
        instance.setRegionId(region == null ? regionId : region);
        instance.setEngine(EngineType.of(OpenApiClient.str(o, "Engine")));
        instance.setEngineVersion(OpenApiClient.str(o, "EngineVersion"));
        instance.setStatus(OpenApiClient.str(o, "DBInstanceStatus"));
        instance.setConnectionString(OpenApiClient.str(o, "ConnectionString"));
        instance.setPort(OpenApiClient.str(o, "Port"));
        return instance;
    }
}
