package com.tordenix.intellij.util;

import com.tordenix.commons.util.settings.GlobalConfigs;
import com.google.gson.Gson;
import com.intellij.ide.util.PropertiesComponent;

import java.util.Optional;

/**
 * The toolkit's small application-wide values, kept in the IDE's properties.
 */
public final class StorageUtils {
    private static final Gson GSON = new Gson();

    private StorageUtils() {
    }

    public static Optional<String> getValue(String key) {
        return Optional.ofNullable(PropertiesComponent.getInstance().getValue(key));
    }

    public static void setValue(String key, String value) {
        PropertiesComponent.getInstance().setValue(key, value);
    }

    /** The stored value of a global setting (kept as JSON), else its current value. */
    public static <T> T getValue(GlobalConfigs.Config<T> config) {
        return getValue(config.getKey()).map(json -> GSON.fromJson(json, config.getType())).orElseGet(config::getValue);
    }
}
