/*
 * Persists the signed-in user of the code review service in alibaba-toolkit-current-user.xml.
 * getState hands the platform the same object getModel returns, so changes to that object are what
 * get saved.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.CurrentUserModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The signed-in user of the code review service.
 */
@State(name = "CurrentUserStore", storages = {
    @Storage("alibaba-toolkit-current-user.xml")
})
public class CurrentUserStore implements PersistentStateComponent<CurrentUserModel> {
    private CurrentUserModel model = new CurrentUserModel();

    @Override
    public CurrentUserModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull CurrentUserModel state) {
        // Loaded fields are copied onto the current instance, so holders of the model keep an
        // up-to-date object.
        XmlSerializerUtil.copyBean(state, model);
    }

    public synchronized CurrentUserModel getModel() {
        return model;
    }

    public synchronized void setModel(CurrentUserModel model) {
        this.model = model;
    }
}
