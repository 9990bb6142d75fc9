/*
 * Stores strings as both key and value in a PATRICIA trie. get returns every stored string that
 * starts with the given prefix.
 */
package com.tordenix.intellij.qoder.shared.cache.impl;

import com.tordenix.intellij.qoder.shared.cache.CacheBase;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.trie.PatriciaTrie;

public class ProjectClassTrieCache implements CacheBase {

    /**
     * 存储前缀的trie
     */
    private PatriciaTrie patriciaTrie = new PatriciaTrie();

    @Override
    public Optional get(Object prefix) {
        // An empty trie short-circuits before prefixMap is called.
        if (patriciaTrie.size() == 0) {
            return Optional.empty();
        }

        // 查询prefix相关前缀
        SortedMap<String, String> sortedMap = patriciaTrie.prefixMap(prefix);
        if (sortedMap.isEmpty()) {
            return Optional.empty();
        }
        // Values come back in key order as a new List; with "com.a.Foo" and "com.b.Bar" stored,
        // get("com.a") yields ["com.a.Foo"].
        return Optional.of(sortedMap.values().stream().collect(Collectors.toList()));
    }

    /**
     * trie 批量put
     */
    public void batchSet(List<String> list) {
        // distinct() is required because Collectors.toMap throws IllegalStateException on a
        // duplicate key. putAll then merges the new keys into the existing entries.
        Map<String, String> itemMap = list.stream().distinct().collect(Collectors.toMap(c -> c, c -> c));
        patriciaTrie.putAll(itemMap);
    }

    @Override
    public void set(Object item) {
        // Non-String items, including null, are ignored without error.
        if (item instanceof String) {
            patriciaTrie.put(item, item);
        }
    }


    @Override
    public int getSize() {
        return patriciaTrie.size();
    }

    @Override
    public void clear() {
        patriciaTrie.clear();
    }
}
