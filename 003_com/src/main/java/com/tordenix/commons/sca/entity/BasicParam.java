package com.tordenix.commons.sca.entity;

/**
 * One choice of a project option (a Java version, a packaging, ...).
 */
public class BasicParam {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
