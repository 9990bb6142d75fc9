package com.tordenix.commons.edas.diagnosis;

/**
 * The kinds of microservice a diagnosis looks for; the value is the scheme of a service address
 * such as "dubbo://com.example.DemoService?VERSION=1.0.0&GROUP=g".
 */
public enum ServiceType {
    HSF("hsf"),
    DUBBO("dubbo"),
    SPRING_CLOUD("springcloud");

    private final String value;

    ServiceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type whose value (or name) is the text, ignoring case; null for none. */
    public static ServiceType myValueOf(String text) {
        for (ServiceType type : values()) {
            if (type.value.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
