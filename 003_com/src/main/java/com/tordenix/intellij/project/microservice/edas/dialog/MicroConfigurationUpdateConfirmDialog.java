/*
 * Shows a read-only view of one configuration's group, data ID and content. On OK it runs the
 * node's save under a blocking progress window, then closes. The model passed in is used only to
 * fill the fields. doSaveConfiguration takes no arguments from the dialog.
 */
package com.tordenix.intellij.project.microservice.edas.dialog;

import com.tordenix.intellij.model.edas.EdasMicroConfigurationModel;
import com.tordenix.intellij.project.microservice.edas.MicroConfigurationNode;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.gradle.internal.impldep.javax.annotation.Nullable;

public class MicroConfigurationUpdateConfirmDialog extends DialogWrapper {

    private JPanel rootPanel;
    private JTextField groupTxt;
    private JTextField dataIdTxt;
    private JTextArea contentTxt;

    private EdasMicroConfigurationModel configuration;

    private MicroConfigurationNode node;

    private Project project;

    /**
     * project is stored first because doOKAction needs it for the progress call. The UI is built
     * before init() so that createCenterPanel returns a non-null panel.
     */
    public MicroConfigurationUpdateConfirmDialog(Project project, EdasMicroConfigurationModel configuration, MicroConfigurationNode node) {
        super(project);
        this.project = project;
        $$$setupUI$$$();
        this.setOKButtonText("确认");
        this.setCancelButtonText("取消");
        this.setTitle("更新配置");
        init();
        this.configuration = configuration;
        this.node = node;
        initData();
    }

    private void initData() {
        groupTxt.setText(configuration.getGroup());
        dataIdTxt.setText(configuration.getDataId());
        contentTxt.setText(configuration.getContent());
        // All three fields are locked, so the dialog serves only to confirm.
        groupTxt.setEditable(false);
        dataIdTxt.setEditable(false);
        contentTxt.setEditable(false);
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                node.doSaveConfiguration();
            }
        };
        // Blocks the caller while a modal progress window titled "更新中..." is shown and the save
        // runs on a background thread; false makes it non-cancellable. super.doOKAction closes the
        // dialog only after the save returns.
        ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, "更新中...", false, project);
        super.doOKAction();
    }

    private void $$$setupUI$$$() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel titleLabel = new JLabel();
        titleLabel.setText("将本地配置更新到云端");
        rootPanel.add(titleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel formPanel = new JPanel();
        formPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(formPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel groupLabel = new JLabel();
        groupLabel.setText("Group：");
        formPanel.add(groupLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        groupTxt = new JTextField();
        formPanel.add(groupTxt, new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        JLabel dataIdLabel = new JLabel();
        dataIdLabel.setText("DataID:");
        formPanel.add(dataIdLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        dataIdTxt = new JTextField();
        formPanel.add(dataIdTxt, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(500, -1), null));
        JLabel contentLabel = new JLabel();
        contentLabel.setText("配置内容：");
        formPanel.add(contentLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        // The content area goes one row below its label, in the field column, with a 500×500 size
        // hint.
        contentTxt = new JTextArea();
        formPanel.add(contentTxt, new GridConstraints(3, 1, 1, 1, 0, 3, 6, 6, null, new Dimension(500, 500), null));
    }

    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
