/*
 * Persists the looked-up repository members, keyed by organization and repository path, in
 * alibaba-toolkit-project-member.xml. The model given out by getModel is the one the platform
 * saves, and setModel swaps in a new instance for later saves and loads.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.ProjectMemberModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The members of the repositories the code review client has looked up, by organization and repository path.
 */
@State(name = "ProjectMemberStore", storages = {
    @Storage("alibaba-toolkit-project-member.xml")
})
public class ProjectMemberStore implements PersistentStateComponent<ProjectMemberModel> {
    private ProjectMemberModel model = new ProjectMemberModel();

    @Override
    public ProjectMemberModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull ProjectMemberModel state) {
        // Copies the loaded values into the model already held, so code that fetched it earlier
        // sees the loaded members.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized ProjectMemberModel getModel() {
        return model;
    }

    public synchronized void setModel(ProjectMemberModel model) {
        this.model = model;
    }
}
