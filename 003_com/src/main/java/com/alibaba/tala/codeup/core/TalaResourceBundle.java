/*
 * Static access to the tala-resources message bundle. The bundle is loaded on first use and held
 * through a soft reference. It can therefore be reclaimed under memory pressure, and the next
 * lookup then loads it again.
 */
package com.alibaba.tala.codeup.core;

import com.intellij.CommonBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class TalaResourceBundle {

    private static final String TALA_BUNDLE_NAME = "tala-resources";

    private static Reference<ResourceBundle> talaResBundle;

    private TalaResourceBundle() {
    }

    public static String getString(@PropertyKey(resourceBundle = TALA_BUNDLE_NAME) @NotNull String key) {
        // An unknown key makes ResourceBundle.getString throw MissingResourceException.
        return getBundle().getString(key);
    }

    public static String getStringByParms(@NotNull @PropertyKey(resourceBundle = TALA_BUNDLE_NAME) String key, @NotNull Object... params) {
        // Fills the given parameters into the message through the platform's CommonBundle.
        return CommonBundle.message(getBundle(), key, params);
    }

    private static ResourceBundle getBundle() {
        ResourceBundle bundle = (ResourceBundle) SoftReference.dereference(talaResBundle);
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(TALA_BUNDLE_NAME);
            talaResBundle = new SoftReference(bundle);
        }
        return bundle;
    }
}
