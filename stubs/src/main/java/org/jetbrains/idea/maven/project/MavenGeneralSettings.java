// Stand-in for the IDE's bundled Maven plugin (org.jetbrains.idea.maven): only the members this project calls.
package org.jetbrains.idea.maven.project;

/** Which Maven and settings file builds use. */
public class MavenGeneralSettings {
    private String mavenHome = "";
    private String userSettingsFile = "";

    public String getMavenHome() {
        return mavenHome;
    }

    public void setMavenHome(String mavenHome) {
        this.mavenHome = mavenHome;
    }

    public String getUserSettingsFile() {
        return userSettingsFile;
    }

    public void setUserSettingsFile(String userSettingsFile) {
        this.userSettingsFile = userSettingsFile;
    }
}
