// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.service.ui;

import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** Picks one of the project's build system projects. */
public class SelectExternalProjectDialog extends DialogWrapper {
    private final JComboBox<String> combo = new JComboBox<>();
    private final java.util.List<ProjectData> projects = new java.util.ArrayList<>();

    /**
     * The current argument is ignored here, so the combo starts on the first project found,
     * whereas the platform dialog preselects the given project.
     */
    public SelectExternalProjectDialog(ProjectSystemId systemId, Project project, ProjectData current) {
        super(project);
        for (ExternalProjectInfo info : ProjectDataManager.getInstance().getExternalProjectsData(project, systemId)) {
            ProjectData data = info.getExternalProjectStructure().getData();
            projects.add(data);
            combo.addItem(data.getExternalName());
        }
        setTitle("Select Project");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return combo;
    }

    public ProjectData getResult() {
        int i = combo.getSelectedIndex();
        return i < 0 ? null : projects.get(i);
    }
}
