/*
 * Confirmation dialog shown before a downloaded remote template overwrites the local file with the
 * same name. Pressing Yes calls RosWindowActions.create with the overwrite flag set, which writes
 * the body and opens the file. Success closes the dialog, while failure keeps it open with an
 * error tip. isWrite reports the result to the caller afterwards.
 */
package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.intellij.project.ros.RosWindowActions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class DownloadCoverDialog extends DialogWrapper{

    private Project project;
    /**
     * Content written to the local file when the user confirms.
     */
    private String templateBody;
    private String templateName;
    private String suffix;
    private JPanel panel;
    private JLabel overWriteTipsLabel;
    private JLabel tipsLabel;

    /**
     * False until Yes leads to a successful write.
     */
    private boolean writeResult = false;

    public DownloadCoverDialog(@Nullable Project project,
                               String templateName,
                               String suffix,
                               String templateBody) {
        super(project);
        this.project = project;
        this.templateName = templateName;
        this.suffix = suffix;
        this.templateBody = templateBody;

        // The labels must exist before the text and sizes below are set. init comes last because
        // it calls createCenterPanel.
        $$$setupUI$$$();

        // sizes
        this.panel.setPreferredSize(JBUI.size(350, 0));

        // For example, name "demo" with suffix "yaml" shows "demo.yaml".
        this.overWriteTipsLabel.setText("<html>Whether to override the " + templateName + "." + suffix + " file ?</html>");
        this.tipsLabel.setPreferredSize(JBUI.size(330, 0));

        this.setTitle("Download Remote Template");
        this.setOKButtonText("Yes");
        this.setCancelButtonText("No");

        this.init();
    }

    @Override
    protected void doOKAction() {
        if (getOKAction().isEnabled()) {
            writeResult = overWriteFile();
            if (writeResult) {
                // write successfully
                tipsLabel.setText("<html>Overwriting local files successfully !</html>");
                // Exit code 0 is DialogWrapper's OK code.
                this.close(0);
            } else {
                // The dialog stays open, so the user can retry with Yes or leave with No.
                tipsLabel.setText("<html>Overwriting the local file failed !</html>");
            }
        }
    }

    public boolean isWrite() {
        return writeResult;
    }

    public boolean overWriteFile() {
        // The project's base path is used as the root, and the final true is the overwrite flag
        // that create passes on to TemplateUtils.
        return RosWindowActions.create(
                project.getBasePath(),
                templateName,
                suffix,
                project,
                templateBody,true);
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
        // Two rows: the overwrite question, then the result tip.
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        overWriteTipsLabel = new JLabel();
        overWriteTipsLabel.setText("");
        panel.add(overWriteTipsLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        tipsLabel = new JLabel();
        tipsLabel.setText("");
        panel.add(tipsLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
