/*
 * Edits the fast-deploy part of an EdasRunConfiguration, on top of the Maven settings of the base
 * editor. resetEditorFrom loads the proxy profiles cached in EdasStore with a placeholder in
 * front, selects the stored profile by id, and sets the URL, the deploy kind and the file.
 * applyEditorTo checks the URL and the file and writes the same values back to the
 * DeployFastModel. The file field and its browse button are enabled only while the file option is
 * chosen.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.ui.component.SingleFileChooser;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of a fast deploy (CNKIT deploy) to an EDAS application: the connect URL of the
 * application, the proxy profile it is reached through, and the artifact (a Maven build or a file).
 */
public class EdasFastDeploySettingEditor extends AbstractAddMavenSettingsEditor<EdasRunConfiguration> {
    /**
     * The first item is always EdasProxyProfile.SELECT_TIPS, which resetEditorFrom adds before the
     * cached profiles.
     */
    private final JComboBox<EdasProxyProfile> comboProxy = new JComboBox<>();
    private final JTextField textConnectUrl = new JTextField();
    private final JRadioButton buttonMaven = new JRadioButton("Maven Build");
    private final JRadioButton buttonFile = new JRadioButton("Upload File");
    private final JTextField textFile = new JTextField();
    private final JButton buttonBrowser = new JButton("Browse...");
    private final JPanel rootPanel = new JPanel(new BorderLayout());

    public EdasFastDeploySettingEditor(EdasRunConfiguration edasRunConfiguration) {
        ButtonGroup group = new ButtonGroup();
        group.add(buttonMaven);
        group.add(buttonFile);
        SingleFileChooser fileChooser = new SingleFileChooser();
        fileChooser.addChooseListener(file -> textFile.setText(file.getAbsolutePath()));
        buttonBrowser.addActionListener(e -> fileChooser.showOpenDialog(rootPanel));
        // Both buttons are listened to, because switching inside a ButtonGroup fires a deselect on
        // one and a select on the other, and either event refreshes the file controls.
        buttonMaven.addItemListener(e -> updateFileVisible());
        buttonFile.addItemListener(e -> updateFileVisible());

        // Four rows: proxy, connect URL, deploy kind and file.
        JPanel fields = new JPanel(new GridLayout(4, 2, 8, 4));
        fields.add(new JLabel("Proxy:"));
        fields.add(comboProxy);
        fields.add(new JLabel("Connect URL:"));
        fields.add(textConnectUrl);
        JPanel deployType = new JPanel(new GridLayout(1, 2));
        deployType.add(buttonMaven);
        deployType.add(buttonFile);
        fields.add(new JLabel("Deploy File:"));
        fields.add(deployType);
        JPanel file = new JPanel(new BorderLayout(4, 0));
        file.add(textFile, BorderLayout.CENTER);
        file.add(buttonBrowser, BorderLayout.EAST);
        fields.add(new JLabel("File:"));
        fields.add(file);
        rootPanel.add(fields, BorderLayout.NORTH);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return rootPanel;
    }

    @Override
    protected void resetEditorFrom(@NotNull EdasRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        DeployFastModel model = (DeployFastModel) configuration.getDeployModel();
        comboProxy.removeAllItems();
        // When no cached profile has the stored id, including when no id is stored, the
        // placeholder stays selected.
        comboProxy.addItem(EdasProxyProfile.SELECT_TIPS);
        EdasProxyProfile selected = EdasProxyProfile.SELECT_TIPS;
        for (EdasProxyProfile profile : ServiceManager.getService(EdasStore.class).getModel().getProxyProfilesFromCache()) {
            comboProxy.addItem(profile);
            if (profile.getId().equals(model.getProxyProfileId())) {
                selected = profile;
            }
        }
        comboProxy.setSelectedItem(selected);
        textConnectUrl.setText(model.getConnectUrl());
        // Only the stored value "file" selects the file option. Any other value, including null,
        // shows Maven.
        if ("file".equals(model.getDeployType())) {
            buttonFile.setSelected(true);
        } else {
            buttonMaven.setSelected(true);
        }
        textFile.setText(model.getArtifactPath());
        // Called after the radio buttons are set, so the file controls match the stored deploy
        // kind.
        updateFileVisible();
    }

    @Override
    protected void applyEditorTo(@NotNull EdasRunConfiguration configuration) throws ConfigurationException {
        // Both checks run before anything is written, so a failed check leaves the model
        // unchanged.
        if (StringUtils.isBlank(textConnectUrl.getText())) {
            throw new ConfigurationException("Connect URL must be set");
        }
        if (buttonFile.isSelected() && StringUtils.isBlank(textFile.getText())) {
            throw new ConfigurationException("File must be selected");
        }
        DeployFastModel model = (DeployFastModel) configuration.getDeployModel();
        EdasProxyProfile profile = (EdasProxyProfile) comboProxy.getSelectedItem();
        // Choosing the placeholder, or having no selection, stores a null profile id rather than
        // the placeholder's id.
        model.setProxyProfileId(profile == null || profile == EdasProxyProfile.SELECT_TIPS ? null : profile.getId());
        model.setConnectUrl(textConnectUrl.getText().trim());
        // The same two strings that resetEditorFrom reads back.
        model.setDeployType(buttonFile.isSelected() ? "file" : "maven");
        model.setArtifactPath(textFile.getText());
    }

    private void updateFileVisible() {
        // These controls are enabled or disabled, not hidden, so a stored path stays visible while
        // Maven is chosen.
        textFile.setEnabled(buttonFile.isSelected());
        buttonBrowser.setEnabled(buttonFile.isSelected());
    }
}
