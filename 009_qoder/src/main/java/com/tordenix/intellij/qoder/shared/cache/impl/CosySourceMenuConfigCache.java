/*
 * Keeps a single text value in a Caffeine cache whose entries expire 24 hours after being written.
 * set stores the item's toString() under the constant key SOURCE_MENU_CONFIG_CACHE. get accepts
 * any key, so only a lookup with that constant finds anything.
 */
package com.tordenix.intellij.qoder.shared.cache.impl;

import com.tordenix.intellij.qoder.shared.cache.CacheBase;
import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class CosySourceMenuConfigCache implements CacheBase {


    private static Logger logger = Logger.getInstance(SearchResultPanel.class);

    private static final int CACHE_HOUR_LIMIT = 24;
    /**
     * The 5000-entry bound is never reached through set, which writes one key, so the size stays 0
     * or 1.
     */
    private final Cache<Object, String> cached = Caffeine.newBuilder()
            .expireAfterWrite(CACHE_HOUR_LIMIT, TimeUnit.HOURS)
            .maximumSize(5000L)
            .build();

    public static final String SOURCE_MENU_CONFIG_CACHE = "SOURCE_MENU_CONFIG_CACHE";


    @Override
    public Optional get(Object prefix) {
        if (prefix == null) {
            return Optional.empty();
        }

        String text = cached.getIfPresent(prefix);
        if (text == null) {
            return Optional.empty();
        }
        return Optional.of(text);
    }

    @Override
    public void set(Object item) {
        if (item == null) {
            return;
        }

        // Each call overwrites the previous value and restarts its 24-hour expiry.
        cached.put(SOURCE_MENU_CONFIG_CACHE, item.toString());
    }


    @Override
    public int getSize() {
        return (int) cached.asMap().size();
    }

    @Override
    public void clear() {
        cached.invalidateAll();
        // cleanUp runs pending cache maintenance immediately after the invalidation.
        cached.cleanUp();
    }
}
