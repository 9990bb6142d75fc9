/*
 * Confirmation dialog for deleting one template: a local file, or a remote template by id,
 * depending on the isLocal flag fixed at construction. Pressing Yes runs delete, which calls
 * RosWindowActions.delete and, for local files, refreshes the matching JSON or YAML folder. On
 * success the dialog closes; on failure it stays open with a tip in exceptionLabel. The caller
 * reads the outcome through isDelete afterwards.
 */
package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class DeleteTemplateDialog extends DialogWrapper {

    private String templateId; // Localized files don't need to be passed

    /**
     * Chooses both the title and the branch taken in delete.
     */
    private boolean isLocal;

    /**
     * Display name including its suffix, for example "demo.json". The local branch splits it into
     * name and suffix.
     */
    private String fileName;

    private JPanel panel;
    private JLabel deleteFileLabel;
    private JLabel fileNameLabel;
    private JLabel exceptionLabel;

    /**
     * Written both in doOKAction and in the remote branch of delete. False until Yes leads to a
     * successful delete.
     */
    private boolean deleteResult;

    /**
     * Get the root path of the current project
     */
    private String rootPath() {
        Project project = ProjectUtil.guessCurrentProject(panel);
        return project.getBasePath();
    }

    public DeleteTemplateDialog(@Nullable Project project,boolean isLocal, String fileName, String templateId) {
        super(project);
        this.fileName = fileName;
        this.isLocal = isLocal;
        this.templateId = templateId;

        // The components must exist before the labels below are set. init runs last because it
        // calls createCenterPanel.
        $$$setupUI$$$();

        // sizes
        this.panel.setPreferredSize(JBUI.size(400, 0));

        this.deleteFileLabel.setText("Are you sure you need to delete the following file ?");
        if(isLocal) {
            this.setTitle("Delete Local Template");
        }else {
            this.setTitle("Delete Remote Template");
        }
        // The html wrapper lets a long name wrap within the panel's preferred width.
        this.fileNameLabel.setText("<html>" + fileName + "</html>");

        this.exceptionLabel.setPreferredSize(JBUI.size(380, 0));

        this.setOKButtonText("Yes");
        this.setCancelButtonText("No");

        this.init();
    }

    @Override
    protected void doOKAction() {
        if (getOKAction().isEnabled()) {
            // The dialog closes only on success, so the user can retry with Yes or leave with No.
            deleteResult = delete();
            if (deleteResult) {
                // Exit code 0 is DialogWrapper's OK code.
                this.close(0);
            } else {
                // keep a more specific tip if one was already set
                if (!exceptionLabel.getText().startsWith("Tips: ")) {
                    exceptionLabel.setText("<html>Tips: There seems to be no Internet access, cannot connect to ros.aliyuncs.com , " +
                            "or the Accesskey loses its effect .</html>");
                }
            }
        }
    }

    public boolean isDelete() {
        return deleteResult;
    }

    /**
     * Delete local or remote template
     *
     */
    private boolean delete() {
        // isLocal == true: local delete
        if (isLocal) {
            // The name is expected to contain exactly one dot: "demo.json" splits into "demo" and
            // "json". With no dot, the index 1 lookup on the next line throws.
            String newFileName = fileName.split("\\.")[0];
            String suffix = fileName.split("\\.")[1];
            boolean deleteResult = RosWindowActions.delete(rootPath(), newFileName, suffix,null);

            if (deleteResult) {
                String fileFolder;
                // The folder is chosen by the name's ending, following the same JSON or YAML
                // layout that create uses.
                if (fileName.endsWith("json")) {
                    fileFolder = rootPath() + File.separator + "JSON" + File.separator;
                } else {
                    fileFolder = rootPath() + File.separator + "YAML" + File.separator;
                }

                // Refresh project
                RosWindowActions.refresh(fileFolder,null);
                return true;
            } else {
                // The tip names the file, giving a message specific to the local case.
                exceptionLabel.setText("<html>Tips: delete file [" + fileName + "] failed .</html>");
                return false;
            }
        } else {
            // isLocal == false: remote delete
            this.deleteResult = RosWindowActions.delete(null,null,null,templateId);

            if (this.deleteResult) {
                // Remote template delete successfully records the burying point
                PluginUtils.stat(EventTypeEnum.ROS_Templates_Delete);
            }

            return this.deleteResult;
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * Builds the dialog's component tree.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Three rows: the question, the file name and the error tip. The constructor replaces the
        // text set here for the first two labels.
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        deleteFileLabel = new JLabel();
        deleteFileLabel.setText("Are you sure you need to delete the following file?");
        panel.add(deleteFileLabel, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        exceptionLabel = new JLabel();
        exceptionLabel.setText("");
        panel.add(exceptionLabel, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        fileNameLabel = new JLabel();
        fileNameLabel.setText("file name");
        panel.add(fileNameLabel, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
