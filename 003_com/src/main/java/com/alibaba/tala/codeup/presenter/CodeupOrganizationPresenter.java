/*
 * Keeps a Codeup organization list view on top of the base presenter. The constructor stores the
 * view, while the base constructor has already stored the project and obtained the Codeup service.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.CodeupOrganizationModel;
import com.alibaba.tala.codeup.model.entity.DevopsOrganization;
import com.alibaba.tala.codeup.view.CodeupOrganizationListView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class CodeupOrganizationPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());
    private CodeupOrganizationModel model;
    private CodeupOrganizationListView view;

    public CodeupOrganizationPresenter(Project project, CodeupOrganizationListView<DevopsOrganization> view) {
        super(project);
        this.view = view;
    }

}
