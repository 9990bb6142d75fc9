package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.model.CommandWrapper;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadFileUIModel;
import com.tordenix.intellij.service.StorageService;
import com.tordenix.intellij.ui.CommandDialog;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.dialog.RemoteFileBrowseDialog;
import com.tordenix.intellij.window.view.dialog.UploadFileDialog;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.JBPopupMenu;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VmTabTableButtons {

    private static Logger logger = LogManager.getLogger(VmTabTableButtons.class);

    private JButton uploadButton;
    private JButton moreButton;
    private JButton terminalButton;
    private JButton commandButton;
    private JButton remoteFileButton;
    private JPanel panel;
    private CommandWrapper selectedCommandWrapper;

    public VmTabTableButtons(final Host host) {
        $$$setupUI$$$();
        final JBPopupMenu popupMenu = new JBPopupMenu();

        moreButton.addActionListener(e -> {
            // show the popup menu below the button
            popupMenu.show(moreButton, 2, 25);
        });

        JMenuItem propertiesItem = popupMenu.add("Properties");
        propertiesItem.addActionListener(e -> {
            PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(host), ProjectUtil.guessCurrentProject(panel));
            propertiesDialog.show();
        });
        JMenuItem removeItem = popupMenu.add("Remove");
        removeItem.addActionListener(e -> {
            HostContent content = UiUtils.getContent(HostContent.class, panel);
            content.removeHost(host);
            content.loadHostInstanceList("");
            StorageService<UploadFileUIModel> storageService = new StorageService<>(UploadFileUIModel.class);
            storageService.removeObject(Integer.toString(host.getId()));
        });

        JMenuItem arthasItem = popupMenu.add("Diagnostic");
        arthasItem.addActionListener(e -> {
            Profile profile = host.getProfile();
            Project project = ProjectUtil.guessCurrentProject(panel);
            if (profile == null) {
                PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(host), project);
                propertiesDialog.show();
                return;
            }
            try {
                ArthasUtils.openRemoteArthasTerminal(ProjectUtil.guessCurrentProject(panel), SshUtils.getHostSettingsFromHost(host), new Machine(host));
            } catch (Exception exception) {
                logger.debug(exception);
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(exception));
            }
        });

        remoteFileButton.addActionListener(e -> {
            Profile profile = host.getProfile();
            Project project = ProjectUtil.guessCurrentProject(panel);
            if (profile == null) {
                PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(host), project);
                propertiesDialog.show();
                return;
            }

            ExecutionUtils.runInBackground(null, "connecting", false, true, "", () -> {
                HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                try {
                    FileObject fileObject = com.tordenix.commons.ssh.SshUtils.connectAndGetRootFileObject(hostSettings);
                    ApplicationManager.getApplication().invokeLater(() -> {
                        RemoteFileBrowseDialog remoteFileBrowseDialog;
                        try {
                            remoteFileBrowseDialog = new RemoteFileBrowseDialog(ProjectUtil.guessCurrentProject(panel), fileObject);
                        } catch (FileSystemException fileSystemException) {
                            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(fileSystemException));
                            return;
                        }
                        remoteFileBrowseDialog.show();
                    }, ModalityState.stateForComponent(panel));
                } catch (Exception e1) {
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e1));
                }
            });
        });

        uploadButton.addActionListener(e -> {
            UploadFileDialog uploadFileDialog = new UploadFileDialog(new Machine(host), ProjectUtil.guessCurrentProject(panel));
            uploadFileDialog.show();
        });

        terminalButton.addActionListener(e -> {
            Profile profile = host.getProfile();
            Project project = ProjectUtil.guessCurrentProject(panel);
            if (profile == null) {
                PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(host), project);
                propertiesDialog.show();
                return;
            }
            HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
            TerminalUtils.openTerminal(project, hostSettings);
        });

        commandButton.addActionListener(e -> {
            ExecutionUtils.invokeLaterIfNeeded(() -> {
                CommandDialog commandDialog = new CommandDialog(MachineType.HOST, "",
                        ProjectUtil.guessCurrentProject(panel), new Machine(host));
                commandDialog.show();
            });
        });
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        uploadButton = new JButton();
        Font uploadButtonFont = this.$$$getFont$$$(null, -1, 12, uploadButton.getFont());
        if (uploadButtonFont != null) uploadButton.setFont(uploadButtonFont);
        uploadButton.setPreferredSize(new Dimension(-1, 25));
        uploadButton.setText("Upload");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(uploadButton, gbc);
        terminalButton = new JButton();
        Font terminalButtonFont = this.$$$getFont$$$(null, -1, 12, terminalButton.getFont());
        if (terminalButtonFont != null) terminalButton.setFont(terminalButtonFont);
        terminalButton.setPreferredSize(new Dimension(-1, 25));
        terminalButton.setText("Terminal");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(terminalButton, gbc);
        commandButton = new JButton();
        Font commandButtonFont = this.$$$getFont$$$(null, -1, 12, commandButton.getFont());
        if (commandButtonFont != null) commandButton.setFont(commandButtonFont);
        commandButton.setPreferredSize(new Dimension(-1, 25));
        commandButton.setText("Command");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(commandButton, gbc);
        moreButton = new JButton();
        Font moreButtonFont = this.$$$getFont$$$(null, -1, 12, moreButton.getFont());
        if (moreButtonFont != null) moreButton.setFont(moreButtonFont);
        moreButton.setPreferredSize(new Dimension(-1, 25));
        moreButton.setText("More  ▼");
        gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.weightx = 0.9;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(moreButton, gbc);
        remoteFileButton = new JButton();
        Font remoteFileButtonFont = this.$$$getFont$$$(null, -1, 12, remoteFileButton.getFont());
        if (remoteFileButtonFont != null) remoteFileButton.setFont(remoteFileButtonFont);
        remoteFileButton.setMaximumSize(new Dimension(94, 30));
        remoteFileButton.setMinimumSize(new Dimension(94, 30));
        remoteFileButton.setPreferredSize(new Dimension(-1, 25));
        remoteFileButton.setText("Remote Files");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(remoteFileButton, gbc);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

}
