package com.tordenix.commons.log;

/**
 * Tells a long task whether the user has cancelled it.
 */
@FunctionalInterface
public interface Indicator {
    /** Never cancelled. */
    Indicator DEFAULT = () -> false;

    boolean isCancelled();
}
