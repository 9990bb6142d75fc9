package com.tordenix.intellij.qoder.common;

import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * The assistant's build-time configuration: the features of this build (keys of BuildFeature,
 * read from build-feature.properties), the IDE it runs in and the home directory of the language
 * server.
 */
public final class CosyConfig {
    private static final Logger LOG = Logger.getInstance(CosyConfig.class);

    private static final String FEATURE_FILE = "/build-feature.properties";

    private static final String QODER_PRODUCT = "qoder";

    public static final String IDE_NAME = ApplicationInfo.getInstance().getVersionName();

    public static final String IDE_VERSION = ApplicationInfo.getInstance().getFullVersion();

    private static final Properties FEATURES = loadFeatures();

    private CosyConfig() {
    }

    /**
     * The language server's home directory, .qoder under the user's home.
     */
    public static Path getHomeDirectory() {
        return Paths.get(System.getProperty("user.home"), ".qoder");
    }

    public static String getFeature(String key, String defaultValue) {
        return FEATURES.getProperty(key, defaultValue);
    }

    public static boolean getFeature(String key, boolean defaultValue) {
        String value = FEATURES.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The comma-separated feature list under the key, e.g. "a, b" gives [a, b]; the default without
     * one.
     */
    public static List<String> getFeature(String key, List<String> defaultValue) {
        String value = FEATURES.getProperty(key);
        return value == null ? defaultValue : Arrays.stream(value.split(",")).map(String::trim).collect(Collectors.toList());
    }

    /**
     * Whether the comma-separated feature list under the key names the feature.
     */
    public static boolean containsFeature(String key, String feature) {
        String value = FEATURES.getProperty(key);
        return value != null && Arrays.stream(value.split(",")).map(String::trim).anyMatch(feature::equals);
    }

    /**
     * Whether this is the Qoder build of the assistant rather than the Lingma one.
     */
    public static boolean isQoderEnabled() {
        return StringUtils.equalsIgnoreCase(QODER_PRODUCT, getFeature(BuildFeature.PRODUCT.getKey(), ""));
    }

    /**
     * Whether this build runs next edits on the newer engine (typing asks for an inline edit,
     * which brings the completion along) instead of inline completion with its next-line follow-up.
     */
    public static boolean useNewNesFeature() {
        return getFeature("nes.new.enabled", false);
    }

    private static Properties loadFeatures() {
        Properties properties = new Properties();
        try (InputStream stream = CosyConfig.class.getResourceAsStream(FEATURE_FILE)) {
            if (stream != null) {
                properties.load(stream);
            }
        } catch (IOException e) {
            LOG.warn("read build features failed", e);
        }
        return properties;
    }
}
