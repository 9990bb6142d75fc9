/*
 * Keeps the Cnkit settings model as a persistent component: the platform writes it to the named
 * XML file via getState and restores it via loadState, and plugin code uses getModel and setModel.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.config.CnkitConfigModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "CnkitStore", storages = {
    @Storage("alibaba-toolkit-cnkit.xml")
})
public class CnkitStore implements PersistentStateComponent<CnkitConfigModel> {
    // Initialised eagerly so a first save before any load still has a model to write.
    private CnkitConfigModel model = new CnkitConfigModel();

    public CnkitStore() {
    }

    public CnkitConfigModel getState() {
        return this.model;
    }

    public void loadState(@NotNull CnkitConfigModel model) {
        // Fills the existing model in place from the loaded one, leaving any reference handed out
        // by getModel valid.
        XmlSerializerUtil.copyBean(model, this.model);
    }

    public CnkitConfigModel getModel() {
        return model;
    }

    public void setModel(CnkitConfigModel model) {
        this.model = model;
    }
}
