// Stand-in for the coding guidelines plugin (com.alibaba.intellij): only the members this project calls.
package com.alibaba.intellij.p3c.idea.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The guidelines' messages, from messages/P3cBundle.properties; an unknown key is answered with itself. */
public final class P3cBundle {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.P3cBundle");

    private P3cBundle() {
    }

    public static String getMessage(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
