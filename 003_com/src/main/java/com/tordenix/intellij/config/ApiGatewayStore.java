/*
 * Holds the API gateway settings model as a persistent component: the platform saves it to the
 * named XML file through getState and passes stored values back through loadState, while plugin
 * code reads it or swaps it through getModel and setModel.
 */
package com.tordenix.intellij.config;

import com.tordenix.intellij.model.edas.config.ApiGatewayConfigModel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "ApiGatewayStore", storages = {
    @Storage("alibaba-toolkit-apiGateway.xml")
})
public class ApiGatewayStore implements PersistentStateComponent<ApiGatewayConfigModel> {
    // Starts as an empty model, so getState has something to return before any stored state has
    // been loaded.
    private ApiGatewayConfigModel model = new ApiGatewayConfigModel();

    @Nullable
    public ApiGatewayConfigModel getState() {
        return this.model;
    }

    public void loadState(@NotNull ApiGatewayConfigModel model) {
        // Copies the loaded values into the model already held instead of replacing the reference,
        // so an object earlier obtained from getModel sees them.
        XmlSerializerUtil.copyBean(model, this.model);
    }

    public ApiGatewayConfigModel getModel() {
        return model;
    }

    public void setModel(ApiGatewayConfigModel model) {
        this.model = model;
    }
}
