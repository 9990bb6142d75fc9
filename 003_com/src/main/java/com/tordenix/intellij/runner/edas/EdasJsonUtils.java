package com.tordenix.intellij.runner.edas;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * Formats the JSON answers of service tests for reading.
 */
public final class EdasJsonUtils {
    private EdasJsonUtils() {
    }

    /** The JSON indented; text that is no JSON as it is. */
    public static String prettyPrintJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return json;
        }
        try {
            return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(JsonParser.parseString(json));
        } catch (JsonSyntaxException e) {
            return json;
        }
    }
}
