/*
 * Shows a name field and a wrapping description area; doValidate only rejects a blank name. On OK
 * the dialog closes first, then the trimmed values go to CreateWorkGroupPresenter as an
 * AddGroupRequest. The presenter answers through the CreateWorkGroupView methods this dialog
 * implements: success stores a WorkGroupSetting built from the group's key and serial id, then
 * forwards to the GroupCallback; failure shows a tool window error and forwards to the callback's
 * fail method.
 */
package com.alibaba.tala.codeup.ui;

import com.alibaba.tala.codeup.callback.GroupCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.WorkGroup;
import com.alibaba.tala.codeup.model.entity.WorkGroupSetting;
import com.alibaba.tala.codeup.model.request.AddGroupRequest;
import com.alibaba.tala.codeup.presenter.CreateWorkGroupPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.CreateWorkGroupView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

/**
 * 创建分组: creates a work group from a name and description and keeps it in the local group
 * settings.
 */
public class CreateGroupDialog extends DialogWrapper implements CreateWorkGroupView {
    private final Project project;
    private final GroupCallback callback;
    private final CreateWorkGroupPresenter presenter;
    private final JPanel panel;
    private final JTextField nameField;
    private final JTextArea descriptionArea;

    public CreateGroupDialog(Project project, GroupCallback callback) {
        super(project);
        this.project = project;
        this.callback = callback;
        // The presenter gets this dialog as its view, so its outcome comes back to
        // onCreateGroupSuccess or onCreateGroupFail.
        this.presenter = new CreateWorkGroupPresenter(project, this);
        setTitle(TalaResourceBundle.getString("UI.CreateGroupDialog.Title"));
        nameField = new JTextField(30);
        descriptionArea = new JTextArea(4, 30);
        // Long descriptions wrap within the 30 columns instead of widening the dialog.
        descriptionArea.setLineWrap(true);
        panel = new JPanel(new MigLayout());
        panel.add(new JLabel(TalaResourceBundle.getString("UI.CreateGroupDialog.Name")));
        panel.add(nameField, "growx, wrap");
        panel.add(new JLabel(TalaResourceBundle.getString("UI.CreateGroupDialog.Description")));
        panel.add(descriptionArea, "growx, wrap");
        // init must follow the panel setup, since DialogWrapper builds the dialog from
        // createCenterPanel during init.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        // isBlank trims, so a name of only spaces, such as "   ", also fails and shows the
        // NameEmpty message at the name field.
        if (Utils.isBlank(nameField.getText())) {
            return new ValidationInfo(TalaResourceBundle.getString("UI.CreateGroupDialog.NameEmpty"), nameField);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        // The dialog closes before the request is sent, so a failure is reported as a
        // notification, not inside the dialog.
        super.doOKAction();
        // Both values are trimmed; an empty description is sent as an empty string.
        presenter.createGroup(AddGroupRequest.builder()
                .name(nameField.getText().trim())
                .description(descriptionArea.getText().trim())
                .build());
    }

    /**
     * The new group is stored before the callback runs, so a callback that reloads the settings
     * sees it.
     */
    @Override
    public void onCreateGroupSuccess(WorkGroup group) {
        // Only the group's key and serial id are kept; name and description are not stored here.
        TalaForCodeupApplicationSetting.getInstance().addWorkGroupSetting(new WorkGroupSetting(group.getGroupKey(), group.getSerialId()));
        callback.onCreateGroupSuccess(group);
    }

    @Override
    public void onCreateGroupFail(String message) {
        // The server message follows the localized Fail text after a single space.
        TalaNotification.toolWindow().error(project, TalaResourceBundle.getString("UI.CreateGroupDialog.Fail") + " " + message);
        callback.onCreateGroupFail();
    }
}
