/*
 * Mutable set of options for one generated project, read by ScaService.generateProject, which
 * sends most fields as query parameters of the same names. The constructor takes everything except
 * the generator path. Set that with setAction before generating, or generateProject uses its
 * default zip path.
 */
package com.tordenix.commons.sca.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * What the generator is asked to build: the project's options and coordinates, its dependencies,
 * the folder it goes into and the generator path (action) of its type.
 */
public class GeneratorModel {
    private String type;
    private String language;
    private String bootVersion;
    private String baseDir;
    private String groupId;
    /**
     * Also names the saved archive as artifactId + ".zip", so a null here gives "null.zip".
     */
    private String artifactId;
    private String name;
    private String description;
    private String packageName;
    private String packaging;
    private String javaVersion;
    /**
     * Ids of dependencies, joined with commas in the request; the constructor replaces null with
     * an empty list.
     */
    private List<String> dependencies;
    /**
     * Generator path of the project type, as BuildTypeParam.getAction gives it; null means the
     * default zip path.
     */
    private String action;

    public GeneratorModel(String type, String language, String bootVersion, String baseDir, String groupId,
                          String artifactId, String name, String description, String packageName, String packaging,
                          String javaVersion, List<String> dependencies) {
        this.type = type;
        this.language = language;
        this.bootVersion = bootVersion;
        this.baseDir = baseDir;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.name = name;
        this.description = description;
        this.packageName = packageName;
        this.packaging = packaging;
        this.javaVersion = javaVersion;
        // Null becomes a new empty list so generateProject can join it; setDependencies stores its
        // argument as given.
        this.dependencies = dependencies == null ? new ArrayList<>() : dependencies;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public void setBootVersion(String bootVersion) {
        this.bootVersion = bootVersion;
    }

    public String getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(String baseDir) {
        this.baseDir = baseDir;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackaging() {
        return packaging;
    }

    public void setPackaging(String packaging) {
        this.packaging = packaging;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public void setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
    }

    /**
     * Returns the stored list itself, so changes the caller makes alter the model.
     */
    public List<String> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<String> dependencies) {
        this.dependencies = dependencies;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
