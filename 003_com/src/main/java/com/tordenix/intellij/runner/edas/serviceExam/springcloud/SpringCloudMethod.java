/*
 * Names the HTTP methods a test can use, plus ALL.
 */
package com.tordenix.intellij.runner.edas.serviceExam.springcloud;

public enum SpringCloudMethod {
    GET,POST,PUT,DELETE,ALL;
    /**
     * Exact, case-sensitive name match; "get" or null returns null, not a default.
     */
    public static SpringCloudMethod getByName(String name) {
        for (SpringCloudMethod value : SpringCloudMethod.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
