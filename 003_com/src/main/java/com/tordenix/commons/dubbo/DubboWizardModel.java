/*
 * Holds the wizard's answers as mutable fields with defaults. DubboService reads the coordinates,
 * build tool, registry, configuration type, Java version, root path and parent coordinates from
 * it.
 */
package com.tordenix.commons.dubbo;

import com.tordenix.commons.util.Platform;

/**
 * What the new Dubbo project wizard asks for: coordinates, build tool, registry, configuration
 * style, Java version, and where the project goes (its root, the parent project it joins).
 */
public class DubboWizardModel {
    public enum REGISTRY {
        NACOS, ZOOKEEPER
    }

    public enum CONFIGURATION_TYPE {
        ANNOTATION, XML
    }

    /**
     * With the default artifact id this gives the package com.example.dubbodemo.
     */
    private String groupId = "com.example";
    private String artifactId = "dubbo-demo";
    private String version = "1.0.0-SNAPSHOT";
    private String name;
    /**
     * Turned into the project root by Paths.get, so it must be set before generation.
     */
    private String rootPath;
    private String addAsToPath;
    private String parentPath;
    private String parentGroupId;
    /**
     * When non-null, the pom gets a parent block built from this and the parent group id and
     * version.
     */
    private String parentArtifactId;
    private String parentVersion;
    /**
     * A null project type is treated like MAVEN.
     */
    private ProjectType projectType = ProjectType.MAVEN;
    /**
     * A null registry gives the Nacos address and dependency, as NACOS does.
     */
    private REGISTRY registry = REGISTRY.NACOS;
    /**
     * Any value other than XML, null included, generates annotation-based configuration.
     */
    private CONFIGURATION_TYPE configurationType = CONFIGURATION_TYPE.ANNOTATION;
    /**
     * 8 or lower is written into the build files as "1.8".
     */
    private int javaVersion = 8;
    private Platform platform;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getAddAsToPath() {
        return addAsToPath;
    }

    public void setAddAsToPath(String addAsToPath) {
        this.addAsToPath = addAsToPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(String parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public String getParentArtifactId() {
        return parentArtifactId;
    }

    public void setParentArtifactId(String parentArtifactId) {
        this.parentArtifactId = parentArtifactId;
    }

    public String getParentVersion() {
        return parentVersion;
    }

    public void setParentVersion(String parentVersion) {
        this.parentVersion = parentVersion;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(ProjectType projectType) {
        this.projectType = projectType;
    }

    public REGISTRY getRegistry() {
        return registry;
    }

    public void setRegistry(REGISTRY registry) {
        this.registry = registry;
    }

    public CONFIGURATION_TYPE getConfigurationType() {
        return configurationType;
    }

    public void setConfigurationType(CONFIGURATION_TYPE configurationType) {
        this.configurationType = configurationType;
    }

    public int getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(int javaVersion) {
        this.javaVersion = javaVersion;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
