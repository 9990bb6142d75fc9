package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.dialog.RemoteFileBrowseDialog;
import com.tordenix.intellij.window.view.dialog.UploadFileDialog;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.JBPopupMenu;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EcsTabTableButtons {
    private static Logger logger = LogManager.getLogger(EcsTabTableButtons.class);
    private JPanel panel;
    private JButton uploadButton;
    private JButton terminalButton;
    private JButton arthasButton;
    private JButton moreButton;

    public JPanel getPanel() {
        return panel;
    }

    public EcsTabTableButtons(EcsInstance ecs) {
        $$$setupUI$$$();
        if (!ecs.getNetType().equals("vpc")) {
            uploadButton.setEnabled(false);
            terminalButton.setEnabled(false);
            arthasButton.setEnabled(false);
            moreButton.setEnabled(false);
        }

        JBPopupMenu popupMenu = new JBPopupMenu();
        moreButton.addActionListener(e -> {
            popupMenu.show(moreButton, 2, 25);
        });

        JMenuItem properties = popupMenu.add("Properties");
        properties.addActionListener(event -> {
            PropertiesDialog dialog = new PropertiesDialog(new Machine(ecs), ProjectUtil.guessCurrentProject(panel));
            dialog.show();
        });

        JMenuItem sftpItem = popupMenu.add("Remote Files");
        if (ecs.getNetType().equals("vpc")) {
            sftpItem.setEnabled(false);
        }
        sftpItem.addActionListener(event -> ExecutionUtils.runInBackground(null, "connecting", false,
                true, "", () -> {
            HostSettings hostSettings = getHostSettingsFromEcs(ecs);
            if (hostSettings == null) {
                return;
            }
            try {
                FileObject rootFileObject = SshUtils.connectAndGetRootFileObject(hostSettings);

                ApplicationManager.getApplication().invokeLater(() -> {
                    RemoteFileBrowseDialog remoteFileBrowseDialog;
                    try {
                        remoteFileBrowseDialog = new RemoteFileBrowseDialog(
                                ProjectUtil.guessCurrentProject(panel), rootFileObject);
                    } catch (FileSystemException fileSystemException) {
                        ExceptionUtils.showErrorMessage(ExceptionUtils.translate(fileSystemException));
                        return;
                    }
                    remoteFileBrowseDialog.show();
                }, ModalityState.stateForComponent(panel));
            } catch (Exception e) {
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            }
        }));

        uploadButton.addActionListener(e -> {
            UploadFileDialog uploadFileDialog = new UploadFileDialog(new Machine(ecs),
                    ProjectUtil.guessCurrentProject(panel));
            uploadFileDialog.show();
        });

        arthasButton.addActionListener(e -> {
            PersistService persistService = ServiceManager.getService(PersistService.class);
            HostService hostService = persistService.getHostService();
            List<Host> search;
            try {
                search = hostService.list(MachineType.ECS.id, 1, 10, 0,
                        com.tordenix.intellij.util.SshUtils.getPublicOrPrivateIp(ecs));
            } catch (Exception ex) {
                logger.debug(ex);
                throw new RuntimeException(ex);
            }
            if (search.isEmpty() || search.get(0).getProfile() == null) {
                ExecutionUtils.invokeLater(() -> {
                    PropertiesDialog dialog = new PropertiesDialog(new Machine(ecs), ProjectUtil.guessCurrentProject(panel));
                    dialog.show();
                });
                return;
            }
            try {
                Host host = search.get(0);
                HostSettings hostSettings = com.tordenix.intellij.util.SshUtils.getHostSettingsFromHost(host);
                ArthasUtils.openRemoteArthasTerminal(ProjectUtil.guessCurrentProject(panel), hostSettings, new Machine(host));
            } catch (Exception ex) {
                logger.debug(ex);
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
            }

        });

        terminalButton.addActionListener(e -> {
            HostSettings hostSettings = getHostSettingsFromEcs(ecs);
            if (hostSettings == null) {
                return;
            }
            TerminalUtils.openTerminal(ProjectUtil.guessCurrentProject(panel), hostSettings);
        });

    }

    private HostSettings getHostSettingsFromEcs(EcsInstance ecs) {
        PersistService persistService = ServiceManager.getService(PersistService.class);
        HostService hostService = persistService.getHostService();
        List<Host> search;
        try {
            search = hostService.list(MachineType.ECS.id, 1, 10, 0,
                    com.tordenix.intellij.util.SshUtils.getPublicOrPrivateIp(ecs));
        } catch (Exception ex) {
            logger.debug(ex);
            throw new RuntimeException(ex);
        }
        if (search.isEmpty() || search.get(0).getProfile() == null) {
            ExecutionUtils.invokeLater(() -> {
                PropertiesDialog dialog = new PropertiesDialog(new Machine(ecs), ProjectUtil.guessCurrentProject(panel));
                dialog.show();
            });
            return null;
        }
        Host host = search.get(0);
        return com.tordenix.intellij.util.SshUtils.getHostSettingsFromHost(host);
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
        Font uploadButtonFont = getFont(null, -1, 12, uploadButton.getFont());
        if (uploadButtonFont != null) {
            uploadButton.setFont(uploadButtonFont);
        }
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
        Font terminalButtonFont = getFont(null, -1, 12, terminalButton.getFont());
        if (terminalButtonFont != null) {
            terminalButton.setFont(terminalButtonFont);
        }
        terminalButton.setPreferredSize(new Dimension(-1, 25));
        terminalButton.setText("Terminal");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(terminalButton, gbc);
        arthasButton = new JButton();
        Font arthasButtonFont = getFont(null, -1, 12, arthasButton.getFont());
        if (arthasButtonFont != null) {
            arthasButton.setFont(arthasButtonFont);
        }
        arthasButton.setPreferredSize(new Dimension(-1, 25));
        arthasButton.setText("Diagnostic");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(arthasButton, gbc);
        moreButton = new JButton();
        Font moreButtonFont = getFont(null, -1, 12, moreButton.getFont());
        if (moreButtonFont != null) {
            moreButton.setFont(moreButtonFont);
        }
        moreButton.setHorizontalTextPosition(2);
        moreButton.setIconTextGap(12);
        moreButton.setPreferredSize(new Dimension(-1, 25));
        moreButton.setText("More  ▼");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 0.9;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(moreButton, gbc);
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
    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) {
            return null;
        }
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
