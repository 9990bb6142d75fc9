// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Live templates; the stand-in host runs none, so no editor has an active one. */
public class TemplateManager {
    public static TemplateManager getInstance(Project project) {
        return new TemplateManager();
    }

    public Object getActiveTemplate(Editor editor) {
        return null;
    }
}
