// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** The markup of a document, kept with it and drawn by each of its editors. */
public final class DocumentMarkupModel {
    private static final Key<MarkupModelImpl> MARKUP = Key.create("DocumentMarkupModel");

    private DocumentMarkupModel() {
    }

    public static synchronized MarkupModel forDocument(Document document, Project project, boolean create) {
        MarkupModelImpl model = document.getUserData(MARKUP);
        if (model == null && create) {
            model = new MarkupModelImpl(document);
            document.putUserData(MARKUP, model);
        }
        return model;
    }
}
