package com.tordenix.intellij.ui;

import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.commons.cloudapp.model.Environment;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One environment (test or production) of a mini program in its properties dialog: its status,
 * domain and deployed version.
 */
public class EnvPanelWrapper {
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));

    public EnvPanelWrapper(CloudApp app, EnvType type) {
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        Environment env = type == EnvType.PROD ? app.getProdEnv() : app.getTestEnv();
        if (env == null) {
            panel.add(new JLabel("Not initialized"));
            return;
        }
        add("Status:", env.getStatus());
        add("Domain:", env.getDomainName());
        add("Deployed version:", env.getDeployVersion());
    }

    private void add(String label, String value) {
        panel.add(new JLabel(label));
        panel.add(new JLabel(value == null ? "" : value));
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * The environment is only shown, so there is nothing to check; the list may be added to.
     */
    public List<ValidationInfo> validate() {
        return new ArrayList<>();
    }
}
