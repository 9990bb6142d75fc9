// Stand-in for the Gradle Tooling API (org.gradle.tooling, served from Gradle's own repository, not Maven Central): only the members this project calls.
package org.gradle.tooling.model;

import java.io.File;

/** A Gradle project: its folder, where it builds to, and its sub-projects. */
public interface GradleProject {
    File getProjectDirectory();

    File getBuildDirectory();

    DomainObjectSet<? extends GradleProject> getChildren();
}
