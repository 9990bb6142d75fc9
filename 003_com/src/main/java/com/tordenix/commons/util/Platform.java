package com.tordenix.commons.util;

/**
 * The IDE a request comes from.
 */
public enum Platform {
    IDEA, ECLIPSE
}
