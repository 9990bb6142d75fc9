/*
 * Keeps PsiClass objects by simple name in a Caffeine cache, behind the get, set, size and clear
 * operations of CacheBase.
 */
package com.tordenix.intellij.qoder.shared.cache.impl;

import com.tordenix.intellij.qoder.shared.cache.CacheBase;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.psi.PsiClass;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Classes by simple name; a later class of the same name replaces the earlier one.
 */
public class InheritClassCache implements CacheBase {
    private static final int CACHE_MINUTE_LIMIT = 30;

    /**
     * Expiry counts from the last read or write, so classes still in use stay; at most 5000 are
     * kept.
     */
    private final Cache<String, PsiClass> cached = Caffeine.newBuilder()
            .expireAfterAccess(CACHE_MINUTE_LIMIT, TimeUnit.MINUTES)
            .maximumSize(5000L)
            .build();

    @Override
    public Optional<PsiClass> get(Object name) {
        // Any key object works through toString; a null key gives an empty result.
        return name == null ? Optional.empty() : Optional.ofNullable(cached.getIfPresent(name.toString()));
    }

    @Override
    public void set(Object item) {
        // Objects that are not a PsiClass, and classes whose name is null, are ignored.
        if (item instanceof PsiClass && ((PsiClass) item).getName() != null) {
            cached.put(((PsiClass) item).getName(), (PsiClass) item);
        }
    }

    @Override
    public int getSize() {
        // Caffeine's size is an estimate, cast to int.
        return (int) cached.estimatedSize();
    }

    @Override
    public void clear() {
        cached.invalidateAll();
        // cleanUp runs Caffeine's pending upkeep at once, so the estimated size reflects the
        // clearing.
        cached.cleanUp();
    }
}
