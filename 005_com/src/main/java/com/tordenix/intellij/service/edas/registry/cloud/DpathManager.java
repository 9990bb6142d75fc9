/*
 * Registers an instance, identified by a fresh random UUID, into a gray environment through
 * EdasApiService. On any exception the registration logs the region, app, group and instance ids
 * with the error and returns false.
 */
package com.tordenix.intellij.service.edas.registry.cloud;

import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectLogger;

import java.util.UUID;

public class DpathManager {

    private static EdasApiService edasApiService = new EdasApiService();

    public static String getEccId() {
        // Each call returns a new random id, so a caller must keep it to register and refer to the
        // same instance.
        return UUID.randomUUID().toString();
    }

    public static boolean registerEccToGrayEnv(String regionId, String appId, String groupId, String eccId,
                                               EdasServiceConnectLogger logger) {
        try {
            return edasApiService.insertGrayInstance(regionId, appId, groupId, eccId);
        } catch (Exception e) {
            String msg = String.format("Insert Gray instance failed, regionId:%s, appId:%s, groupId:%s, eccId:%s, error: %s",
                    regionId, appId, groupId, eccId, e.getMessage());
            logger.info(msg);
            return false;
        }
    }
}
