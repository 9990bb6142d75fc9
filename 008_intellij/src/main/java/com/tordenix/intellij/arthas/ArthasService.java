/*
 * Holds the project for lookups of running Java processes and of an ArthasProcess by Java pid.
 */
package com.tordenix.intellij.arthas;

import com.intellij.openapi.project.Project;

import java.util.List;

public class ArthasService {
    private final Project project;

    public ArthasService(Project project) {
        this.project = project;
    }

    public List<JavaProcess> getRunningJavaProcesses() {
        return null;
    }

    public ArthasProcess getArthasProcessByJavaPid(int pid) {
        return null;
    }
}
