package com.tordenix.commons.fc;

/**
 * The languages a function runs in, by the name Function Compute gives them.
 */
public enum Runtime {
    JAVA8("java8"),
    JAVA11("java11"),
    PYTHON2_7("python2.7"),
    PYTHON3("python3"),
    PYTHON36("python3.6"),
    NODEJS6("nodejs6"),
    NODEJS8("nodejs8"),
    NODEJS10("nodejs10"),
    NODEJS12("nodejs12"),
    PHP7_2("php7.2"),
    DOTNETCORE21("dotnetcore2.1"),
    CUSTOM("custom"),
    /** A runtime that this version does not know. */
    UNKNOWN_TO_SDK_VERSION(null);

    private final String value;

    Runtime(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The runtime of the name, or null for an unknown one. */
    public static Runtime fromValue(String value) {
        for (Runtime runtime : values()) {
            if (runtime.value != null && runtime.value.equalsIgnoreCase(value)) {
                return runtime;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
