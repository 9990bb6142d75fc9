// Stand-in for the IDE's external build system support (com.intellij.openapi.externalSystem): only the members this project calls.
package com.intellij.openapi.externalSystem.service.project;

import com.intellij.openapi.externalSystem.model.DataNode;
import com.intellij.openapi.externalSystem.model.ExternalProjectInfo;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** What is known of a project's build system projects: its own folder, when it holds a build script. */
public class ProjectDataManager {
    private static final ProjectDataManager INSTANCE = new ProjectDataManager();

    public static ProjectDataManager getInstance() {
        return INSTANCE;
    }

    public Collection<ExternalProjectInfo> getExternalProjectsData(Project project, ProjectSystemId systemId) {
        List<ExternalProjectInfo> infos = new ArrayList<>();
        String base = project.getBasePath();
        if (base != null && (new File(base, "build.gradle").isFile() || new File(base, "build.gradle.kts").isFile())) {
            infos.add(new ExternalProjectInfo(new DataNode<>(new ProjectData(new File(base).getName(), null, null, base))));
        }
        return infos;
    }
}
