/*
 * Persists the organization the code review client works in, in alibaba-toolkit-organization.xml.
 * getState and getModel return the same object, so whatever callers change on it is written out
 * when the platform saves.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.OrganizationModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The organization the code review client works in.
 */
@State(name = "OrganizationStore", storages = {
    @Storage("alibaba-toolkit-organization.xml")
})
public class OrganizationStore implements PersistentStateComponent<OrganizationModel> {
    private OrganizationModel model = new OrganizationModel();

    @Override
    public OrganizationModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull OrganizationModel state) {
        // Copies the loaded values onto the existing object, so models already handed out reflect
        // the loaded organization.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized OrganizationModel getModel() {
        return model;
    }

    public synchronized void setModel(OrganizationModel model) {
        this.model = model;
    }
}
