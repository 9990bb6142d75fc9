package com.tordenix.intellij.core;

/**
 * The product area a telemetry event belongs to; its name() is what is sent.
 */
public enum EventDomainEnum {
    CLOUD, CODEUP_CR
}
