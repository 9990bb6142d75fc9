package com.tordenix.intellij.config;

import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SshProfileConfigurable extends AbstractConfigurable {

    private static Logger logger = org.apache.logging.log4j.LogManager.getLogger(SshProfileConfigurable.class);

    private static final String TITLE = "SSH Profile";
    private JComboBox<Profile> profileComboBox;
    private JButton removeProfileButton;
    private JButton addProfileButton;
    private JButton dataPrivacyLink;
    private JTextField profileNameTextField;
    private JTextField usernameTextField;
    private JTextField passwordTextField;
    private JCheckBox showCheckBox;
    private JTextField identityFileTextField;
    private JButton browseButton;
    private JPanel panel;
    private JTextField passphraseTextField;
    private JComboBox methodComboBox;
    private JLabel passwordLabel;
    private JLabel userkeyLabel;
    private JLabel passphraseLabel;

    private final List<JComponent> identityComponents;
    private final List<JComponent> passwordComponents;
    private PersistService services;
    private List<Profile> profiles;
    private final List<JComponent> editableComponents;
    private final List<JComponent> passwordVisibleComponents;
    private final List<JComponent> identityVisibleComponents;

    public SshProfileConfigurable() {
        setupUI();

        passwordComponents = Arrays.asList(
                passwordTextField,
                showCheckBox
        );
        identityComponents = Arrays.asList(
                identityFileTextField,
                browseButton,
                passphraseTextField
        );
        passwordVisibleComponents = Arrays.asList(
                passwordLabel,
                passwordTextField,
                showCheckBox
        );
        identityVisibleComponents = Arrays.asList(
                userkeyLabel,
                identityFileTextField,
                browseButton,
                passphraseLabel,
                passphraseTextField
        );

        editableComponents = new ArrayList<>();
        editableComponents.addAll(passwordComponents);
        editableComponents.addAll(identityComponents);
        editableComponents.add(usernameTextField);
        editableComponents.add(profileNameTextField);

        services = ServiceManager.getService(PersistService.class);
        try {
            profiles = Collections.unmodifiableList(services.getProfileService().list());
        } catch (Exception e) {
            logger.error("failed to get profile service", e);
            throw new RuntimeException(e);
        }

        addListeners();
    }

    private void selectPassword() {
        methodComboBox.setSelectedIndex(0);
    }

    private void selectKey() {
        methodComboBox.setSelectedIndex(1);
    }

    private boolean passwordSelected() {
        return methodComboBox.getSelectedIndex() == 0;
    }

    // marks the settings as modified after the wrapped listener has run
    private ActionListener wrapModified(ActionListener listener) {
        return e -> {
            listener.actionPerformed(e);
            isModified = true;
        };
    }

    private void addListeners() {
        addProfileButton.addActionListener(wrapModified(e -> {
            usernameTextField.setText(null);
            passwordTextField.setText(null);
            identityFileTextField.setText(null);
            passphraseTextField.setText(null);

            List<String> oldNames = IntStream.iterate(0, i -> i + 1)
                    .limit(profileComboBox.getItemCount())
                    .mapToObj(i -> profileComboBox.getItemAt(i))
                    .map(Profile::getName)
                    .collect(Collectors.toList());
            Profile profile = new Profile();
            profile.setName(CommonUtils.getNextDefaultName("Profile ", oldNames));
            profileComboBox.addItem(profile);
            profileComboBox.setSelectedItem(profile);
            selectPassword();
            removeProfileButton.setEnabled(true);
            editableComponents.forEach(c -> c.setEnabled(true));
        }));

        removeProfileButton.addActionListener(wrapModified(e -> {
            Profile profile = (Profile) profileComboBox.getSelectedItem();
            if (profile != null) {
                profileComboBox.removeItem(profile);
            }
            if (profileComboBox.getItemCount() == 0) {
                removeProfileButton.setEnabled(false);
                editableComponents.forEach(c -> c.setEnabled(false));
                selectPassword();
                usernameTextField.setText(null);
                passwordTextField.setText(null);
                identityFileTextField.setText(null);
                passphraseTextField.setText(null);
                profileNameTextField.setText(null);
            }
        }));
        showCheckBox.addItemListener((e) -> {
            if (e.getStateChange() == 1) {
                ((JBPasswordField) passwordTextField).setEchoChar((char) 0);
            } else {
                ((JBPasswordField) passwordTextField).setEchoChar((new JBPasswordField()).getEchoChar());
            }

        });
        methodComboBox.addActionListener(wrapModified(e -> methodComboBoxSelected(passwordSelected())));
        browseButton.addActionListener(e -> {
            FileChooseUtils.chooseFile().ifPresent(s -> {
                identityFileTextField.setText(s);
                Profile profile = (Profile) profileComboBox.getSelectedItem();
                if (profile != null) {
                    profile.setPrivateKey(s);
                }
            });
        });
        profileComboBox.addActionListener(wrapModified((e) -> {
            Profile profile = (Profile) profileComboBox.getSelectedItem();
            if (profile != null) {
                if (!StringUtils.isBlank(profile.getPrivateKey())) {
                    selectKey();
                    methodComboBoxSelected(false);
                    identityFileTextField.setText(profile.getPrivateKey());
                    passphraseTextField.setText(profile.getKeyphrase());
                    passwordTextField.setText(null);
                } else {
                    selectPassword();
                    methodComboBoxSelected(true);
                    passwordTextField.setText(profile.getPassword());
                    identityFileTextField.setText(null);
                    passphraseTextField.setText(null);
                }
                usernameTextField.setText(profile.getUser());
                profileNameTextField.setText(profile.getName());
            }
        }));
        usernameTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                Profile profile = (Profile) profileComboBox.getSelectedItem();
                if (profile != null) {
                    profile.setUser(usernameTextField.getText());
                    isModified = true;
                }
            }
        });
        Document profileNameDocument = new PlainDocument();
        profileNameDocument.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                Profile profile = (Profile) profileComboBox.getSelectedItem();
                if (profile != null) {
                    profile.setName(profileNameTextField.getText());
                    profileComboBox.updateUI();
                    isModified = true;
                }
            }
        });
        profileNameTextField.setDocument(profileNameDocument);
        passwordTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                passwordTextFieldChanged();
            }
        });
        identityFileTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                identityTextFieldChanged();
            }
        });
        passphraseTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                passphraseTextFieldChanged();
            }
        });
    }

    private void passphraseTextFieldChanged() {
        Profile profile = (Profile) profileComboBox.getSelectedItem();
        if (profile != null) {
            profile.setKeyphrase(passphraseTextField.getText());
            isModified = true;
        }
    }

    private void identityTextFieldChanged() {
        Profile profile = (Profile) profileComboBox.getSelectedItem();
        if (profile != null) {
            profile.setPrivateKey(identityFileTextField.getText());
            isModified = true;
        }
    }

    private void passwordTextFieldChanged() {
        Profile profile = (Profile) profileComboBox.getSelectedItem();
        if (profile != null) {
            profile.setPassword(passwordTextField.getText());
            isModified = true;
        }
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        return panel;
    }

    @Override
    public void apply() throws ConfigurationException {
        List<ValidationInfo> validations = validate();

        List<Profile> profilesInCombo = IntStream.iterate(0, i -> i + 1)
                .limit(profileComboBox.getItemCount())
                .mapToObj(i -> profileComboBox.getItemAt(i))
                .collect(Collectors.toList());

        Set<String> nameSet = new HashSet<>();
        for (Profile p : profilesInCombo) {
            if (nameSet.contains(p.getName())) {
                validations.add(new ValidationInfo("profile " + p.getName()
                        + " already taken, please use another name"));
                break;
            }
            nameSet.add(p.getName());
        }

        if (!validations.isEmpty()) {
            throw new ConfigurationException(validations.stream()
                    .map(v -> v.message).collect(Collectors.joining("; ")));
        }

        profiles.stream().filter(old -> {
            if (old.getId() > 0) {
                return !profilesInCombo.stream()
                    .anyMatch(p -> old.getId() == p.getId());
            } else {
                return false;
            }
        }).forEach(deleted -> {
            try {
                services.getProfileService().deleteById(deleted.getId());
            } catch (Exception e) {
                logger.error("failed to delete profile", e);
                throw new RuntimeException(e);
            }
        });

        profilesInCombo.stream().filter(this::isValidProfile).forEach(saved -> {
            try {
                if (saved.getId() > 0) {
                    services.getProfileService().update(saved);
                } else {
                    services.getProfileService().add(saved);
                }
            } catch (Exception e) {
                logger.error("failed to persist profile", e);
                throw new RuntimeException(e);
            }
        });

        reset();
    }

    private boolean isValidProfile(Profile profile) {
        if (StringUtils.isBlank(profile.getName()) ||
                StringUtils.isBlank(profile.getUser())) {
            return false;
        }
        if (StringUtils.isBlank(profile.getPrivateKey())
                && StringUtils.isEmpty(profile.getPassword())) {
            return false;
        }
        return true;
    }

    private List<ValidationInfo> validate() {
        List<ValidationInfo> validations = new ArrayList<>();

        if (profileComboBox.getSelectedItem() == null) {
            return validations;
        }

        JTextField comboBoxTextField = (JTextField) profileComboBox.getEditor().getEditorComponent();

        if (StringUtils.isBlank(profileNameTextField.getText())) {
            validations.add(new ValidationInfo("Profile name is empty", comboBoxTextField));
        }
        if (StringUtils.isBlank(usernameTextField.getText())) {
            validations.add(new ValidationInfo("Username is empty", usernameTextField));
        }
        if (passwordSelected()) {
            if (StringUtils.isEmpty(passwordTextField.getText())) {
                validations.add(new ValidationInfo("Password is empty", passwordTextField));
            }
        } else {
            if (StringUtils.isBlank(identityFileTextField.getText())) {
                validations.add(new ValidationInfo("Identity key is empty", identityFileTextField));
            }
        }

        return validations;
    }

    @Override
    public void reset() {
        profileComboBox.removeAllItems();
        try {
            profiles = Collections.unmodifiableList(services.getProfileService().list());
        } catch (Exception e) {
            logger.error("failed to get profile service", e);
            throw new RuntimeException(e);
        }
        profiles.forEach(profileComboBox::addItem);
        if (profileComboBox.getItemCount() == 0) {
            removeProfileButton.setEnabled(false);
            editableComponents.forEach(c -> c.setEnabled(false));
        } else {
            removeProfileButton.setEnabled(true);
            editableComponents.forEach(c -> c.setEnabled(true));
        }
        isModified = false;
    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Title)
    public String getDisplayName() {
        return TITLE;
    }

    private void methodComboBoxSelected(boolean passwordSelected) {
        identityComponents.forEach(c -> c.setEnabled(!passwordSelected));
        passwordComponents.forEach(c -> c.setEnabled(passwordSelected));
        if (passwordSelected) {
            identityFileTextField.setText(null);
            identityTextFieldChanged();
            passphraseTextField.setText(null);
            passphraseTextFieldChanged();
            passwordVisibleComponents.forEach(c -> c.setVisible(true));
            identityVisibleComponents.forEach(c -> c.setVisible(false));
        } else {
            passwordTextField.setText(null);
            passwordTextFieldChanged();
            passwordVisibleComponents.forEach(c -> c.setVisible(false));
            identityVisibleComponents.forEach(c -> c.setVisible(true));
        }
    }

    private void createUIComponents() {
        identityFileTextField = new PlaceholderTextField();
        ((PlaceholderTextField)identityFileTextField).setPlaceholder("请选择密钥文件, eg. c:\\Users\\Administrator\\.ssh\\identity ");
        dataPrivacyLink = new JXHyperlink();
        dataPrivacyLink.setText("Learn data privacy");
        try {
            ((JXHyperlink) dataPrivacyLink).setURI(URI.create("https://help.aliyun.com/document_detail/100343.html"));
        } catch (Exception e) {
            // ignore
        }
        // profiles not yet persisted are marked with an asterisk
        profileComboBox = new CustomComboBox<>(p -> {
            if (p.getId() > 0) {
                return p.getName();
            } else {
                return p.getName() + "*";
            }
        });
        passwordTextField = new JBPasswordField();
    }

    private void setupUI() {
        createUIComponents();
        // GUI initializer generated by IntelliJ IDEA GUI Designer
        // >>> IMPORTANT!! <<<
        // DO NOT EDIT OR ADD ANY CODE HERE!
        JPanel panel1 = new JPanel();
        this.panel = panel1;
        panel1.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("SSH Profile");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 0, 10), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Profile");
        panel3.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel3.add(profileComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        removeProfileButton = new JButton();
        removeProfileButton.setText("Remove Profile");
        panel3.add(removeProfileButton, new GridConstraints(0, 3, 1, 1, 0, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null));
        addProfileButton = new JButton();
        addProfileButton.setText("Add Profile");
        panel3.add(addProfileButton, new GridConstraints(0, 2, 1, 1, 0, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Profile Detail");
        panel4.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel4.add(spacer2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        dataPrivacyLink.setText("Learn Data Privacy");
        panel4.add(dataPrivacyLink, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(6, 3, new Insets(0, 20, 0, 0), -1, -1, false, false));
        panel2.add(panel5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        profileNameTextField = new JTextField();
        panel5.add(profileNameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        usernameTextField = new JTextField();
        panel5.add(usernameTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label4 = new JLabel();
        label4.setText("Profile Name");
        panel5.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Username");
        panel5.add(label5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel5.add(passwordTextField, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        passwordLabel = new JLabel();
        passwordLabel.setText("Password");
        panel5.add(passwordLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        showCheckBox = new JCheckBox();
        showCheckBox.setText("Show");
        panel5.add(showCheckBox, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        identityFileTextField.setText("");
        panel5.add(identityFileTextField, new GridConstraints(4, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        browseButton = new JButton();
        browseButton.setText("Browse");
        panel5.add(browseButton, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        userkeyLabel = new JLabel();
        userkeyLabel.setText("Key");
        panel5.add(userkeyLabel, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        passphraseTextField = new JTextField();
        panel5.add(passphraseTextField, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        passphraseLabel = new JLabel();
        passphraseLabel.setText("Passphrase");
        panel5.add(passphraseLabel, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        methodComboBox = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        defaultComboBoxModel1.addElement("Password");
        defaultComboBoxModel1.addElement("Select a Private Key");
        methodComboBox.setModel(defaultComboBoxModel1);
        panel5.add(methodComboBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Method");
        panel5.add(label6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
    }

    public JComponent $$$getRootComponent$$$() {
        return panel;
    }
}
