// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.service.execution;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.util.Key;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.Arrays;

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

    /**
     * Skips super.writeExternal, so the base task's own state is not written, unlike the platform
     * class, which writes it first; readExternal likewise skips super.readExternal.
     */
    @Override
    public void writeExternal(Element element) {
        ExternalSystemTaskExecutionSettings s = taskExecutionSettings;
        if (s.getExternalProjectPath() != null) element.setAttribute("path", s.getExternalProjectPath());
        element.setAttribute("tasks", String.join(" ", s.getTaskNames()));
        if (s.getVmOptions() != null) element.setAttribute("vmOptions", s.getVmOptions());
        if (s.getScriptParameters() != null) element.setAttribute("scriptParameters", s.getScriptParameters());
    }

    @Override
    public void readExternal(Element element) {
        taskExecutionSettings.setExternalProjectPath(element.getAttributeValue("path"));
        String tasks = element.getAttributeValue("tasks", "");
        taskExecutionSettings.setTaskNames(tasks.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tasks.split(" "))));
        taskExecutionSettings.setVmOptions(element.getAttributeValue("vmOptions"));
        taskExecutionSettings.setScriptParameters(element.getAttributeValue("scriptParameters"));
    }
}
