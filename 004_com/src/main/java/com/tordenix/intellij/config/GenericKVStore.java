/*
 * Persists the plugin's key-value map through the platform's state mechanism. The platform calls
 * getState when saving and loadState with the stored entries when loading. getMap hands out the
 * live map of the current state, so changes made through it are what get saved.
 */
package com.tordenix.intellij.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's shared key-value settings, persisted as "GenericKVStore" in alibaba-toolkit-kv.xml;
 * StorageService keeps its objects here.
 */
@State(name = "GenericKVStore", storages = {
        @Storage("alibaba-toolkit-kv.xml")})
public class GenericKVStore implements PersistentStateComponent<GenericKVStore.Entries> {

    // The map is a public field with a default value so the platform's XML serializer can read and
    // write it directly.
    public static class Entries {
        public Map<String, String> map = new HashMap<>();
    }

    private Entries state = new Entries();

    @Override
    public Entries getState() {
        return state;
    }

    @Override
    public void loadState(@NotNull Entries state) {
        // loadState swaps in a whole new Entries object, so a map taken from getMap before loading
        // still refers to the old state.
        this.state = state;
    }

    public Map<String, String> getMap() {
        return state.map;
    }
}
