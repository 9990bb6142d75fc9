/*
 * Carries one usage event from callers to RDataHelper. Lombok generates accessors, a builder, and
 * all-args and no-args constructors, while the three extra constructors cover the event-type,
 * trace-id and domain combinations.
 */
package com.tordenix.intellij.core;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class REvent {
    /**
     * Overwritten by RDataHelper.addREvent when the event is queued.
     */
    private String eventTime;
    private String domain;
    private EventTypeEnum eventType;
    private String traceId;
    private TraceTypeEnum traceType;
    private String orgId;
    private String projectId;
    private String mergeRequestId;
    private String externuid;
    private Map<String, String> extraInfo;

    public REvent(EventTypeEnum eventType) {
        this.eventType = eventType;
    }

    public REvent(EventTypeEnum eventType, String traceId) {
        this.eventType = eventType;
        this.traceId = traceId;
    }

    public REvent(EventTypeEnum eventType, String traceId, String domain) {
        this.eventType = eventType;
        this.traceId = traceId;
        this.domain = domain;
    }
}
