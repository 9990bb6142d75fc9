/*
 * Builds a one-row panel with a single Monitor button for a cloud app environment. Clicking it
 * passes to UiUtils.openLink the URL that CloudAppUtils builds from the app id and the environment
 * type. The constructor creates the widgets through $$$setupUI$$$ before attaching the listener,
 * and callers embed the result through getPanel.
 */
package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.cloudapp.CloudAppUtils;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.intellij.util.UiUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.StyleContext;

public class EnvPanelTableButtons {
	private JButton monitorButton;
	private JPanel panel;

	public EnvPanelTableButtons(CloudApp app, Environment env) {
		$$$setupUI$$$();

		// The URL is built at click time from the captured app and env, not when the panel is
		// created.
		monitorButton.addActionListener(e -> UiUtils.openLink(CloudAppUtils.getEcsMornitorUrl(app.getAppId(), env.getType())));
	}

	public JPanel getPanel() {
		return panel;
	}

	private void $$$setupUI$$$() {
		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		monitorButton = new JButton();
		// With a null name and style -1, only the size changes, to 12; a null result leaves the
		// button's default font.
		Font monitorButtonFont = this.$$$getFont$$$(null, -1, 12, monitorButton.getFont());
		if (monitorButtonFont != null) {
			monitorButton.setFont(monitorButtonFont);
		}
		monitorButton.setPreferredSize(new Dimension(-1, 25));
		monitorButton.setText("Monitor");
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(monitorButton, gbc);
		// An empty spacer in column 1 has the same weight as the button, so extra width is split
		// between them and the button does not take the whole row.
		final JPanel spacer1 = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(spacer1, gbc);
	}

	public JComponent $$$getRootComponent$$$() {
		return panel;
	}

	/**
	 * Keeps the current name when fontName is null or cannot display 'a' and '1', keeps the
	 * current style or size when given a negative value, and returns null for a null currentFont.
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
