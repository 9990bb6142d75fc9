// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.template.impl;

/** A live template, by the key typed to expand it. */
public class TemplateImpl {
    private final String key;

    public TemplateImpl(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
