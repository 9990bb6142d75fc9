// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.configurations;

import com.intellij.execution.BeforeRunTask;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private String name;
    private List<BeforeRunTask<?>> beforeRunTasks = new ArrayList<>();

    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.factory = factory;
        this.name = name;
    }

    @Override
    public ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Icon getIcon() {
        return factory == null ? null : factory.getIcon();
    }

    @Override
    public List<BeforeRunTask<?>> getBeforeRunTasks() {
        return beforeRunTasks;
    }

    @Override
    public void setBeforeRunTasks(List<BeforeRunTask<?>> value) {
        beforeRunTasks = new ArrayList<>(value);
    }

    /** The configuration's kind; the host names none of its own, a configuration may name one. */
    public String getKind() {
        return null;
    }

    @Override
    public RunConfiguration clone() {
        try {
            RunConfigurationBase<?> copy = (RunConfigurationBase<?>) super.clone();
            copy.beforeRunTasks = new ArrayList<>(beforeRunTasks);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return getType().getDisplayName() + ": " + name;
    }
}
