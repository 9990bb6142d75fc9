// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/** A message bundle read from properties files on the class path; a subclass may choose the locale. */
public class DynamicBundle {
    private final String pathToBundle;
    private ResourceBundle bundle;

    protected DynamicBundle(String pathToBundle) {
        this.pathToBundle = pathToBundle;
    }

    protected ResourceBundle findBundle(String pathToBundle, ClassLoader baseLoader, ResourceBundle.Control control) {
        return ResourceBundle.getBundle(pathToBundle, java.util.Locale.getDefault(), baseLoader, control);
    }

    private synchronized ResourceBundle bundle() {
        if (bundle == null) {
            bundle = findBundle(pathToBundle, getClass().getClassLoader(),
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        }
        return bundle;
    }

    public boolean containsKey(String key) {
        try {
            return bundle().containsKey(key);
        } catch (MissingResourceException e) {
            return false;
        }
    }

    public String messageOrDefault(String key, String defaultValue, Object... params) {
        if (!containsKey(key)) {
            return defaultValue;
        }
        String value = bundle().getString(key);
        return params.length == 0 ? value : MessageFormat.format(value, params);
    }

    /** A key the bundle lacks comes back as the key itself. */
    public String getMessage(String key, Object... params) {
        return messageOrDefault(key, key, params);
    }

    public Supplier<String> getLazyMessage(String key, Object... params) {
        return () -> getMessage(key, params);
    }
}
