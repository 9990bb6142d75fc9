/*
 * Stores objects of one class in the shared IDE key-value store as Base64-encoded JSON. Each key
 * is the class's full name followed by a caller-supplied id. Reads strip that prefix and decode
 * back into the class given at construction.
 */
package com.tordenix.intellij.service;

import com.tordenix.intellij.config.GenericKVStore;
import com.tordenix.intellij.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ServiceManager;

import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

public class StorageService<T> {

    private final Class<T> clazz;
    private final GenericKVStore store =
            ServiceManager.getService(GenericKVStore.class);
    private final Gson gson = new GsonBuilder().create();

    public StorageService(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Rejects a blank id. For example, class com.x.Host with id h1 is stored under the key
     * com.x.Hosth1.
     */
    public void saveObject(T o, String id) {
        if(StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id can not be empty");
        }
        String s = gson.toJson(o);
        // The JSON is turned into bytes with the platform default charset, and getObject and
        // getAll decode with the same default.
        String encoded = Base64.getEncoder().encodeToString(s.getBytes());
        store.getMap().put(getPrefix() + id, encoded);
    }

    /**
     * Returns null when nothing is stored for the id.
     */
    public T getObject(String id) {
        String encoded = store.getMap().get(getPrefix() + id);
        if(encoded == null) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(encoded));
        return gson.fromJson(decoded, clazz);
    }

    /**
     * Returns each id with the class-name prefix stripped. Store keys are unique, so the stripped
     * ids are unique too and toMap sees no duplicates.
     */
    public Map<String, T> getAll() {
        return store.getMap().entrySet().stream()
                .filter(e -> e.getKey().startsWith(getPrefix()))
                .collect(Collectors.toMap(e -> e.getKey().
                        substring(getPrefix().length()),
                        e -> {
                            String decoded = new String(Base64.getDecoder().decode(e.getValue()));
                            return gson.fromJson(decoded, clazz);
                        }));
    }

    public void removeObject(String id) {
        store.getMap().remove(getPrefix() + id);
    }

    private String getPrefix() {
        return clazz.getName();
    }



}
