/*
 * Checks whether a runtime name starts with "java" in any case, so "Java8" counts; null gives
 * false.
 */
package com.tordenix.commons.function;

/**
 * Tells runtimes apart.
 */
public final class RuntimeService {
    private RuntimeService() {
    }

    public static boolean isJava(String runtime) {
        return runtime != null && runtime.toLowerCase().startsWith("java");
    }
}
