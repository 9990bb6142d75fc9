package com.tordenix.intellij.service.edas;

/**
 * Whether the toolkit talks to a test environment of the cloud instead of the public one: set with
 * the system property toolkit.edas.route (its value is sent as the API route header).
 */
public final class TestEnvService {
    static final String ROUTE_PROPERTY = "toolkit.edas.route";

    private TestEnvService() {
    }

    public static String getApiRouteHeader() {
        return System.getProperty(ROUTE_PROPERTY, "");
    }

    public static boolean isTestEnv() {
        return !getApiRouteHeader().isEmpty();
    }
}
