/*
 * Resolves UI text from the "messageBundle" resource bundle in the locale chosen in the plugin's
 * saved settings instead of the IDE locale. Every static lookup goes through one shared instance.
 * updateBundle replaces that instance, sets the JVM default locale and clears the ResourceBundle
 * cache, so the next lookup runs findBundle again with the new display language. message,
 * messageVpc and messageQoder replace the <PLUGIN_NAME> and <SIMPLE_NAME> placeholders with the
 * values of two bundle keys. messageVpc and messageQoder first try a suffixed key and fall back to
 * the plain key when that value is blank.
 */
package com.tordenix.intellij.cosy.ui.search.location;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.DynamicBundle;
import com.intellij.openapi.diagnostic.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class CosyBundle extends DynamicBundle {
    private static final Logger LOG = Logger.getInstance(CosyBundle.class);

    @NonNls
    private static final String BUNDLE = "messageBundle";

    /**
     * Loaded on the first Chinese chat-language lookup and kept after that. It stays an empty
     * Properties if the resource is missing or fails to load, and is not read again.
     */
    private static Properties ZH_PROPERTIES = null;

    /**
     * Read by every static lookup method; updateBundle swaps it for a fresh instance so nothing
     * cached under the previous locale is reused.
     */
    private static CosyBundle instance = new CosyBundle();

    private CosyBundle() {
        super(BUNDLE);
    }

    public static void updateBundle() {
        instance = new CosyBundle();

        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        if (setting != null) {
            // force bundle using cosy selected locale
            Locale.setDefault(new Locale(setting.getDisplayLanguage()));
        }

        // Without clearing the cache, ResourceBundle could return the bundle already loaded for
        // the old locale instead of going through findBundle again.
        ResourceBundle.clearCache();
    }

    public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
            Object @NotNull ... params) {
        String value = instance.getMessage(key, params);
        // A cheap pre-check covering both placeholders, so plain values skip the two extra
        // lookups. For example, "Open <SIMPLE_NAME>" with a simple name of "Foo" becomes "Open
        // Foo".
        if (value.contains("NAME>")) {
            String fullName = instance.getMessage("cosy.plugin.name");
            String simpleName = instance.getMessage("cosy.plugin.simple.name");

            return value.replace("<PLUGIN_NAME>", fullName).replace("<SIMPLE_NAME>", simpleName);
        } else {
            return value;
        }
    }

    public static @NotNull @Nls String messageWithChatLanguage(
        @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();

        if (setting != null) {
            String chatLanguage = setting.getChatLanguage();
            String displayLanguage = setting.getDisplayLanguage();

            // The Chinese file is used only when the chat language is set, differs from the
            // display language and contains "zh" or "cn". Chat "zh" with display "en" uses it;
            // chat "zh" with display "zh" goes straight to message.
            if (!Objects.equals(chatLanguage, displayLanguage) && chatLanguage != null
                && (chatLanguage.contains("zh") || chatLanguage.contains("cn"))) {

                if (ZH_PROPERTIES == null) {
                    ZH_PROPERTIES = new Properties();
                    try (InputStream stream = CosyBundle.class.getResourceAsStream("/messageBundle_zh.properties")) {
                        if (stream != null) {
                            InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                            ZH_PROPERTIES.load(reader);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                // A value found here is returned as stored, with no parameter or placeholder
                // substitution. Keys missing from the file fall through to the normal localized
                // lookup.
                if (ZH_PROPERTIES.containsKey(key)) {
                    return ZH_PROPERTIES.getProperty(key);
                }
            }
        }

        return message(key, params);
    }

    /**
     * The plugin's display language, such as "zh" or "en": the saved setting, or the default
     * display language when nothing is saved yet.
     */
    public static String getPluginLanguage() {
        CosySetting setting = CosyPersistentSetting.getInstance().getState();
        return setting != null ? setting.getDisplayLanguage() : CosySetting.getDefaultDisplayLanguage().getLanguage();
    }

    public static boolean contains(String key) {
        return instance.containsKey(key);
    }

    public static @NotNull @Nls String messageVpc(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
        Object @NotNull ... params) {
        final String originKey = key;

        // The VPC feature counts as off when it is not configured, so the plain key is used.
        if (CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false)) {
            key = key + ".vpc";
        }

        String fullName = instance.getMessage("cosy.plugin.name");
        String simpleName = instance.getMessage("cosy.plugin.simple.name");

        // The empty-string default turns a missing key into a blank value, which triggers the
        // fallback. With VPC on, "a.b" first tries "a.b.vpc" and then "a.b" if that is missing or
        // blank.
        String value = instance.messageOrDefault(key, "", params);

        if (StringUtils.isBlank(value)) {
            value = instance.messageOrDefault(originKey, "", params);
        }

        return value.replace("<PLUGIN_NAME>", fullName).replace("<SIMPLE_NAME>", simpleName);
    }

    public static @NotNull @Nls String messageQoder(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key,
        Object @NotNull ... params) {
        final String originKey = key;

        // Same fallback scheme as messageVpc, with a ".qoder" suffix; the placeholder names are
        // fetched only when the value needs them.
        if (CosyConfig.isQoderEnabled()) {
            key = key + ".qoder";
        }

        String value = instance.messageOrDefault(key, "", params);

        if (StringUtils.isBlank(value)) {
            value = instance.messageOrDefault(originKey, "", params);
        }

        if (value.contains("NAME>")) {
            String fullName = instance.getMessage("cosy.plugin.name");
            String simpleName = instance.getMessage("cosy.plugin.simple.name");

            return value.replace("<PLUGIN_NAME>", fullName).replace("<SIMPLE_NAME>", simpleName);
        } else {
            return value;
        }
    }

    public static @NotNull Supplier<@Nls String> messagePointer(
        @NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
        // The returned supplier resolves the text when it is called, not here. Placeholders are
        // not substituted.
        return instance.getLazyMessage(key, params);
    }

    @Override
    protected ResourceBundle findBundle(@NotNull String pathToBundle, @NotNull ClassLoader baseLoader,
            @NotNull ResourceBundle.Control control) {
        // Uses the display language from the saved settings, or the default display locale when
        // nothing is saved, so the bundle follows the plugin setting rather than the IDE locale.
        CosySetting settings = CosyPersistentSetting.getInstance().getState();
        Locale locale;

        if (settings == null) {
            locale = CosySetting.getDefaultDisplayLanguage();
        } else {
            locale = new Locale(settings.getDisplayLanguage());
        }

        final ResourceBundle bundle = ResourceBundle.getBundle(pathToBundle, locale, baseLoader, control);

        if (bundle != null) {
            LOG.debug("found bundle locate:" + bundle.getLocale());
            return bundle;
        }

        LOG.warn("cannot found bundle locate, using super finder");
        return super.findBundle(pathToBundle, baseLoader, control);
    }
}
