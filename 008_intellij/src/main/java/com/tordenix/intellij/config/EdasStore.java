/*
 * Persists a single EdasPreferenceModel through IntelliJ's state mechanism under the name
 * EdasStore, in its own XML file. loadState copies saved values into the existing instance with
 * XmlSerializerUtil.copyBean, so references obtained earlier through getModel see the loaded
 * values.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.config.EdasPreferenceModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(
        name = "EdasStore",
        storages = {@Storage("alibaba-toolkit-edas.xml")}
)
public class EdasStore implements PersistentStateComponent<EdasPreferenceModel> {

    public EdasStore(){
        this.model = new EdasPreferenceModel();
    }

    private EdasPreferenceModel model;

    @Override
    public EdasPreferenceModel getState() {
        return this.model;
    }

    @Override
    public void loadState(@NotNull EdasPreferenceModel model) {
        XmlSerializerUtil.copyBean(model, this.model);
    }

    public EdasPreferenceModel getModel() {
        return model;
    }

    public void setModel(EdasPreferenceModel model) {
        // Replacing the instance leaves earlier holders with the old model; getState returns the
        // new one from then on.
        this.model = model;
    }
}
