package com.tordenix.intellij.qoder.ui.search.form;

import com.intellij.openapi.project.Project;

/**
 * The empty state of a search result list of a project: the same view as the empty chat history.
 */
public class CosyEmptyForm extends QoderEmptyForm {
    public CosyEmptyForm(Project project) {
        super();
    }
}
