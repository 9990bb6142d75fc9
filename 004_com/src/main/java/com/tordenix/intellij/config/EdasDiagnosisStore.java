/*
 * Persists a single EdasDiagnosisModel as component state and also keeps per-project models in a
 * separate in-memory map; getState and loadState touch only the single model, and the project
 * accessors touch only the map, so the two never exchange data.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.EdasDiagnosisModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

@State(name = "EdasDiagnosisStore", storages = @Storage(value = "alibaba-toolkit-edas.xml"))
public class EdasDiagnosisStore implements PersistentStateComponent<EdasDiagnosisModel> {

    /**
     * Keyed by project name; ConcurrentHashMap rejects null keys and values.
     */
    private ConcurrentHashMap<String, EdasDiagnosisModel> modelMap = new ConcurrentHashMap<>();

    private EdasDiagnosisModel model = new EdasDiagnosisModel();

    @Override
    public EdasDiagnosisModel getState() {
        return model;
    }

    @Override
    public void loadState(@NotNull EdasDiagnosisModel model) {
        XmlSerializerUtil.copyBean(model,  this.model);
    }

    /**
     * Returns null for a project never passed to setModel.
     */
    public EdasDiagnosisModel getModel(String projectName) {
        return modelMap.get(projectName);
    }

    public void setModel(String projectName, EdasDiagnosisModel model) {
        modelMap.put(projectName, model);
    }
}
