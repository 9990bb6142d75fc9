/*
 * Keeps one process-wide registry of Swing components, keyed first by a project's file path and
 * then by one of the string key constants. Code without a direct reference can use it to find a
 * panel that was registered elsewhere for the same project. Registration and lookup share the
 * single INSTANCE, and both map levels are ConcurrentHashMaps for use from several threads.
 */
package com.tordenix.intellij.qoder.ui.search;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwingManager {
    public final static String MAIN_PANEL_KEY = "MAIN_PANEL_KEY";
    public final static String RESULT_BASE_PANEL_KEY = "RESULT_BASE_PANEL_KEY";
    public final static String CHAT_MAIN_VERTICAL_SCROLLBAR_KEY = "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY";
    public final static String AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY = "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY";
    public final static String AI_CODE_AGENT_MAIN_VERTICAL_SCROLLBAR_KEY = "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY";
    public final static String INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY = "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY";

    public final static SwingManager INSTANCE = new SwingManager();
    Map<String, Map<String, Component>> components = new ConcurrentHashMap<>();

    private SwingManager() {
    }

    /**
     * Ignores a null key or component. Registering again under the same key for the same project
     * replaces the earlier component.
     */
    public void registerComponent(Project project, String key, Component component) {
        if (key == null || component == null) {
            return;
        }
        String projectName = project.getProjectFilePath();
        Map<String, Component> map = components.computeIfAbsent(projectName, k -> new ConcurrentHashMap<>());
        map.put(key, component);
    }

    public Component getComponent(Project project, String key) {
        return getComponent(project, key, null);
    }

    /**
     * Returns defaultComponent when the project has no entries or the key is absent; the
     * two-argument overload passes null.
     */
    public Component getComponent(Project project, String key, Component defaultComponent) {
        String projectName = project.getProjectFilePath();
        Map<String, Component> map = components.get(projectName);
        Component result = null;
        if (map != null) {
            result = map.get(key);
        }
        if (result == null) {
            result = defaultComponent;
        }
        return result;
    }
}
