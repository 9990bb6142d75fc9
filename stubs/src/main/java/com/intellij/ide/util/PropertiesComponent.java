// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.TreeMap;

/** Named string values of the application or of a project, saved with the host's states. */
@State(name = "PropertiesComponent", storages = @Storage("properties.xml"))
public class PropertiesComponent implements PersistentStateComponent<PropertiesComponent.Values> {
    public static final class Values {
        public Map<String, String> values = new TreeMap<>();
    }

    private Values state = new Values();

    public static PropertiesComponent getInstance() {
        return ApplicationManager.getApplication().getService(PropertiesComponent.class);
    }

    public static PropertiesComponent getInstance(Project project) {
        return project.getService(PropertiesComponent.class);
    }

    public synchronized String getValue(String name) {
        return state.values.get(name);
    }

    public synchronized void setValue(String name, String value) {
        if (value == null) state.values.remove(name);
        else state.values.put(name, value);
    }

    public synchronized void unsetValue(String name) {
        state.values.remove(name);
    }

    @Override
    public synchronized Values getState() {
        return state;
    }

    @Override
    public synchronized void loadState(Values state) {
        this.state = state;
    }
}
