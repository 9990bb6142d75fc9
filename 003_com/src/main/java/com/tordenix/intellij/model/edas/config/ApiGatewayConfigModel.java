/*
 * Holds API gateway settings as a concurrent map from string keys to per-entry records, with
 * Lombok-generated getters and setters.
 */
package com.tordenix.intellij.model.edas.config;

import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public class ApiGatewayConfigModel {
    /**
     * Starts null because no constructor or initializer assigns it, so callers must set a map
     * before using it.
     */
    private ConcurrentHashMap<String, ApiGatewayConfig> apiGatewayConfigMap;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ApiGatewayConfig {
        private volatile String regionId;
        private volatile String apiGroupId;
        private volatile String oasVersion;
        private volatile String backendName;
        private volatile String authType;
        private volatile String requestMode;
        private volatile boolean overwrite;
        private volatile boolean ignoreWarning;
    }
}
