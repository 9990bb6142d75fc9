/*
 * Persists a single DockerModel through IntelliJ's state mechanism under the name DockerStore.
 * loadState copies saved values into the existing instance with XmlSerializerUtil.copyBean, so
 * references obtained earlier through getModel see the loaded values.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.DockerModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 用来存储docker相关配置
 */
@State(
        name = "DockerStore",
        storages = {@Storage("alibaba-toolkit-settings.xml")}
)
public class DockerStore implements PersistentStateComponent<DockerModel> {
    public DockerStore(){
        this.model = new DockerModel();
    }

    private DockerModel model;

    @Override
    public DockerModel getState() {
        return this.model;
    }

    @Override
    public void loadState(@NotNull DockerModel model) {
        XmlSerializerUtil.copyBean(model, this.model);
    }

    public DockerModel getModel() {
        return model;
    }

    public void setModel(DockerModel model) {
        // Replacing the instance leaves earlier holders with the old model; getState returns the
        // new one from then on.
        this.model = model;
    }
}
