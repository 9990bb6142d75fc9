package com.tordenix.intellij.core;

import java.util.Map;

import lombok.Data;

/** One usage event as reported: the device and IDE it comes from and what happened. */
@Data
public class RDataModel {
    /** The IDE family the plugin runs in. */
    public enum IdeType {
        INTELLIJ
    }

    private final String deviceId;
    private IdeType ideType;
    private String ideVersion;
    private String pluginVersion;
    private String dataVersion;
    private String appId;
    private String logTime;
    private String eventTime;
    private boolean hasAKSK;
    private String domain;
    private EventTypeEnum eventType;
    private String traceId;
    private TraceTypeEnum traceType;
    private String orgId;
    private String projectId;
    private String mergeRequestId;
    private String externuid;
    private Map<String, String> extraInfo;
}
