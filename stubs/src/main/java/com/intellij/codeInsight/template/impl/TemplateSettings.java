// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.template.impl;

import java.util.Collection;
import java.util.Collections;

/** The live templates the IDE knows; the stand-in host defines none. */
public class TemplateSettings {
    private static final TemplateSettings INSTANCE = new TemplateSettings();

    public static TemplateSettings getInstance() {
        return INSTANCE;
    }

    public Collection<TemplateImpl> getTemplates() {
        return Collections.emptyList();
    }
}
