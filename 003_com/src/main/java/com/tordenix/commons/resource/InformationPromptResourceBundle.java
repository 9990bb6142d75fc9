package com.tordenix.commons.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The prompt messages that the deploy tasks print, from messages/InformationPromptResource.properties.
 */
public final class InformationPromptResourceBundle {
    private static final String BUNDLE = "messages.InformationPromptResource";

    private InformationPromptResourceBundle() {
    }

    /**
     * The message of the key with its {0}, {1}, ... filled from params; the key itself when the
     * bundle lacks it.
     */
    public static String getStringMessage(String key, Object... params) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(BUNDLE, Locale.getDefault(),
                    InformationPromptResourceBundle.class.getClassLoader())
                    .getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return params == null || params.length == 0 ? pattern : MessageFormat.format(pattern, params);
    }
}
