/*
 * Project-level holder of a mutable set of run profile states; callers add and remove entries on
 * the returned set directly, and ConsoleOutputUploader hooks no console while it is empty.
 */
package com.tordenix.intellij.service.sls;

import com.tordenix.intellij.runner.AbstractRunProfileState;
import com.intellij.openapi.project.Project;

import java.util.HashSet;
import java.util.Set;

public class RunningDeployRegistry {
    private final Project project;

    public RunningDeployRegistry(Project project) {
        this.project = project;
    }

    private Set<AbstractRunProfileState> runProfileStates = new HashSet<>();

    public Set<AbstractRunProfileState> getRunProfileStates() {
        return runProfileStates;
    }
}
