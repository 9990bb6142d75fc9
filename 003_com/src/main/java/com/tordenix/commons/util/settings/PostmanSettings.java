package com.tordenix.commons.util.settings;

/**
 * Whether the online service-test connection is on, and the account profile it uses.
 */
public class PostmanSettings {
    private boolean enabled;
    private String profileName = "";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}
