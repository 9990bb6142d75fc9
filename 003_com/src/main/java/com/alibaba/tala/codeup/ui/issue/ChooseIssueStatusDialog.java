/*
 * Modal dialog that lists every issue status name except "All" in a combo box and stores the
 * chosen name when OK is pressed. Callers show the dialog, then read getSelectedStatus, which
 * stays null if the dialog was cancelled.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class ChooseIssueStatusDialog extends DialogWrapper {

    private JPanel mainPanel;

    private JComboBox<String> statusBox = new ComboBox<>();

    private String selectedStatus;

    public ChooseIssueStatusDialog(Project project) {
        super(project);

        // Items are added before init, and the combo box's default model selects the first name
        // added, so the dialog opens with a status already chosen.
        IssueStatusEnum.getNames().stream().filter(x -> !"All".equals(x)).forEach(x -> statusBox.addItem(x));

        mainPanel = new JPanel(new MigLayout());
        mainPanel.add(new JLabel(TalaResourceBundle.getString("UI.ChooseIssueStatusDialog.Status")));
        mainPanel.add(statusBox);
        init();
    }

    @Override
    protected void doOKAction() {
        // The selection is captured before super.doOKAction closes the dialog; Cancel skips this
        // method entirely.
        selectedStatus = (String) statusBox.getSelectedItem();
        super.doOKAction();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }

    public String getSelectedStatus() {
        return selectedStatus;
    }
}
