// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;

import java.util.Map;

public final class SimpleDataContext implements DataContext {
    private final Map<String, Object> data;
    private final DataContext parent;

    private SimpleDataContext(Map<String, Object> data, DataContext parent) {
        this.data = data;
        this.parent = parent;
    }

    public static DataContext getSimpleContext(String dataId, Object data, DataContext parent) {
        return new SimpleDataContext(Map.of(dataId, data), parent);
    }

    public static DataContext getSimpleContext(Map<String, Object> data, DataContext parent) {
        return new SimpleDataContext(data, parent);
    }

    public static DataContext getProjectContext(com.intellij.openapi.project.Project project) {
        return getSimpleContext("project", project, null);
    }

    @Override
    public Object getData(String dataId) {
        Object o = data.get(dataId);
        return o != null || parent == null ? o : parent.getData(dataId);
    }
}
