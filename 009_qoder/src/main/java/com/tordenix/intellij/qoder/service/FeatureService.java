/*
 * Keeps one process-wide map of feature values by key. updateFeatures merges what was published,
 * so keys missing from a later publish keep their earlier value.
 */
package com.tordenix.intellij.qoder.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The experimental features the language server published last, by name.
 */
public final class FeatureService {
    private static final FeatureService INSTANCE = new FeatureService();

    private final Map<String, String> features = new ConcurrentHashMap<>();

    public static FeatureService getInstance() {
        return INSTANCE;
    }

    public void updateFeatures(Map<String, String> published) {
        features.putAll(published);
    }

    /**
     * A key that has never been published returns defaultValue.
     */
    public String getFeature(String key, String defaultValue) {
        return features.getOrDefault(key, defaultValue);
    }
}
