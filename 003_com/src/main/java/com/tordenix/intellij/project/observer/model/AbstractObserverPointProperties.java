/*
 * Base holder for the settings of one observer point: file path, line and condition, plus the
 * action and action type names that subclass constructors fix (CounterPointProperties passes
 * METRICS and SINGLE_LINE). The getters for path, line and condition carry xmlb @Tag annotations,
 * so IntelliJ XML serialization writes them under those element names; action and actionType have
 * no tag.
 */
package com.tordenix.intellij.project.observer.model;

import com.intellij.util.xmlb.annotations.Tag;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractObserverPointProperties<T> {

    private String path;

    private int line;

    private String condition;

    private String action;

    private String actionType;

    /**
     * Subclasses pass enum names here, so these strings match constants of ObserverPointActionEnum
     * and ObserverPointActionTypeEnum.
     */
    public AbstractObserverPointProperties(String action, String actionType) {
        this.action = action;
        this.actionType = actionType;
    }

    @Tag("path")
    public String getPath() {
        return path;
    }

    public boolean setPath(String path) {
        boolean changed = StringUtils.equals(this.path, path);
        this.path = path;
        return changed;
    }

    @Tag("line")
    public int getLine() {
        return line;
    }

    public boolean setLine(int line) {
        boolean changed = line == this.line;
        this.line = line;
        return changed;
    }

    @Tag("condition")
    public String getCondition() {
        return condition;
    }

    public boolean setCondition(String condition) {
        boolean changed = StringUtils.equals(this.condition, condition);
        this.condition = condition;
        return changed;
    }

    public String getAction() {
        return action;
    }

    public String getActionType() {
        return actionType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
