/*
 * Shows a confirmation form for importing configuration into a fixed namespace and, on OK, passes
 * the chosen conflict policy, config file path and backup directory to the root node's doImport.
 * The constructor builds the widgets first. It then lets DialogWrapper's init() ask
 * createCenterPanel for rootPanel, fills in the data, and wires the listeners. The
 * backup-directory row starts hidden and is shown only while the overwrite policy is selected. The
 * file and folder pickers write their results into text fields, which doOKAction reads back.
 */
package com.tordenix.intellij.project.microservice.edas.dialog;

import com.tordenix.intellij.project.microservice.edas.ConfigurationImportPolicy;
import com.tordenix.intellij.project.microservice.edas.MicroConfigurationRootNode;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.util.FileChooseUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.gradle.internal.impldep.javax.annotation.Nullable;

public class MicroConfigurationImportConfirmDialog extends DialogWrapper {

    private JPanel rootPanel;
    private JTextField namespaceTxt;
    private JButton configFileBtn;
    private JTextField configFileTxt;
    private JComboBox<ConfigurationImportPolicy> policyCombo;
    private JTextField backupTxt;
    private JButton backupFileBtn;
    private JLabel backupDirLabel;

    private String namespaceName;

    private MicroConfigurationRootNode node;

    /**
     * $$$setupUI$$$ must run before init(), because init() gets the center panel through
     * createCenterPanel and rootPanel would otherwise still be null. namespaceName and node are
     * assigned before initData because initData reads namespaceName.
     */
    public MicroConfigurationImportConfirmDialog(Project project, MicroConfigurationRootNode node, String namespaceName) {
        super(project);
        $$$setupUI$$$();
        this.setOKButtonText("确认导入");
        this.setCancelButtonText("取消");
        this.setTitle("导入配置");
        init();
        this.namespaceName = namespaceName;
        this.node = node;
        initData();
        initListener();
    }

    private void initData() {
        namespaceTxt.setText(namespaceName);
        // The items are added before initListener registers the item listener. So when abort, as
        // the first item, becomes the selection, the backup row is not toggled; the row is hidden
        // explicitly below instead.
        policyCombo.addItem(ConfigurationImportPolicy.abort);
        policyCombo.addItem(ConfigurationImportPolicy.skip);
        policyCombo.addItem(ConfigurationImportPolicy.overwrite);

        // disable namespace edit
        namespaceTxt.setEditable(false);

        // hide the backup directory row
        setBackupVisible(false);
    }

    /**
     * Switches the label, field and button of the backup row together, so the row is never partly
     * visible.
     */
    private void setBackupVisible(boolean visible) {
        backupDirLabel.setVisible(visible);
        backupTxt.setVisible(visible);
        backupFileBtn.setVisible(visible);
    }

