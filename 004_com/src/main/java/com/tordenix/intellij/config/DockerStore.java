/*
 * Holds one DockerModel that the IDE persists as this component's state; getState returns the live
 * object, so whatever setModel last stored is what gets saved.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.cloudnative.model.DockerModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "DockerStore", storages = @Storage(value = "alibaba-toolkit-settings.xml"))
public class DockerStore implements PersistentStateComponent<DockerModel> {
    private DockerModel model = new DockerModel();

    @Override public DockerModel getState() {
        return model;
    }

    @Override public void loadState(@NotNull DockerModel model) {
        // Copies fields into the held object rather than replacing it, keeping earlier getModel
        // references current.
        XmlSerializerUtil.copyBean(model,  this.model);
    }

    public DockerModel getModel() {
        return model;
    }

    public void setModel(DockerModel model) {
        this.model = model;
    }
}
