// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ParametersList {
    private final List<String> parameters = new ArrayList<>();

    public void add(String parameter) {
        parameters.add(parameter);
    }

    public void addAll(Collection<String> parameters) {
        this.parameters.addAll(parameters);
    }

    public void addAll(String... parameters) {
        this.parameters.addAll(List.of(parameters));
    }

    public boolean hasParameter(String parameter) {
        return parameters.contains(parameter);
    }

    public List<String> getList() {
        // Returns the live list, so callers can change it; the platform's list is read-only.
        return parameters;
    }
}