    private void initListener() {
        policyCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // 1 is ItemEvent.SELECTED. Each change also fires a DESELECTED event for the old
                // item, and that event is skipped. Example: going from skip to overwrite fires a
                // deselect of skip, which is ignored, then a select of overwrite, which shows the
                // row.
                if (e.getStateChange() == 1){
                    ConfigurationImportPolicy policy = (ConfigurationImportPolicy) policyCombo.getSelectedItem();
                    if (policy == ConfigurationImportPolicy.overwrite) {
                        setBackupVisible(true);
                    } else {
                        setBackupVisible(false);
                    }
                }
            }
        });

        // The picker starts in the user's home directory, with the Downloads subfolder appended on
        // macOS; on other systems it stays at home. If the chooser returns an empty Optional, the
        // field keeps its current text.
        configFileBtn.addActionListener(e -> {
            String dir = System.getProperty("user.home");
            if (EdasServiceConnectUtils.isMacOS()) {
                dir += (File.separator + "Downloads");
            } else {
                dir = System.getProperty("user.home");
            }
            Optional<String> targetDir = FileChooseUtils.chooseFile(dir, "配置文件");
            targetDir.ifPresent(s -> configFileTxt.setText(s));
        });

        // Uses the same starting-directory rule as the config file button, but picks a folder and
        // writes it into the backup field.
        backupFileBtn.addActionListener(e -> {
            String dir = System.getProperty("user.home");
            if (EdasServiceConnectUtils.isMacOS()) {
                dir += (File.separator + "Downloads");
            } else {
                dir = System.getProperty("user.home");
            }
            Optional<String> targetDir = FileChooseUtils.chooseFolderByPath(dir, "备份目录");
            targetDir.ifPresent(s -> backupTxt.setText(s));
        });

    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        // The values are passed exactly as they stand. The backup text is sent whatever policy is
        // chosen, so it may be empty, or left over from an earlier overwrite selection while the
        // row is now hidden.
        ConfigurationImportPolicy policy = (ConfigurationImportPolicy) policyCombo.getSelectedItem();
        String configFile = configFileTxt.getText();
        String backupDir = backupTxt.getText();
        // doImport runs before super.doOKAction closes the dialog. If it throws, the close is
        // never reached and the dialog stays open.
        node.doImport(policy, configFile, backupDir);
        super.doOKAction();
    }

    private void $$$setupUI$$$() {
        rootPanel = new JPanel();
        // rootPanel stacks four rows: the title, the form, the notes, and a bottom spacer that
        // takes up extra height.
        rootPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        JLabel titleLabel = new JLabel();
        titleLabel.setText("导入配置");
        rootPanel.add(titleLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel formPanel = new JPanel();
        // The form grid has three columns: label, field, then button. The namespace and policy
        // rows span columns 1–2 because they have no button.
        formPanel.setLayout(new GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(formPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel namespaceLabel = new JLabel();
        namespaceLabel.setText("目标微服务空间：");
        formPanel.add(namespaceLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        namespaceTxt = new JTextField();
        formPanel.add(namespaceTxt, new GridConstraints(0, 1, 1, 2, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel configFileLabel = new JLabel();
        configFileLabel.setText("配置文件：");
        formPanel.add(configFileLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        configFileBtn = new JButton();
        configFileBtn.setText("选择文件...");
        formPanel.add(configFileBtn, new GridConstraints(1, 2, 1, 1, 0, 1, 3, 0, null, null, null));
        configFileTxt = new JTextField();
        formPanel.add(configFileTxt, new GridConstraints(1, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        JLabel policyLabel = new JLabel();
        policyLabel.setText("相同配置：");
        formPanel.add(policyLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        policyCombo = new JComboBox<>();
        formPanel.add(policyCombo, new GridConstraints(2, 1, 1, 2, 8, 1, 2, 0, null, null, null));
        backupDirLabel = new JLabel();
        backupDirLabel.setText("备份目录：");
        formPanel.add(backupDirLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        backupTxt = new JTextField();
        formPanel.add(backupTxt, new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
        backupFileBtn = new JButton();
        backupFileBtn.setText("选择目录...");
        formPanel.add(backupFileBtn, new GridConstraints(3, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        // The notes panel holds a header label at top left, a spacer beside it, and the two note
        // lines in column 1, indented under the header.
        JPanel notePanel = new JPanel();
        notePanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(notePanel, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 3, null, null, null));
        JLabel noteLabel = new JLabel();
        noteLabel.setText("备注：");
        notePanel.add(noteLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        notePanel.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        JLabel formatNoteLabel = new JLabel();
        formatNoteLabel.setText("1. 配置文件为ZIP包格式，可参考导出配置文件格式；");
        notePanel.add(formatNoteLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel backupNoteLabel = new JLabel();
        backupNoteLabel.setText("2. 当存在相同配置且选择覆盖策略时，插件将会自动保存冲突的配置文件至备份目录；");
        notePanel.add(backupNoteLabel, new GridConstraints(2, 1, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same panel that createCenterPanel hands to the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
