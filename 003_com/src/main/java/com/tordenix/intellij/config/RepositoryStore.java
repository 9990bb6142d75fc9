/*
 * Persists one RepositoryModel as stored IDE state. The platform reads it through getState when
 * saving and passes loaded data to loadState. Plugin code reads the model, or swaps it whole,
 * through the synchronized accessors.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.RepositoryModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The code review platform's project ids of the repository paths looked up so far.
 */
@State(name = "RepositoryStore", storages = {
    @Storage("alibaba-toolkit-repository.xml")
})
public class RepositoryStore implements PersistentStateComponent<RepositoryModel> {
    private RepositoryModel model = new RepositoryModel();

    @Override
    public RepositoryModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull RepositoryModel state) {
        // Copies the loaded bean's properties into the existing model instead of replacing it, so
        // a reference already fetched through getModel sees the loaded values.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized RepositoryModel getModel() {
        return model;
    }

    public synchronized void setModel(RepositoryModel model) {
        this.model = model;
    }
}
