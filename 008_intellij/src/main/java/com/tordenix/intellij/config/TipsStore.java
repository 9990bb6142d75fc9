/*
 * Persists a TipsModel as IDE component state in its own XML storage file: the platform calls
 * getState to save the live model and loadState to restore stored values into it.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.TipsModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "TipsStore",
        storages = {@com.intellij.openapi.components.Storage(value = "alibaba-toolkit-tips.xml")}
)
public class TipsStore implements PersistentStateComponent<TipsModel>{

    public TipsModel getModel() {
        return model;
    }

    public void setModel(TipsModel model) {
        this.model = model;
    }

    // Starts with a fresh model so getState has something to save before any state is loaded.
    private TipsModel model = new TipsModel();

    @Override
    @Nullable
    public TipsModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull TipsModel state) {
        // Copies the loaded values into the existing instance instead of replacing it, so callers
        // already holding getModel's result see them.
        XmlSerializerUtil.copyBean(state, model);
    }
}
