// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.util;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;

/** Gradle's ids. */
public final class GradleConstants {
    public static final ProjectSystemId SYSTEM_ID = new ProjectSystemId("GRADLE");

    private GradleConstants() {
    }
}
