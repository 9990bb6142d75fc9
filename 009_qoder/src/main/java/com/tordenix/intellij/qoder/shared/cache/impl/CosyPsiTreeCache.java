/*
 * Keeps simplified syntax elements by string key in a Caffeine cache that drops entries by age and
 * by count.
 */
package com.tordenix.intellij.qoder.shared.cache.impl;

import com.tordenix.intellij.qoder.linguist.psi.model.CosyPsiElement;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Simplified syntax trees by key; entries go ten minutes after they were written.
 */
public class CosyPsiTreeCache {
    private static final int CACHE_MINUTE_LIMIT = 10;

    /**
     * Beyond 500 entries Caffeine evicts some, even before their ten minutes are up.
     */
    private final Cache<String, CosyPsiElement> cached = Caffeine.newBuilder()
            .expireAfterWrite(CACHE_MINUTE_LIMIT, TimeUnit.MINUTES)
            .maximumSize(500L)
            .build();

    public Optional<CosyPsiElement> get(String key) {
        return key == null ? Optional.empty() : Optional.ofNullable(cached.getIfPresent(key));
    }

    public void set(String key, CosyPsiElement element) {
        // Null keys or elements are skipped, because Caffeine rejects nulls.
        if (key != null && element != null) {
            cached.put(key, element);
        }
    }
}
