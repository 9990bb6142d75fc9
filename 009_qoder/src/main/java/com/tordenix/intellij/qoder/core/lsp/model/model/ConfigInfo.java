package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The plugin's remote configuration, a JSON tree read by dot-separated paths such as
 * "url_config.help".
 */
public class ConfigInfo {
    private final JsonObject root;

    public ConfigInfo(JsonObject root) {
        this.root = root == null ? new JsonObject() : root;
    }

    /**
     * Returns the string at the path, or the default when a step is missing or the value is not a
     * non-empty string.
     */
    public String getStringByPath(String path, String defaultValue) {
        JsonElement current = root;
        for (String step : path.split("\\.")) {
            if (current == null || !current.isJsonObject()) {
                return defaultValue;
            }
            current = current.getAsJsonObject().get(step);
        }
        if (current == null || !current.isJsonPrimitive() || current.getAsString().isEmpty()) {
            return defaultValue;
        }
        return current.getAsString();
    }
}
