package com.tordenix.intellij.project.dubbo.model;

/**
 * A Maven or Gradle project a new Dubbo module is put under: its coordinates and root folder.
 */
public class ProjectInfo {
    private String groupId;
    private String artifactId;
    private String version;
    private String rootPath;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }
}
