/*
 * Data carrier for one event. Lombok generates accessors, equals/hashCode, toString, a builder,
 * and no-args and all-args constructors. The hand-written constructors below fill only the leading
 * fields.
 */
package com.tordenix.intellij.core;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class REvent {
	private String eventTime;
	private String domain;
	private EventTypeEnum eventType;
	private String traceId;
	private TraceTypeEnum traceType;
	private String orgId;
	private String projectId;
	private String mergeRequestId;
	private String externuid;
	private Map<String , String> extraInfo;

	/**
	 * Fields not passed in, including extraInfo, stay null, and each wider overload adds one more
	 * field.
	 */
	public REvent(EventTypeEnum event){
		this.eventType = event;
	}

	public REvent(EventTypeEnum event,String traceId){
		this.eventType = event;
		this.traceId = traceId;
	}

	public REvent(EventTypeEnum event,String traceId,String domain){
		this.eventType = event;
		this.traceId = traceId;
		this.domain = domain;
	}
}
