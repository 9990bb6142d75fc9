// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.util.Key;

/** Runs build system tasks before a run. */
public class ExternalSystemBeforeRunTask extends BeforeRunTask<ExternalSystemBeforeRunTask> {
    private final ProjectSystemId systemId;
    private final ExternalSystemTaskExecutionSettings taskExecutionSettings = new ExternalSystemTaskExecutionSettings();

    public ExternalSystemBeforeRunTask(Key<ExternalSystemBeforeRunTask> providerId, ProjectSystemId systemId) {
        super(providerId);
        this.systemId = systemId;
    }

    public ProjectSystemId getSystemId() {
        return systemId;
    }

    public ExternalSystemTaskExecutionSettings getTaskExecutionSettings() {
        return taskExecutionSettings;
    }
}
