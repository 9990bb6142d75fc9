/*
 * Builds a two-column form for the SSH login of a host and turns it into a Profile. Two grouped
 * radio buttons switch between the saved-profile box and the fields of a new login, each enabling
 * its own side through profileRadioButtonSelected. validate checks the side in use.
 * generateProfileFromPanel returns the saved profile or builds one from the fields, storing it
 * through the profile service when it is named. Until a radio button is picked, every control is
 * enabled, and both methods treat the form as using a saved profile.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.host.model.Profile;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The SSH login of a host: a saved profile, or a new one typed in (user with a password, or a
 * private key file with its passphrase); a new one is saved as a profile when it has a name.
 */
public class SshProfilePanelWrapper {
    private static final Logger logger = LogManager.getLogger(SshProfilePanelWrapper.class);

    /**
     * Zero rows and two columns, so components fill row by row in label/field pairs; blank labels
     * keep the pairs aligned.
     */
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
    private final JRadioButton useProfileRadioButton = new JRadioButton("使用已有 SSH 配置");
    private final JRadioButton createNewProfileRadioButton = new JRadioButton("新建 SSH 配置");
    private final JComboBox<Profile> profileComboBox = new JComboBox<>();
    private final JTextField nameTextField = new JTextField();
    private final JTextField userTextField = new JTextField("root");
    private final JPasswordField passwordField = new JPasswordField();
    private final JTextField privateKeyTextField = new JTextField();
    private final JPasswordField keyphraseField = new JPasswordField();
    private final JButton testConnectionButton = new JButton("测试连接");
    /** The name of the new profile this panel has saved: Test Connection and OK both ask for the profile. */
    private String savedName;

    public SshProfilePanelWrapper() {
        ButtonGroup group = new ButtonGroup();
        group.add(useProfileRadioButton);
        group.add(createNewProfileRadioButton);
        panel.add(useProfileRadioButton);
        panel.add(profileComboBox);
        panel.add(createNewProfileRadioButton);
        panel.add(new JLabel());
        panel.add(new JLabel("配置名称（可选，填写后保存）"));
        panel.add(nameTextField);
        panel.add(new JLabel("用户名"));
        panel.add(userTextField);
        panel.add(new JLabel("密码"));
        panel.add(passwordField);
        panel.add(new JLabel("私钥文件"));
        panel.add(privateKeyTextField);
        panel.add(new JLabel("私钥密码"));
        panel.add(keyphraseField);
        panel.add(new JLabel());
        panel.add(testConnectionButton);
        try {
            // On failure the box stays empty and the error is only logged at debug level; choosing
            // a saved profile then fails validation.
            ServiceManager.getService(PersistService.class).getProfileService().list().forEach(profileComboBox::addItem);
        } catch (Exception e) {
            logger.debug("failed to load SSH profiles", e);
        }
        // Both buttons listen, since a ButtonGroup change fires on the button turned off and the
        // one turned on; either way the checked side ends enabled.
        useProfileRadioButton.addItemListener(e -> profileRadioButtonSelected(!useProfileRadioButton.isSelected()));
        createNewProfileRadioButton.addItemListener(e -> profileRadioButtonSelected(createNewProfileRadioButton.isSelected()));
    }

    public JPanel getPanel() {
        return panel;
    }

    public JComboBox<Profile> getProfileComboBox() {
        return profileComboBox;
    }

    public JRadioButton getCreateNewProfileRadioButton() {
        return createNewProfileRadioButton;
    }

    public JButton getTestConnectionButton() {
        return testConnectionButton;
    }

    /** Shows a host's saved login as a new one, ready to edit. */
    public void fill(Profile profile) {
        createNewProfileRadioButton.setSelected(true);
        // Called directly because setSelected fires no item event when the button is already
        // selected.
        profileRadioButtonSelected(true);
        nameTextField.setText(profile.getName());
        userTextField.setText(profile.getUser());
        passwordField.setText(profile.getPassword());
        privateKeyTextField.setText(profile.getPrivateKey());
        keyphraseField.setText(profile.getKeyphrase());
    }

    /** Enables the fields of a new login when createNew, else the saved profiles. */
    public void profileRadioButtonSelected(boolean createNew) {
        profileComboBox.setEnabled(!createNew);
        // The password fields are JTextField subclasses, so one loop covers all five.
        for (JTextField field : new JTextField[]{nameTextField, userTextField, passwordField, privateKeyTextField, keyphraseField}) {
            field.setEnabled(createNew);
        }
    }

    public List<ValidationInfo> validate() {
        List<ValidationInfo> validations = new ArrayList<>();
        if (!createNewProfileRadioButton.isSelected()) {
            if (profileComboBox.getSelectedItem() == null) {
                validations.add(new ValidationInfo("未选择 SSH 配置", profileComboBox));
            }
            return validations;
        }
        if (StringUtils.isBlank(userTextField.getText())) {
            validations.add(new ValidationInfo("用户名为空", userTextField));
        }
        // A new login needs a password or a key file; the passphrase is optional.
        if (passwordField.getPassword().length == 0 && StringUtils.isBlank(privateKeyTextField.getText())) {
            validations.add(new ValidationInfo("密码和私钥文件不能都为空", passwordField));
        }
        return validations;
    }

    /** The chosen profile, or the new login typed in (saved first, once, when it was given a name). */
    public Profile generateProfileFromPanel() {
        if (!createNewProfileRadioButton.isSelected()) {
            // May be null when no saved profile is chosen.
            return (Profile) profileComboBox.getSelectedItem();
        }
        Profile profile = new Profile();
        // Name, user and key path are trimmed, but the password and passphrase are kept exactly as
        // typed.
        profile.setName(nameTextField.getText().trim());
        profile.setUser(userTextField.getText().trim());
        profile.setPassword(new String(passwordField.getPassword()));
        profile.setPrivateKey(privateKeyTextField.getText().trim());
        profile.setKeyphrase(new String(keyphraseField.getPassword()));
        // Saves once per name, so calling this for Test Connection and then for OK adds one
        // profile; renaming adds another. A failed save leaves savedName unchanged, so the next
        // call tries again, and the unsaved profile is still returned.
        if (!profile.getName().isEmpty() && !profile.getName().equals(savedName)) {
            try {
                ServiceManager.getService(PersistService.class).getProfileService().add(profile);
                savedName = profile.getName();
            } catch (Exception e) {
                logger.debug("failed to save SSH profile", e);
            }
        }
        return profile;
    }
}
