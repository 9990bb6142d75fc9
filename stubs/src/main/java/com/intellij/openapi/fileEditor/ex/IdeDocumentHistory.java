// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.project.Project;

/** The back and forward history of places in editors; this host keeps none. */
public abstract class IdeDocumentHistory {
    private static final IdeDocumentHistory INSTANCE = new IdeDocumentHistory() {
    };

    public static IdeDocumentHistory getInstance(Project project) {
        return INSTANCE;
    }

    public void includeCurrentPlaceAsChangePlace() {
    }
}
