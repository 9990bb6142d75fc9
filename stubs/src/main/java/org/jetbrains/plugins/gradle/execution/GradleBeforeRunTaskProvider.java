// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.execution;

import com.intellij.openapi.externalSystem.service.execution.ExternalSystemBeforeRunTask;
import com.intellij.openapi.util.Key;

/** Provides the "run Gradle task" step before a run. */
public final class GradleBeforeRunTaskProvider {
    public static final Key<ExternalSystemBeforeRunTask> ID = Key.create("Gradle.BeforeRunTask");

    private GradleBeforeRunTaskProvider() {
    }
}
