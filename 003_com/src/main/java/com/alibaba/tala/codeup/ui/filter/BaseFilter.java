/*
 * Gives each filter Observable notification and its project; subclasses call setChanged then
 * notifyObservers when the selection changes.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.intellij.openapi.project.Project;

import java.util.Observable;

public abstract class BaseFilter extends Observable implements Filter {
    protected Project project;

    public BaseFilter(Project project) {
        this.project = project;
    }
}
