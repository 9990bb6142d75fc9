/*
 * Extends lsp4j's InitializeResult with an extra experimental field of type Object, exposed
 * through plain getter and setter.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.google.gson.annotations.JsonAdapter;

import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.jsonrpc.json.adapters.JsonElementTypeAdapter;

public class InitializeResultExt extends InitializeResult {
    /**
     * With this adapter, Gson reads the experimental value as a raw JSON element instead of
     * mapping it to a fixed type.
     */
    @JsonAdapter(JsonElementTypeAdapter.Factory.class)
    private Object experimental;

    public Object getExperimental() {
        return experimental;
    }

    public void setExperimental(Object experimental) {
        this.experimental = experimental;
    }
}
