/*
 * Thin static front over one shared MseApiService that looks up a cluster's intranet registry
 * address and its xxl-job domain.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.service.mse.MseApiService;

public class MseRegistryManager {
    private static final MseApiService mseApiService = new MseApiService();


    public static String getIntranetRegistry(String regionId, String instanceId){
        return mseApiService.getClusterRegistry(regionId, instanceId);
    }

    public static String getXxlJobClusterDomain(String regionId, String instanceId){
        if(regionId == null){
            throw new IllegalArgumentException("Region is null");
        }
        // An instance id of -1 is rejected like null, before any service call.
        if(instanceId == null || "-1".equals(instanceId)){
            throw new IllegalArgumentException("Cluster is null");
        }
        return mseApiService.getMseXxlJobClusterDomain(regionId, instanceId);
    }
}
