/*
 * Builds a form of local file, remote folder and an optional command, and blocks OK until the file
 * exists and the folder is not blank. On OK it either sends the user to the host's properties or
 * starts the upload in the background. The upload goes through the SSH settings built from the
 * machine's host. The field values are read on the UI thread before the dialog closes, and the
 * background lambda captures them. Progress and errors go to a console log named after the
 * machine's address.
 */
package com.tordenix.intellij.window.view.dialog;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.task.SshUploadTask;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.task.ILogImpl;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Uploads a local file to a folder of a machine over SSH, then runs an optional command there;
 * the progress shows in a console.
 */
public class UploadFileDialog extends DialogWrapper {
    private final Machine machine;
    private final Project project;
    private final JTextField localFileTextField = new JTextField();
    private final JTextField remoteFolderTextField = new JTextField("/root");
    private final JTextField commandTextField = new JTextField();
    /**
     * Zero rows with two columns lets rows grow as needed, so each label added before its field
     * makes one row; the label-then-field order in the constructor must be kept.
     */
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));

    public UploadFileDialog(Machine machine, Project project) {
        super(project, true);
        this.machine = machine;
        this.project = project;
        JButton browse = new JButton("...");
        // The path is filled in only when the user approves a file; cancelling the chooser leaves
        // the typed text as it was.
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                localFileTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        });
        JPanel local = new JPanel(new BorderLayout());
        local.add(localFileTextField, BorderLayout.CENTER);
        local.add(browse, BorderLayout.EAST);
        panel.add(new JLabel("本地文件"));
        panel.add(local);
        panel.add(new JLabel("远程目录"));
        panel.add(remoteFolderTextField);
        panel.add(new JLabel("上传后执行命令"));
        panel.add(commandTextField);
        setTitle("Upload to " + machine.getIpString());
        // init() comes last because the title and the filled panel must be ready when the dialog
        // builds its content from createCenterPanel.
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    @Override
    protected ValidationInfo doValidate() {
        // isFile() is false for an empty path, a directory or a missing file, so one check covers
        // all three.
        if (!new File(localFileTextField.getText()).isFile()) {
            return new ValidationInfo("本地文件不存在", localFileTextField);
        }
        if (StringUtils.isBlank(remoteFolderTextField.getText())) {
            return new ValidationInfo("远程目录为空", remoteFolderTextField);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        Host host = PropertiesDialog.findHost(machine);
        // With no profile no upload is tried: this dialog closes and the properties dialog opens,
        // and the user has to start the upload again afterwards.
        if (host.getProfile() == null) {
            super.doOKAction();
            new PropertiesDialog(machine, project).show();
            return;
        }
        HostSettings settings = SshUtils.getHostSettingsFromHost(host);
        String localFile = localFileTextField.getText();
        // The folder and the command are trimmed, but the local path is used exactly as typed.
        String remoteFolder = remoteFolderTextField.getText().trim();
        String command = commandTextField.getText().trim();
        super.doOKAction();
        ILogImpl log = new ILogImpl(project, "Upload " + machine.getIpString());
        ExecutionUtils.runInBackground(project, "Uploading", false, true, "", () -> {
            // A failed upload is caught and written to the console log, so "upload finished"
            // appears only when run() returns normally.
            try {
                new SshUploadTask(log, settings, remoteFolder, localFile, null, command, "upload file").run();
                log.info("upload finished");
            } catch (Exception e) {
                log.error(e);
            }
        });
    }
}
