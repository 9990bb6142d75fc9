/*
 * Holds an organization's id and name. toString returns only the name, so a list or combo box
 * shows the name, and it returns null when no name is set.
 */
package com.tordenix.intellij.model.config;

/**
 * An organization of the code review service.
 */
public class OrganizationModel {
    private String organizationId;
    private String organizationName;

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    public String toString() {
        return organizationName;
    }
}
