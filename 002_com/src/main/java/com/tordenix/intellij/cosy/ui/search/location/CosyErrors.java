/*
 * Builds error text from the "cosy.ErrorMessages" bundle, loaded once when the class initialises,
 * using SLF4J "{}" formatting.
 */
package com.tordenix.intellij.cosy.ui.search.location;

import java.util.ResourceBundle;

import org.jetbrains.annotations.PropertyKey;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

public class CosyErrors {

    public static final String BUNDLE_FQN = "cosy.ErrorMessages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_FQN);

    public static String errorMessage(@PropertyKey(resourceBundle = BUNDLE_FQN) String errorKey, Object... data) {
        // For a known key with text "failed {}" and data "x", the result is "<key> - failed x". An
        // unknown key is itself formatted as the pattern, without a prefix.
        if (RESOURCE_BUNDLE.containsKey(errorKey)) {
            String errorMessage = RESOURCE_BUNDLE.getString(errorKey);
            FormattingTuple message = MessageFormatter.arrayFormat(errorMessage, data);
            return errorKey + " - " + message.getMessage();
        } else {
            return MessageFormatter.arrayFormat(errorKey, data).getMessage();
        }
    }
}
