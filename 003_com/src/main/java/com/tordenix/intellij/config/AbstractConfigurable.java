package com.tordenix.intellij.config;

import com.intellij.openapi.options.SearchableConfigurable;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the toolkit's settings pages: a page is modified once isModified is set, and its id
 * is its class name.
 */
public abstract class AbstractConfigurable implements SearchableConfigurable {
    protected boolean isModified;

    @Override
    public boolean isModified() {
        return isModified;
    }

    protected void setModified(boolean modified) {
        this.isModified = modified;
    }

    @NotNull
    @Override
    public String getId() {
        return getClass().getName();
    }

    @Override
    public void disposeUIResources() {
    }
}
