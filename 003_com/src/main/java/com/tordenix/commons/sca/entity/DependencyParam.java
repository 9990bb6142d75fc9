package com.tordenix.commons.sca.entity;

/**
 * A dependency the new project can start with.
 */
public class DependencyParam extends BasicParam {
    private String description;

    public String getDescription() {
        return description;
    }
}
