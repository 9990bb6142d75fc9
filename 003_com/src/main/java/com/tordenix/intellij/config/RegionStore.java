/*
 * Persists the default region and the debug flag in alibaba-toolkit-region.xml.
 * AccountConfigurable reads and changes this model in place, and because getState returns the same
 * object, those changes are saved.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.util.RegionModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The default region and the debug switch.
 */
@State(name = "RegionStore", storages = {
    @Storage("alibaba-toolkit-region.xml")
})
public class RegionStore implements PersistentStateComponent<RegionModel> {
    private RegionModel model = new RegionModel();

    @Override
    public RegionModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull RegionModel state) {
        // Copies the loaded id, name and debug flag onto the existing model rather than replacing
        // it.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized RegionModel getModel() {
        return model;
    }

    public synchronized void setModel(RegionModel model) {
        this.model = model;
    }
}
