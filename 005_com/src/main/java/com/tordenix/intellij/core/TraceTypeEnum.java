/*
 * The four trace states an event can carry in REvent.traceType.
 */
package com.tordenix.intellij.core;

public enum TraceTypeEnum {
	NORMAL,
	START,
	SUCCESS,
	FAILED
}
