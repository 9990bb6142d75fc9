package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the stage parsers of one answer found in its steps, by key, for the project it belongs to.
 */
public class ChatStageContext {
    private final Project project;

    private final Map<String, Object> contexts = new ConcurrentHashMap<>();

    public ChatStageContext(Project project) {
        this.project = project;
    }

    public void addContext(String key, Object value) {
        if (key != null && value != null) {
            contexts.put(key, value);
        }
    }

    /**
     * What a parser stored under the key, or null.
     */
    public Object getContext(String key) {
        return key == null ? null : contexts.get(key);
    }
}
