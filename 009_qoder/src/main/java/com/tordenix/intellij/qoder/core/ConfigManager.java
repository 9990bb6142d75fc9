package com.tordenix.intellij.qoder.core;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.ConfigInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Holds the remote configuration that the language server keeps in config.json under the home
 * directory. It is read once; a missing or broken file gives an empty configuration, so every
 * lookup falls back to its default.
 */
public enum ConfigManager {
    INSTANCE;

    private static final Logger LOG = Logger.getInstance(ConfigManager.class);

    private volatile ConfigInfo config;

    public ConfigInfo getConfig() {
        if (config == null) {
            config = new ConfigInfo(load());
        }
        return config;
    }

    private JsonObject load() {
        File file = CosyConfig.getHomeDirectory().resolve("config.json").toFile();
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(Files.readString(file.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            LOG.warn("read config failed: " + file, e);
            return null;
        }
    }
}
