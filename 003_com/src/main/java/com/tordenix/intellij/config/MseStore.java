/*
 * Wraps the Mse settings model as a persistent component that the platform stores in the named XML
 * file through getState and loadState, with getModel and setModel for plugin code.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "MseStore", storages = {
        @Storage("alibaba-toolkit-mse.xml")})
public class MseStore implements PersistentStateComponent<MseConfigModel> {

    // Never null at start, so saving works even before any stored state has arrived.
    private MseConfigModel model = new MseConfigModel();

    @Override
    public MseConfigModel getState() {
        return this.model;
    }

    @Override
    public void loadState(@NotNull final MseConfigModel model) {
        // Updates the held model field by field from the loaded copy rather than replacing the
        // object.
        XmlSerializerUtil.copyBean(model, this.model);
    }

    public MseConfigModel getModel() {
        return this.model;
    }

    public void setModel(MseConfigModel model) {
        this.model = model;
    }

}
