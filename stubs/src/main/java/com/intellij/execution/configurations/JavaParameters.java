// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaParameters {
    private final ParametersList vmParameters = new ParametersList();
    private final ParametersList programParameters = new ParametersList();
    private final Map<String, String> env = new LinkedHashMap<>();
    private String mainClass;

    public ParametersList getVMParametersList() {
        return vmParameters;
    }

    public ParametersList getProgramParametersList() {
        return programParameters;
    }

    public Map<String, String> getEnv() {
        return env;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }
}
