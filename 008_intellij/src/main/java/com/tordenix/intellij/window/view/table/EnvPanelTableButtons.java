/*
 * Builds a one-button panel for an environment row of a cloud app. Its Monitor button opens a
 * monitoring URL built from the app id and the environment type. The constructor runs the setup
 * method first and then attaches the listener. The listener reads both values from the captured
 * objects at click time.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class EnvPanelTableButtons {
    private JPanel panel;
    private JButton monitorButton;

    public JPanel getPanel() {
        return panel;
    }

    public EnvPanelTableButtons(CloudApp app, Environment env) {
        $$$setupUI$$$();
        // The URL is rebuilt on each click from the current values of app and env.
        monitorButton.addActionListener(e -> {
            UiUtils.openLink(CloudAppUtils.getEcsMornitorUrl(app.getAppId(), env.getType()));
        });
    }

    // Builds the form layout: the monitor button followed by an empty filler panel
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        monitorButton = new JButton();
        // Only the size changes, to 12; family and style come from the button's current font.
        Font monitorFont = $$$getFont$$$(null, -1, 12, monitorButton.getFont());
        if (monitorFont != null) {
            monitorButton.setFont(monitorFont);
        }
        monitorButton.setPreferredSize(new Dimension(-1, 25));
        monitorButton.setText("Monitor");
        GridBagConstraints monitorConstraints = new GridBagConstraints();
        monitorConstraints.gridx = 0;
        monitorConstraints.gridy = 0;
        monitorConstraints.weightx = 1.0;
        monitorConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(monitorButton, monitorConstraints);

        // The empty filler shares spare width equally with the button (both weightx 1.0), so the
        // button takes about half the row's extra width instead of all of it.
        JPanel fillerPanel = new JPanel();
        GridBagConstraints fillerConstraints = new GridBagConstraints();
        fillerConstraints.gridx = 1;
        fillerConstraints.gridy = 0;
        fillerConstraints.weightx = 1.0;
        fillerConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(fillerPanel, fillerConstraints);
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    // Derives a font from the current one, falling back to it when the requested family can't render text
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        // Returns null when there is no current font, and the caller then skips setFont.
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
        // A negative style or size keeps the current value.
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }
}
