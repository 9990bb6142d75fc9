/*
 * Builds the row of action buttons shown for one ECS instance in a table and wires each button to
 * a dialog or a remote session. The constructor first creates the Swing components through the
 * setup method, then disables every button when the instance's net type is not "vpc", then
 * attaches the listeners. Upload and the Properties menu item open dialogs for a Machine wrapping
 * the instance. Terminal and Diagnostic look up a saved Host by the instance's IP and fall back to
 * the Properties dialog when no host with a profile exists. Every listener shares the panel field
 * as the component from which the current project is guessed.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.service.HostService;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.arthas.ArthasUtils;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.SshUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.tordenix.intellij.window.view.dialog.UploadFileDialog;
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
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EcsTabTableButtons {
    /**
     * Failures in the lookups and sessions below are logged here at debug level only.
     */
    private static Logger logger = LogManager.getLogger(EcsTabTableButtons.class);

    private JPanel panel;
    private JButton uploadButton;
    private JButton terminalButton;
    private JButton arthasButton;
    private JButton moreButton;

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Setup must run first, because every listener below is attached to fields that $$$setupUI$$$
     * assigns.
     */
    public EcsTabTableButtons(EcsInstance instance) {
        $$$setupUI$$$();
        // The match is exact and case-sensitive and calls equals on the net type, so that value
        // must be non-null. Disabling the More button also makes the Properties item unreachable.
        if (!instance.getNetType().equals("vpc")) {
            uploadButton.setEnabled(false);
            terminalButton.setEnabled(false);
            arthasButton.setEnabled(false);
            moreButton.setEnabled(false);
        }


        // More button
        JBPopupMenu popupMenu = new JBPopupMenu();

        // The popup opens 25 pixels down, matching the button's preferred height, so it appears
        // just under the button.
        moreButton.addActionListener(e -> {
            popupMenu.show(moreButton, 2, 25);
        });

        // Properties menu item
        final JMenuItem propertiesItem = popupMenu.add("Properties");
        propertiesItem.addActionListener(e -> {
            // The project is guessed from the panel at click time, not captured when the buttons
            // are built.
            PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(instance), ProjectUtil.guessCurrentProject(panel));
            propertiesDialog.show();
        });

        // Upload button
        uploadButton.addActionListener(e -> {
            UploadFileDialog uploadFileDialog = new UploadFileDialog(new Machine(instance), ProjectUtil.guessCurrentProject(panel));
            uploadFileDialog.show();
        });

        // Arthas Button
        arthasButton.addActionListener(e -> {
            // The service is fetched on every click, so the host list is read at click time rather
            // than cached at construction.
            PersistService persistService = ServiceManager.getService(PersistService.class);
            HostService hostService = persistService.getHostService();

            List<Host> hosts;
            try {
                // Only the first entry of the result is used below. A lookup failure is rethrown
                // unchecked out of the listener, so no error dialog is shown for it.
                hosts = hostService.list(MachineType.ECS.id, 1, 10, 0, SshUtils.getPublicOrPrivateIp(instance));
            } catch (Exception exception) {
                logger.debug(exception);
                throw new RuntimeException(exception);
            }

            // With no saved host, or one lacking a profile, the user is sent to the Properties
            // dialog instead of a connection attempt. invokeLater posts the dialog as a separate
            // event, and the listener returns at once.
            if (hosts.isEmpty() || hosts.get(0).getProfile() == null) {
                ExecutionUtils.invokeLater(() -> {
                    PropertiesDialog propertiesDialog =
                            new PropertiesDialog(new Machine(instance), ProjectUtil.guessCurrentProject(panel));
                    propertiesDialog.show();
                });
                return;
            }

            try {
                Host host = hosts.get(0);
                // Unlike the lookup above, failures while opening the session are translated and
                // shown to the user.
                ArthasUtils.openRemoteArthasTerminal(
                        ProjectUtil.guessCurrentProject(panel),
                        SshUtils.getHostSettingsFromHost(host),
                        new Machine(host));
            } catch (Exception exception) {
                logger.debug(exception);
                ExceptionUtils.showErrorMessage(ExceptionUtils.translate(exception));
            }
        });

        // Terminal Button
        terminalButton.addActionListener(e -> {
            // Open remote terminal
            PersistService persistService = ServiceManager.getService(PersistService.class);
            HostService hostService = persistService.getHostService();
            List<Host> hosts;
            try {
                // The lookup uses the same arguments as the Diagnostic button, so both buttons
                // resolve the same Host for an instance and share the same Properties fallback.
                hosts = hostService.list(MachineType.ECS.id, 1, 10, 0, SshUtils.getPublicOrPrivateIp(instance));
            } catch (Exception exception) {
                logger.debug(exception);
                throw new RuntimeException(exception);
            }

            if (hosts.isEmpty() || hosts.get(0).getProfile() == null) {
                ExecutionUtils.invokeLater(() -> {
                    PropertiesDialog propertiesDialog =
                            new PropertiesDialog(new Machine(instance), ProjectUtil.guessCurrentProject(panel));
                    propertiesDialog.show();
                });
                return;
            }

            Host host = hosts.get(0);
            HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
            // No catch surrounds building the settings or opening the terminal, so an exception
            // from either leaves the listener.
            TerminalUtils.openTerminal(ProjectUtil.guessCurrentProject(panel), hostSettings);
        });
    }

    // Builds the form layout: four buttons in a single row
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        uploadButton = new JButton();
        // A null family and a style of -1 keep the button's current family and style and change
        // only the size to 12. A null result leaves the default font in place.
        Font uploadFont = $$$getFont$$$(null, -1, 12, uploadButton.getFont());
        if (uploadFont != null) {
            uploadButton.setFont(uploadFont);
        }
        // Width -1 fixes only the height at 25; the horizontal fill and the weights decide the
        // actual width.
        uploadButton.setPreferredSize(new Dimension(-1, 25));
        uploadButton.setText("Upload");
        GridBagConstraints uploadConstraints = new GridBagConstraints();
        uploadConstraints.gridx = 0;
        uploadConstraints.gridy = 0;
        uploadConstraints.weightx = 1.0;
        uploadConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(uploadButton, uploadConstraints);

        terminalButton = new JButton();
        Font terminalFont = $$$getFont$$$(null, -1, 12, terminalButton.getFont());
        if (terminalFont != null) {
            terminalButton.setFont(terminalFont);
        }
        terminalButton.setPreferredSize(new Dimension(-1, 25));
        terminalButton.setText("Terminal");
        GridBagConstraints terminalConstraints = new GridBagConstraints();
        terminalConstraints.gridx = 1;
        terminalConstraints.gridy = 0;
        terminalConstraints.weightx = 1.0;
        terminalConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(terminalButton, terminalConstraints);

        arthasButton = new JButton();
        Font arthasFont = $$$getFont$$$(null, -1, 12, arthasButton.getFont());
        if (arthasFont != null) {
            arthasButton.setFont(arthasFont);
        }
        arthasButton.setPreferredSize(new Dimension(-1, 25));
        arthasButton.setText("Diagnostic");
        GridBagConstraints arthasConstraints = new GridBagConstraints();
        arthasConstraints.gridx = 2;
        arthasConstraints.gridy = 0;
        arthasConstraints.weightx = 1.0;
        arthasConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(arthasButton, arthasConstraints);

        moreButton = new JButton();
        Font moreFont = $$$getFont$$$(null, -1, 12, moreButton.getFont());
        if (moreFont != null) {
            moreButton.setFont(moreFont);
        }
        // Places the text left of an icon, with a 12-pixel gap, should an icon be set.
        moreButton.setHorizontalTextPosition(SwingConstants.LEFT);
        moreButton.setIconTextGap(12);
        moreButton.setPreferredSize(new Dimension(-1, 25));
        moreButton.setText("More  \u25bc");
        GridBagConstraints moreConstraints = new GridBagConstraints();
        moreConstraints.gridx = 3;
        moreConstraints.gridy = 0;
        // Spare width is shared in proportion to weightx across the row (1.0, 1.0, 1.0 and 0.9),
        // so 78 spare pixels give 20, 20, 20 and 18.
        moreConstraints.weightx = 0.9;
        moreConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(moreButton, moreConstraints);
    }

    /**
     * Returns the same panel as getPanel.
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    // Derives a font from the current one, falling back to it when the requested family can't render text
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // A null current font yields null, which the callers treat as leaving the font unchanged.
        if (currentFont == null) {
            return null;
        }
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            // A requested family is kept only if a plain size-10 test font of it can draw both 'a'
            // and '1'; otherwise the current family is used.
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        // A negative style or size keeps the current value. For a current plain 13-point font, the
        // call (null, -1, 12, font) returns the same family, plain, at 12 points.
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }
}
