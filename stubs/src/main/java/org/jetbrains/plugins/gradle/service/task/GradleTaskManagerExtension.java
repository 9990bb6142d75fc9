// Stand-in for the IDE's bundled Gradle plugin (org.jetbrains.plugins.gradle): only the members this project calls.
package org.jetbrains.plugins.gradle.service.task;

import com.intellij.openapi.externalSystem.model.ExternalSystemException;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener;

import org.jetbrains.plugins.gradle.settings.GradleExecutionSettings;

import java.util.List;

/** Hooks into each run of Gradle tasks; returning true means the extension ran them itself. */
public interface GradleTaskManagerExtension {
    boolean executeTasks(ExternalSystemTaskId id, List<String> taskNames, String projectPath,
                         GradleExecutionSettings settings, String jvmParametersSetup,
                         ExternalSystemTaskNotificationListener listener) throws ExternalSystemException;

    boolean cancelTask(ExternalSystemTaskId id, ExternalSystemTaskNotificationListener listener)
            throws ExternalSystemException;
}
