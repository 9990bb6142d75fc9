/*
 * Plain bean of the log upload settings: three switches and five strings, each with a getter and
 * setter and no checks. Any string may be null or empty, and setting one field never touches
 * another.
 */
package com.tordenix.intellij.model.sls;

/**
 * The console output upload settings: whether the build and deploy outputs go to a log store,
 * which one (account profile, region, project, store), and a text added to each line.
 */
public class SlsModel {
    /**
     * Held apart from compileEnabled and deployEnabled; nothing in this class ties the three
     * together, so callers combine them themselves.
     */
    private boolean enabled;
    private boolean compileEnabled;
    private boolean deployEnabled;
    /**
     * The four selections are bare strings with no link between them. Changing the profile or
     * region does not clear the project or log store chosen under the old one.
     */
    private String selectedProfileName;
    private String selectedRegionId;
    private String selectedProject;
    private String selectedLogStore;
    /**
     * Stored as given, so null stays null; no default text is filled in here.
     */
    private String customContent;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCompileEnabled() {
        return compileEnabled;
    }

    public void setCompileEnabled(boolean compileEnabled) {
        this.compileEnabled = compileEnabled;
    }

    public boolean isDeployEnabled() {
        return deployEnabled;
    }

    public void setDeployEnabled(boolean deployEnabled) {
        this.deployEnabled = deployEnabled;
    }

    public String getSelectedProfileName() {
        return selectedProfileName;
    }

    public void setSelectedProfileName(String selectedProfileName) {
        this.selectedProfileName = selectedProfileName;
    }

    public String getSelectedRegionId() {
        return selectedRegionId;
    }

    public void setSelectedRegionId(String selectedRegionId) {
        this.selectedRegionId = selectedRegionId;
    }

    public String getSelectedProject() {
        return selectedProject;
    }

    public void setSelectedProject(String selectedProject) {
        this.selectedProject = selectedProject;
    }

    public String getSelectedLogStore() {
        return selectedLogStore;
    }

    public void setSelectedLogStore(String selectedLogStore) {
        this.selectedLogStore = selectedLogStore;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void setCustomContent(String customContent) {
        this.customContent = customContent;
    }
}
