package com.tordenix.intellij.qoder.shared.cache;

import com.tordenix.intellij.qoder.shared.cache.impl.CosyPsiTreeCache;
import com.tordenix.intellij.qoder.shared.cache.impl.CosySourceMenuConfigCache;
import com.tordenix.intellij.qoder.shared.cache.impl.InheritClassCache;
import com.tordenix.intellij.qoder.shared.cache.impl.VariableClassCache;

/**
 * The application's caches of analysed code and loaded configuration.
 */
public class CacheManager {
    private static final CosyPsiTreeCache COSY_PSI_TREE_CACHE = new CosyPsiTreeCache();

    private static final CosySourceMenuConfigCache COSY_SOURCE_MENU_CONFIG_CACHE = new CosySourceMenuConfigCache();

    private static final InheritClassCache INHERIT_CLASS_CACHE = new InheritClassCache();

    private static final VariableClassCache VARIABLE_CLASS_CACHE = new VariableClassCache();

    private CacheManager() {
    }

    /**
     * Simplified syntax trees of completion candidates, by file, row and candidate text.
     */
    public static CosyPsiTreeCache getCosyPsiTreeCache() {
        return COSY_PSI_TREE_CACHE;
    }

    public static CosySourceMenuConfigCache getCosySourceMenuConfigCache() {
        return COSY_SOURCE_MENU_CONFIG_CACHE;
    }

    /**
     * Classes met while resolving references, by simple name, for references that no longer
     * resolve.
     */
    public static InheritClassCache getInheritClassCache() {
        return INHERIT_CLASS_CACHE;
    }

    /**
     * The types of the variables of a file, by file.
     */
    public static VariableClassCache getVariableClassCache() {
        return VARIABLE_CLASS_CACHE;
    }
}
