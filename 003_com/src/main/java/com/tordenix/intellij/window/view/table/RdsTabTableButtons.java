/*
 * Builds the Login and More buttons for one RDS instance row. Login runs in a background task: it
 * gets the RdsService from the open RelationalDatabaseServiceContent and loads the saved
 * RdsConnectModel for the instance id. If no model is saved it opens RdsPropertiesDialog;
 * otherwise it fetches the instance details and opens a SQL console. The More popup has a
 * Properties entry that opens RdsPropertiesDialog. Both actions are disabled for any engine other
 * than MySQL, after their listeners are attached.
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
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RdsTabTableButtons {
	private static Logger logger = LogManager.getLogger(RdsTabTableButtons.class);

	private JButton loginButton;
	private JButton moreButton;
	private JPanel panel;

	public RdsTabTableButtons(RdsInstance instance, Project project) {
		$$$setupUI$$$();

		JBPopupMenu popupMenu = new JBPopupMenu();
		// The offsets (2, 25) show the popup just under the button, whose preferred height is 25.
		moreButton.addActionListener(e -> popupMenu.show(moreButton, 2, 25));

		JMenuItem propertiesItem = popupMenu.add("Properties");
		// Runs on the UI thread; a ClientException while getting the service is rethrown
		// unchecked, so no dialog opens.
		propertiesItem.addActionListener(e -> {
			RdsService rdsService;
			try {
				rdsService = UiUtils.getContent(RelationalDatabaseServiceContent.class, project)
						.getRdsService();
			} catch (ClientException e1) {
				logger.debug(e1);
				throw new RuntimeException(e1);
			}
			RdsPropertiesDialog propertiesDialog = new RdsPropertiesDialog(instance,
					rdsService, project);
			propertiesDialog.show();
		});

		// The service and network calls run off the UI thread; any UI work inside is scheduled
		// back through ExecutionUtils.invokeLater.
		loginButton.addActionListener(e ->
				ExecutionUtils.runInBackground(null, "", true,
						false, "", () -> {
					try {
						RdsService rdsService;
						try {
							rdsService = UiUtils.getContent(RelationalDatabaseServiceContent.class, project)
									.getRdsService();
						} catch (ClientException e1) {
							logger.debug(e1);
							throw new RuntimeException(e1);
						}
						// Saved connection settings are keyed by instance id, so each instance row
						// reads its own RdsConnectModel.
						StorageService<RdsConnectModel> storageService = new StorageService<>(RdsConnectModel.class);
						RdsConnectModel connectModel = storageService.getObject(instance.getInstanceId());
						// No saved connection: the properties dialog is shown on the UI thread and
						// the task stops.
						if (connectModel == null) {
							// jump to properties
							ExecutionUtils.invokeLater(() -> {
								RdsPropertiesDialog propertiesDialog = new RdsPropertiesDialog(instance,
										rdsService,
										project);
								propertiesDialog.show();
							});
							return;
						}
						// Fetches the instance again by id and region, because the SQL console is
						// given this detailed instance rather than the row's instance.
						Optional<RdsInstance> optional = rdsService.getRdsInstance(instance.getInstanceId(),
								instance.getRegionId());
						if (!optional.isPresent()) {
							throw new RuntimeException("Rds instance detail not found by instance Id");
						}
						RdsInstance detailedInstance = optional.get();
						// SQL errors are caught here and shown as an error dialog; any other
						// exception reaches the outer catch.
						DependentRunnable openSimple = () -> {
							try {
								RdsUtils.openSimpleSqlConsole(project, detailedInstance, connectModel);
							} catch (SQLException sqlException) {
								logger.debug(sqlException);
								ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(ExceptionUtils.translate(sqlException),
										"Error"));
							}
						};
						// openSimple is the only entry in the list handed to runFirstCanRun.
						DependentRunnableList runner = new DependentRunnableList(openSimple);
						runner.runFirstCanRun();
					} catch (Exception exception) {
						// Any failure, including the RuntimeException for an instance that was not
						// found, is logged at debug level and shown in an error dialog on the UI
						// thread.
						logger.debug(exception);
						ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(ExceptionUtils.translate(exception),
								"Error"));
					}
				}));


		// Enum constants are compared by reference; a null engine also differs from MySQL and
		// disables both actions.
		if (instance.getEngine() != EngineType.MySQL) {
			loginButton.setEnabled(false);
			propertiesItem.setEnabled(false);
		}
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Two columns with equal weight, Login at 0 and More at 1, each with a preferred height of 25
	 * and filling its cell horizontally.
	 */
	private void $$$setupUI$$$() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		loginButton = new JButton();
		Font loginButtonFont = this.$$$getFont$$$(null, -1, 12, loginButton.getFont());
		if (loginButtonFont != null) {
			loginButton.setFont(loginButtonFont);
		}
		loginButton.setPreferredSize(new Dimension(-1, 25));
		loginButton.setText("Login");
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(loginButton, gbc);
		moreButton = new JButton();
		Font moreButtonFont = this.$$$getFont$$$(null, -1, 12, moreButton.getFont());
		if (moreButtonFont != null) {
			moreButton.setFont(moreButtonFont);
		}
		moreButton.setPreferredSize(new Dimension(-1, 25));
		moreButton.setText("More  \u25bc");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(moreButton, gbc);
	}

	public JComponent $$$getRootComponent$$$() {
		return panel;
	}

	/**
	 * With fontName null and style -1, as in every call here, only the size changes; a null
	 * currentFont yields null, which callers check.
	 */
	private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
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
		Font font = new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
		boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
		Font fontWithFallback = isMac ? new Font(font.getFamily(), font.getStyle(), font.getSize()) : new StyleContext().getFont(font.getFamily(), font.getStyle(), font.getSize());
		return fontWithFallback instanceof FontUIResource ? fontWithFallback : new FontUIResource(fontWithFallback);
	}

}
