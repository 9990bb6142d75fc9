/*
 * Persists the merge types offered by the code review client in alibaba-toolkit-merge-type.xml.
 * The platform saves the object getModel returns, so callers update settings by changing that
 * object or by passing a new one to setModel.
 */
package com.tordenix.intellij.config;

import com.alibaba.tala.codeup.model.entity.MergeTypeModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The merge types the code review client offers when merging.
 */
@State(name = "MergeTypeStore", storages = {
    @Storage("alibaba-toolkit-merge-type.xml")
})
public class MergeTypeStore implements PersistentStateComponent<MergeTypeModel> {
    private MergeTypeModel model = new MergeTypeModel();

    @Override
    public MergeTypeModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull MergeTypeModel state) {
        // Loading copies field values onto the model already held instead of swapping the
        // instance.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized MergeTypeModel getModel() {
        return model;
    }

    public synchronized void setModel(MergeTypeModel model) {
        this.model = model;
    }
}
