// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.service.project.wizard;

import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;

/** Imports a Gradle project. */
public class GradleProjectImportBuilder {
    private final ProjectDataManager dataManager;

    public GradleProjectImportBuilder(ProjectDataManager dataManager) {
        this.dataManager = dataManager;
    }

    public ProjectDataManager getDataManager() {
        return dataManager;
    }
}
