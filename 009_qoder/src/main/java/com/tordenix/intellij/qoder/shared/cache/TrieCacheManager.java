package com.tordenix.intellij.qoder.shared.cache;

import com.tordenix.intellij.qoder.shared.cache.impl.ProjectClassTrieCache;

/**
 * The application's prefix caches.
 */
public class TrieCacheManager {

    private static final ProjectClassTrieCache PROJECT_CLASS_TRIE_CACHE = new ProjectClassTrieCache();

    private TrieCacheManager() {
    }

    /**
     * The names of the open project's classes, found by prefix.
     */
    public static ProjectClassTrieCache getProjectClassTrieCache() {
        return PROJECT_CLASS_TRIE_CACHE;
    }
}
