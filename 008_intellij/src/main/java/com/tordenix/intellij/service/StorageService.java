/*
 * Persists objects of one class in the GenericKVStore map shared through ServiceManager.
 * saveObject turns the object into JSON with Gson, Base64-encodes it and stores it under the
 * class's full name followed by the id. getObject reverses those steps, and removeObject deletes
 * the entry.
 */
package com.tordenix.intellij.service;

import com.tordenix.intellij.config.GenericKVStore;
import com.tordenix.intellij.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.components.ServiceManager;

import java.util.Base64;

public class StorageService<T> {

    private final Class<T> clazz;

    private final GenericKVStore store = ServiceManager.getService(GenericKVStore.class);
    private final Gson gson = new GsonBuilder().create();

    public StorageService(Class<T> clazz) {
        this.clazz = clazz;
    }

    public void saveObject(T t, String id) {
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("id can not be empty");
        }
        String json = gson.toJson(t);
        // getBytes here and new String in getObject both use the platform default charset.
        String base64 = Base64.getEncoder().encodeToString(json.getBytes());
        store.getMap().put(getPrefix() + id, base64);
    }

    public T getObject(String id) {
        String base64 = store.getMap().get(getPrefix() + id);
        // An id that was never saved gives null; unlike saveObject, blank ids are not rejected
        // here.
        if (base64 == null) {
            return null;
        }

        String json = new String(Base64.getDecoder().decode(base64));
        return gson.fromJson(json, clazz);
    }

    public void removeObject(String id) {
        store.getMap().remove(getPrefix() + id);
    }

    /**
     * There is no separator, so class com.example.Foo with id 42 gives the key com.example.Foo42.
     */
    private String getPrefix() {
        return clazz.getName();
    }
}
