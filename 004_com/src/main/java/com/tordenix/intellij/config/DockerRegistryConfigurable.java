/*
 * A settings page for listing, adding, editing, removing and testing Docker registry entries,
 * which are saved through a registry service. The constructor builds the Swing form, loads the
 * stored registries and wires listeners that write each edit straight into the DockerRegistry
 * object selected in the combo box, setting isModified. apply validates the form and checks for
 * duplicate names, deletes stored registries missing from the combo, then updates or adds the
 * rest. It then publishes the reloaded list and calls reset, which refills the combo box from
 * storage. validate, validIPAddress and validateIPv4 decide whether the typed address is an
 * acceptable domain or IPv4 host.
 */
package com.tordenix.intellij.config;

import com.tordenix.commons.cloudnative.IDockerService;
import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.host.model.DockerRegistry;
import com.tordenix.commons.host.service.DockerRegistryService;
import com.tordenix.commons.log.ILog;
import com.tordenix.commons.util.CommonUtils;
import com.tordenix.intellij.service.DockerRegistryUpdatedProperty;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox2;
import com.tordenix.intellij.ui.component.CustomPasswordField;
import com.tordenix.intellij.ui.component.PlaceholderTextField;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ButtonGroup;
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
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRegistryConfigurable extends AbstractConfigurable {

    private static Logger logger = LogManager.getLogger(DockerRegistryConfigurable.class);
    /**
     * Base name handed to CommonUtils.getNextDefaultName2 when the Add button creates an entry.
     */
    private static String DEFAULT_NAME = "Registry";
    private JPanel panel;
    private JComboBox<DockerRegistry> registryComboBox;
    private JButton addButton;
    private JButton removeButton;
    private JTextField nameTextField;
    private JTextField addressTextField;
    private JTextField usernameTextField;
    private JTextField passwordTextField;
    private JCheckBox showCheckBox;
    private JButton testConnectionButton;
    /**
     * The four detail fields, enabled or disabled together depending on whether the combo box has
     * any entry; the Show check box and the test button are not in this list.
     */
    private List<JComponent> editableComponents;
    private DockerRegistryService dockerRegistryService;
    /**
     * Registries as last loaded from the service; apply compares the combo contents against this
     * list to find stored entries the user removed. After reset it is an unmodifiable list.
     */
    private List<DockerRegistry> dockerRegistries;

    public DockerRegistryConfigurable() {
        // Must run first: every component field is null until the form is built, and the list
        // below and addListeners both use them.
        $$$setupUI$$$();
        dockerRegistryService = ServiceManager.getService(PersistService.class).getDockerRegistryService();
        editableComponents = Arrays.asList(nameTextField, usernameTextField, passwordTextField, addressTextField);
        try {
            // A failed load is shown to the user and rethrown, so the page is never built without
            // a registry list. The combo box is filled only in reset, not here.
            dockerRegistries = dockerRegistryService.list();
        } catch (Exception e) {
            logger.error("failed to get profile service", e);
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            throw new RuntimeException(e);
        }
        addListeners();
    }

    private void addListeners() {
        // Clears the detail fields, then appends a fresh entry and selects it; the combo's own
        // listener then copies the new name into the name field, so that field needs no clearing
        // here.
        addButton.addActionListener(e -> {
            usernameTextField.setText(null);
            passwordTextField.setText(null);
            addressTextField.setText(null);
            // Collects the names of all entries by index 0 to itemCount - 1, for
            // getNextDefaultName2 to derive the new entry's name together with DEFAULT_NAME.
            List<String> oldNames = IntStream.iterate(0, i -> i + 1).limit(registryComboBox.getItemCount()).mapToObj(registryComboBox::getItemAt).map(DockerRegistry::getName).collect(Collectors.toList());
            DockerRegistry dockerRegistry = new DockerRegistry();
            dockerRegistry.setName(CommonUtils.getNextDefaultName2(DEFAULT_NAME, oldNames));
            registryComboBox.addItem(dockerRegistry);
            registryComboBox.setSelectedItem(dockerRegistry);
            // There is now at least one entry, so removal and editing become possible.
            removeButton.setEnabled(true);
            editableComponents.forEach(c -> c.setEnabled(true));
        });
        // Removes the entry from the combo box only; the stored copy is deleted later in apply,
        // when its id no longer appears among the combo entries.
        removeButton.addActionListener(e -> {
            DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
            if (dockerRegistry != null) {
                registryComboBox.removeItem(dockerRegistry);
            }
            // With no entry left there is nothing to edit, so the fields are emptied and locked.
            if (registryComboBox.getItemCount() == 0) {
                removeButton.setEnabled(false);
                editableComponents.forEach(c -> c.setEnabled(false));
                usernameTextField.setText(null);
                nameTextField.setText(null);
                passwordTextField.setText(null);
                addressTextField.setText(null);
            }
        });
        // An echo char of 0 shows the password as plain text; unchecking restores the default echo
        // char, read from a new JBPasswordField. The cast expects createUIComponents to have made
        // a JBPasswordField, or a ClassCastException follows.
        showCheckBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                ((JBPasswordField) passwordTextField).setEchoChar((char) 0);
            } else {
                ((JBPasswordField) passwordTextField).setEchoChar(new JBPasswordField().getEchoChar());
            }
        });
        // Copies the selected entry into the fields. Setting the name text also fires the name
        // document listener, which writes the name back into the same entry and sets isModified.
        registryComboBox.addActionListener(e -> {
            DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
            if (dockerRegistry != null) {
                nameTextField.setText(dockerRegistry.getName());
                usernameTextField.setText(dockerRegistry.getUsername());
                passwordTextField.setText(dockerRegistry.getPassword());
                addressTextField.setText(dockerRegistry.getAddress());
            }
        });
        // Writes the field into the selected entry on every key release, so the entry object, not
        // the field, is what apply later saves.
        usernameTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
                if (dockerRegistry != null) {
                    dockerRegistry.setUsername(usernameTextField.getText());
                    isModified = true;
                }
            }
        });
        passwordTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
                if (dockerRegistry != null) {
                    dockerRegistry.setPassword(passwordTextField.getText());
                    isModified = true;
                }
            }
        });
        addressTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
                if (dockerRegistry != null) {
                    dockerRegistry.setAddress(addressTextField.getText());
                    isModified = true;
                }
            }
        });
        // The name is tracked with a document listener instead of a key listener, so any text
        // change, including setText from code, reaches the entry. updateUI makes the combo box
        // redraw the renamed entry.
        Document nameDocument = new PlainDocument();
        nameDocument.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                DockerRegistry dockerRegistry = (DockerRegistry) registryComboBox.getSelectedItem();
                if (dockerRegistry != null) {
                    dockerRegistry.setName(nameTextField.getText());
                    registryComboBox.updateUI();
                    isModified = true;
                }
            }
        });
        // Installing the new document is what attaches the listener above to the name field.
        nameTextField.setDocument(nameDocument);
        // Tests the selected entry as currently edited, even before apply. The form is checked
        // first, and messages are joined with ";\n".
        testConnectionButton.addActionListener(e -> {
            List<ValidationInfo> validationInfos = validate();
            if (!validationInfos.isEmpty()) {
                ExceptionUtils.showErrorMessage(validationInfos.stream().map(v -> v.message).collect(Collectors.joining(";\n")));
                return;
            }
            DockerRegistry registry = (DockerRegistry) registryComboBox.getSelectedItem();
            // validate returns no messages when nothing is selected, so this check is what catches
            // an empty combo box.
            if (registry == null) {
                ExceptionUtils.showErrorMessage("no registry selected");
                return;
            }
            DockerModel dockerModel = DockerUtils.getModelOrDefault();
            IDockerService dockerService = IDockerService.getInstance(dockerModel, ILog.EMPTY);
            // Disabled so the test cannot be started twice. It is re-enabled in the finally block
            // on the UI thread, whatever the outcome.
            testConnectionButton.setEnabled(false);
            ExecutionUtils.runInBackground(null, "test connection", false, true, "", () -> {
                try {
                    dockerService.testRegistryConnection(registry);
                    // Dialogs and the button are touched through invokeLater because this block
                    // runs off the UI thread.
                    ExecutionUtils.invokeLater(() -> Messages.showInfoMessage("Test Connection Successful", "Success"));
                } catch (Exception ex) {
                    ExceptionUtils.showErrorMessage(ExceptionUtils.translate(ex));
                    logger.debug("test registry error", ex);
                } finally {
                    ExecutionUtils.invokeLater(() -> testConnectionButton.setEnabled(true));
                }
            });
        });
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        // Returns the panel already built by the constructor.
        return panel;
    }

    @Override
    public void apply() throws ConfigurationException {
        // validate covers only the selected entry's fields; the loop below adds a name check
        // across all entries.
        List<ValidationInfo> validationInfos = validate();

        // Snapshot of every combo entry, read by index.
        List<DockerRegistry> registriesInCombo = IntStream.iterate(0, i -> i + 1).limit(registryComboBox.getItemCount()).mapToObj(registryComboBox::getItemAt).collect(Collectors.toList());

        Set<String> nameSet = new HashSet<>();
        // Stops at the first repeated name. For names "A", "B", "A" the third entry fails and the
        // message names "A".
        for (DockerRegistry registry : registriesInCombo) {
            if (nameSet.contains(registry.getName())) {
                validationInfos.add(new ValidationInfo("registry " + registry.getName() + " already taken, please use another name"));
                break;
            }
            nameSet.add(registry.getName());
        }
        // Nothing is deleted or saved when any check fails; all messages go out in one
        // ConfigurationException.
        if (!validationInfos.isEmpty()) {
            throw new ConfigurationException(validationInfos.stream().map(v -> v.message).collect(Collectors.joining(";\n")));
        }

        // Deletes stored registries, id greater than 0, whose id matches no combo entry. For
        // loaded ids 3 and 5 and a combo holding 3 plus a new entry, only 5 is deleted. Failures
        // are logged and the rest of apply goes on.
        dockerRegistries.stream().filter(r -> r.getId() > 0 && registriesInCombo.stream().noneMatch(n -> r.getId() == n.getId())).forEach(r -> {
            try {
                dockerRegistryService.deleteById(r.getId());
            } catch (Exception e1) {
                logger.error("delete docker registry failed", e1);
            }
        });
        // Entries missing any of the four values are skipped without a message, unless they were
        // the selected one that validate already checked.
        registriesInCombo.stream().filter(this::isValid).forEach(r -> {
            try {
                if (r.getId() > 0) {
                    dockerRegistryService.update(r);
                    // Identity comparison against the selected entry. The service id is recorded
                    // as the selected registry: the existing id on update, or the id returned by
                    // add for a new entry.
                    if (r == registryComboBox.getSelectedItem()) {
                        DockerUtils.setSelectedDockerRegistryId(r.getId());
                    }
                } else {
                    int id = dockerRegistryService.add(r);
                    if (r == registryComboBox.getSelectedItem()) {
                        DockerUtils.setSelectedDockerRegistryId(id);
                    }
                }
            } catch (Exception e1) {
                logger.error("update or add registry failed", e1);
            }
        });

        try {
            // Reloads from storage, so observers get the saved ids. A failure here is logged only
            // at debug level.
            List<DockerRegistry> newRegistries = dockerRegistryService.list();
            ServiceManager.getService(DockerRegistryUpdatedProperty.class).set(newRegistries);
        } catch (Exception e) {
            logger.debug("update docker registry observer failed", e);
        }

        // Rebuilds the combo from storage, which replaces new entries with their stored copies and
        // drops skipped entries that were never saved.
        reset();
    }

    /**
     * True only when name, address, username and password are all non-blank.
     */
    private boolean isValid(DockerRegistry dockerRegistry) {
        return StringUtils.isNotBlank(dockerRegistry.getName())
                && StringUtils.isNotBlank(dockerRegistry.getAddress())
                && StringUtils.isNotBlank(dockerRegistry.getUsername())
                && StringUtils.isNotBlank(dockerRegistry.getPassword());
    }

    /**
     * Reads the text fields, not the entry objects, and returns an empty list when nothing is
     * selected.
     */
    private List<ValidationInfo> validate() {
        List<ValidationInfo> validations = new ArrayList<>();
        if (registryComboBox.getSelectedItem() == null) {
            return validations;
        }

        if (StringUtils.isBlank(nameTextField.getText())) {
            validations.add(new ValidationInfo("Registry name is empty", nameTextField));
        }

        if (StringUtils.isBlank(addressTextField.getText())) {
            validations.add(new ValidationInfo("address is empty", addressTextField));
        } else {

            String address = addressTextField.getText();

            // Accepts lowercase dotted host names only: one or more labels each followed by a dot,
            // then a final label of at least two characters. "registry.hub.docker.com" passes,
            // while "localhost", "Docker.io" and "host.example.com:5000" all fail here.
            Pattern domainPattern = Pattern.compile("(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9][a-z0-9-]{0,61}[a-z0-9]");
            Matcher matcher = domainPattern.matcher(address);

            // A failed domain match is still accepted as an IPv4 host, optionally with a port.
            // Unlike the other messages, this one is not tied to a field.
            if (!matcher.matches() && !validIPAddress(address)) {
                validations.add(new ValidationInfo("address is not a valid domain "));
            }

        }

        if (StringUtils.isBlank(usernameTextField.getText())) {
            validations.add(new ValidationInfo("username is empty", usernameTextField));
        }

        if (StringUtils.isBlank(passwordTextField.getText())) {
            validations.add(new ValidationInfo("password is empty", passwordTextField));
        }

        return validations;
    }

    @Override
    public void reset() {
        // Clearing and refilling fires the combo's listeners, which can set isModified; that is
        // why the flag is reset only at the end.
        registryComboBox.removeAllItems();
        try {
            // The reloaded list is wrapped unmodifiable. A load failure is shown and rethrown as
            // in the constructor.
            dockerRegistries = Collections.unmodifiableList(dockerRegistryService.list());
        } catch (Exception e) {
            logger.error("failed to get registries", e);
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            throw new RuntimeException(e);
        }
        dockerRegistries.forEach(registryComboBox::addItem);
        // Editing is allowed only when at least one registry exists.
        if (registryComboBox.getItemCount() == 0) {
            removeButton.setEnabled(false);
            editableComponents.forEach(c -> c.setEnabled(false));
        } else {
            removeButton.setEnabled(true);
            editableComponents.forEach(c -> c.setEnabled(true));
        }
        // Re-selects the stored selected registry by id, because the combo now holds freshly
        // loaded objects. When no id matches, the selection is left as the combo set it.
        DockerRegistry selected = DockerUtils.getSelectedDockerRegistry();
        if (selected != null) {
            IntStream.range(0, registryComboBox.getItemCount()).mapToObj(registryComboBox::getItemAt).filter(r -> r.getId() == selected.getId()).findAny().ifPresent(registryComboBox::setSelectedItem);
        }
        // Set last, after the combo events above, so a fresh reset reports no changes.
        isModified = false;
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        // Title shown for this settings page.
        return "Registry";
    }

    /**
     * Runs at the start of $$$setupUI$$$ so the custom combo box, password field and address field
     * exist before the layout adds them.
     */
    private void createUIComponents() {
        // registries not yet saved are marked with an asterisk
        registryComboBox = new CustomComboBox2<>(r -> r.getId() > 0 ? r.getName() : r.getName() + "*");
        passwordTextField = new CustomPasswordField();
        // The placeholder text appears in the address field only while it is empty.
        addressTextField = new PlaceholderTextField();
        ((PlaceholderTextField) addressTextField).setPlaceholder("registry.hub.docker.com");
    }


    private boolean validateIPv4(String IP) {
        if(IP.chars().filter(ch1 -> ch1 == '.').count() != 3) return false;

        // The -1 limit keeps empty trailing parts, so "1.2.3." gives an empty last part and is
        // rejected.
        String[] nums = IP.split("\\.", -1);
        for (String x : nums) {
            if(x.length() == 0 || x.length() > 3) return false;
            if(x.charAt(0) == '0' && x.length() != 1) return false;

            for (char ch : x.toCharArray()) {
                if(!Character.isDigit(ch)) return false;
            }

            if(Integer.parseInt(x) > 255) return false;
        }
        return true;
    }

    private boolean validIPAddress(String IP) {
        String[] nums = IP.split("\\:");
        if (nums.length == 2) {
            return validateIPv4(nums[0]);
        }
        return validateIPv4(IP);
    }

    /**
     * Builds the form as a single column: heading, selector row, details heading, details grid,
     * test button row and a vertical spacer that takes the spare height.
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel panel1 = new JPanel();
        this.panel = panel1;
        panel1.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Registry");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        // Selector row: label, combo box, then the Add and Remove buttons.
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Registry");
        panel2.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel2.add(registryComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 2, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        addButton = new JButton();
        addButton.setText("Add");
        panel2.add(addButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        removeButton = new JButton();
        removeButton.setText("Remove");
        panel2.add(removeButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Registry Details");
        panel1.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        // Details grid of four rows for name, address, username and password; the Show check box
        // sits beside the password field.
        panel3.setLayout(new GridLayoutManager(4, 3, new Insets(0, 10, 0, 10), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Name");
        panel3.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        nameTextField = new JTextField();
        panel3.add(nameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label5 = new JLabel();
        label5.setText("Address");
        panel3.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Username");
        panel3.add(label6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label7 = new JLabel();
        label7.setText("Password");
        panel3.add(label7, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel3.add(addressTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        usernameTextField = new JTextField();
        panel3.add(usernameTextField, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        panel3.add(passwordTextField, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        showCheckBox = new JCheckBox();
        showCheckBox.setText("Show");
        panel3.add(showCheckBox, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 10), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        testConnectionButton = new JButton();
        testConnectionButton.setText("Test Connection");
        panel4.add(testConnectionButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // This growing spacer takes the left cell, pushing the test button toward the right edge.
        panel4.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel1.add(spacer2, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final ButtonGroup buttonGroup1;
        buttonGroup1 = new ButtonGroup();
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel as createComponent.
        return panel;
    }

}
