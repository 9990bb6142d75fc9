/*
 * Reads every IDE registry value by invoking the static Registry.getAll through reflection. The
 * Registry class is looked up by name once, when RegistryUtil is initialised.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.registry.RegistryValue;

import java.util.List;

public class RegistryUtil {
    private final static Logger log = Logger.getInstance(RegistryUtil.class);
    private final static Class<?> registryClass = ReflectUtil.classForNameQuietly("com.intellij.openapi.util.registry.Registry");
    @SuppressWarnings("unchecked")
    public static List<RegistryValue>  getAll() {
        if (null != registryClass) {
            try {
                log.debug("getAll by reflection");
                return (List<RegistryValue>) ReflectUtil.callStaticMethod(registryClass, "getAll");
            } catch (Exception e) {
                log.warn("Failed to getAll by reflection", e);
            }
            // A failed reflective call and an absent class both give null, never an empty list, so
            // callers must check for null.
            return null;
        }
        return null;
    }

}
