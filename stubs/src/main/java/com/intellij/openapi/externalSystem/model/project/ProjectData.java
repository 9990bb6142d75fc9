// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.model.project;

/** A project of a build system: its name, coordinates and folder. */
public class ProjectData {
    private final String externalName;
    private final String group;
    private final String version;
    private final String ideProjectFileDirectoryPath;

    public ProjectData(String externalName, String group, String version, String ideProjectFileDirectoryPath) {
        this.externalName = externalName;
        this.group = group;
        this.version = version;
        this.ideProjectFileDirectoryPath = ideProjectFileDirectoryPath;
    }

    public String getExternalName() {
        return externalName;
    }

    public String getGroup() {
        return group;
    }

    public String getVersion() {
        return version;
    }

    public String getIdeProjectFileDirectoryPath() {
        return ideProjectFileDirectoryPath;
    }
}
