// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.service.project.wizard;

import com.intellij.projectImport.ProjectImportProvider;

/** Offers the import of Gradle projects. */
public class GradleProjectImportProvider extends ProjectImportProvider {
    private final GradleProjectImportBuilder builder;

    public GradleProjectImportProvider(GradleProjectImportBuilder builder) {
        this.builder = builder;
    }

    public GradleProjectImportBuilder getBuilder() {
        return builder;
    }
}
