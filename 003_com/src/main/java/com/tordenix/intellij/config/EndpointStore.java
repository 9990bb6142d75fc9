/*
 * Persists the EDAS endpoint and proxy settings in alibaba-toolkit-endpoint.xml. The object
 * returned by getModel is the one the platform serializes, and after setModel the new instance
 * takes its place for both saving and loading.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The EDAS endpoint and the proxy to reach it through.
 */
@State(name = "EndpointStore", storages = {
    @Storage("alibaba-toolkit-endpoint.xml")
})
public class EndpointStore implements PersistentStateComponent<EndpointModel> {
    private EndpointModel model = new EndpointModel();

    @Override
    public EndpointModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull EndpointModel state) {
        // Fills the existing model from the loaded state, keeping earlier references valid.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized EndpointModel getModel() {
        return model;
    }

    public synchronized void setModel(EndpointModel model) {
        this.model = model;
    }
}
