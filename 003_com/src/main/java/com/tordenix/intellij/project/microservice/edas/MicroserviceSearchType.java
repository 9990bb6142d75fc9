package com.tordenix.intellij.project.microservice.edas;

/**
 * Search modes for listing services: toString gives the display label, and getByName turns a
 * stored name back into a constant.
 */
public enum MicroserviceSearchType {
    providerIp, app, service, none;

    @Override
    public String toString() {
        switch (name()) {
            case "providerIp":
                return "按IP查询";
            case "app":
                return "按应用查询";
            case "service":
                return "按服务名查询";
            case "none":
                return "无";
            default:
                return name();
        }
    }

    /**
     * Exact, case-sensitive match on the constant name. A null or unknown value, such as "IP",
     * yields none.
     */
    public static MicroserviceSearchType getByName(String val) {
        for (MicroserviceSearchType type : MicroserviceSearchType.values()) {
            if (type.name().equals(val)) {
                return type;
            }
        }
        return none;
    }
}
