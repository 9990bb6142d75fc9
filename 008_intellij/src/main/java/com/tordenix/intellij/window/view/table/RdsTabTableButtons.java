/*
 * Builds the Login and More buttons shown for one RDS instance row, with a Properties item in the
 * More popup. Both Login and Properties obtain the RdsService from the tool window content of the
 * project guessed from the panel. Login works in the background: it reads the connection settings
 * stored under the instance id and opens the properties dialog when none are stored. Otherwise it
 * fetches the instance details and opens a SQL console. The constructor builds the components,
 * wires the listeners, and only then disables Login and Properties for engines other than MySQL.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.rds.EngineType;
import com.tordenix.commons.rds.RdsInstance;
import com.tordenix.commons.rds.RdsService;
import com.tordenix.intellij.model.rds.RdsConnectModel;
import com.tordenix.intellij.service.StorageService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.RdsUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.util.invoke.DependentRunnable;
import com.tordenix.intellij.util.invoke.DependentRunnableList;
import com.tordenix.intellij.window.view.dialog.RdsPropertiesDialog;
import com.tordenix.intellij.window.view.tab.RelationalDatabaseServiceContent;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RdsTabTableButtons {
    private static Logger logger = LogManager.getLogger(RdsTabTableButtons.class);

    private JPanel panel;
    private JButton loginButton;
    private JButton moreButton;

    public JPanel getPanel() {
        return panel;
    }

    public RdsTabTableButtons(RdsInstance instance) {
        $$$setupUI$$$();
        // Every click on More shows this one menu, and the Properties item added below is its only
        // entry.
        JBPopupMenu popupMenu = new JBPopupMenu();

        moreButton.addActionListener(e -> {
            // Opens 25 pixels below the button's origin, equal to the button's preferred height.
            popupMenu.show(moreButton, 2, 25);
        });

        // Properties menu item
        final JMenuItem propertiesItem = popupMenu.add("Properties");
        propertiesItem.addActionListener(e -> {
            Project project = ProjectUtil.guessCurrentProject(panel);
            RdsService rdsService;
            try {
                // A ClientException here is rethrown unchecked out of the listener, so, unlike the
                // Login path, no error dialog is shown.
                rdsService =
                        UiUtils.getContent(RelationalDatabaseServiceContent.class, project).getRdsService();
            } catch (ClientException ex) {
                logger.debug(ex);
                throw new RuntimeException(ex);
            }
            RdsPropertiesDialog propertiesDialog =
                    new RdsPropertiesDialog(instance, rdsService, project);
            propertiesDialog.show();
        });


        // SQL console Button
        loginButton.addActionListener(e -> ExecutionUtils.runInBackground(null, "", true, false, "", () -> {
            // This body runs off the event thread, so each dialog below is posted back with
            // invokeLater. Every exception, including the unchecked rethrows, reaches the outer
            // catch and is shown as an error dialog.
            try {

                Project project = ProjectUtil.guessCurrentProject(panel);

                RdsService rdsService;
                try {
                    rdsService =
                            UiUtils.getContent(RelationalDatabaseServiceContent.class, project).getRdsService();
                } catch (ClientException ex) {
                    logger.debug(ex);
                    throw new RuntimeException(ex);
                }

                StorageService<RdsConnectModel> storageService = new StorageService<>(RdsConnectModel.class);
                // Settings are keyed by instance id. Null means none are stored yet, so the user
                // is sent to the properties dialog and nothing is opened.
                RdsConnectModel connectModel = storageService.getObject(instance.getInstanceId());
                if (connectModel == null) {
                    ExecutionUtils.invokeLater(() -> {
                        RdsPropertiesDialog propertiesDialog = new RdsPropertiesDialog(instance, rdsService, project);
                        propertiesDialog.show();
                    });
                    return;
                }

                // Get rds instance detail
                Optional<RdsInstance> optional = rdsService.getRdsInstance(instance.getInstanceId(), instance.getRegionId());
                if (!optional.isPresent()) {
                    throw new RuntimeException("Rds instance detail not found by instance Id");
                }
                RdsInstance detailedInstance = optional.get();
                // SQL errors from opening the console are caught inside the runnable and reported
                // there, so they never reach the outer catch.
                DependentRunnable openSimple = () -> {
                    try {
                        RdsUtils.openSimpleSqlConsole(project, detailedInstance, connectModel);
                    } catch (SQLException ex) {
                        logger.debug(ex);
                        ExecutionUtils.invokeLater(
                                () -> Messages.showErrorDialog(ExceptionUtils.translate(ex), "Error"));
                    }
                };


                // The list is given only openSimple.
                DependentRunnableList runner = new DependentRunnableList(openSimple);
                runner.runFirstCanRun();
            } catch (Exception exception) {
                logger.debug(exception);
                ExecutionUtils.invokeLater(
                        () -> Messages.showErrorDialog(ExceptionUtils.translate(exception), "Error"));
            }

        }));

        // Engines are compared by enum identity. Non-MySQL rows keep More enabled, but its only
        // item, Properties, is disabled.
        if (instance.getEngine() != EngineType.MySQL) {
            loginButton.setEnabled(false);
            propertiesItem.setEnabled(false);
        }

    }

    // Builds the form layout: login and more buttons in a single row
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        loginButton = new JButton();
        // Size 12, keeping the button's current family and style.
        Font loginFont = $$$getFont$$$(null, -1, 12, loginButton.getFont());
        if (loginFont != null) {
            loginButton.setFont(loginFont);
        }
        loginButton.setPreferredSize(new Dimension(-1, 25));
        loginButton.setText("Login");
        GridBagConstraints loginConstraints = new GridBagConstraints();
        loginConstraints.gridx = 0;
        loginConstraints.gridy = 0;
        // Both buttons have weightx 1.0, so spare width is split equally between them.
        loginConstraints.weightx = 1.0;
        loginConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(loginButton, loginConstraints);

        moreButton = new JButton();
        Font moreFont = $$$getFont$$$(null, -1, 12, moreButton.getFont());
        if (moreFont != null) {
            moreButton.setFont(moreFont);
        }
        moreButton.setPreferredSize(new Dimension(-1, 25));
        moreButton.setText("More  \u25bc");
        GridBagConstraints moreConstraints = new GridBagConstraints();
        moreConstraints.gridx = 1;
        moreConstraints.gridy = 0;
        moreConstraints.weightx = 1.0;
        moreConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(moreButton, moreConstraints);
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    // Derives a font from the current one, falling back to it when the requested family can't render text
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // A null current font gives null, and the caller keeps the default font.
        if (currentFont == null) {
            return null;
        }
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            // A requested family must draw 'a' and '1' at plain size 10 to be used.
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }
}
