/*
 * Binds a group settings view to the base presenter. It stores the view and declares a work group
 * model field, but defines no operations of its own.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.WorkGroupModel;
import com.alibaba.tala.codeup.view.GroupSettingView;
import com.intellij.openapi.project.Project;

public class GroupSettingPresenter extends Presenter {

    private GroupSettingView view;

    private WorkGroupModel model;

    public GroupSettingPresenter(Project project, GroupSettingView view) {
        super(project);
        this.view = view;
    }
}
