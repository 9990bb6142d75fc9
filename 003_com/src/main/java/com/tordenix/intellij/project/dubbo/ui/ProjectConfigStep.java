/*
 * A wizard page for the Dubbo module builder. The constructor fills three text fields and three
 * combo boxes from the builder's DubboModel, and validate rejects blank coordinates.
 * updateDataModel then writes the trimmed text back to that model and hands the three choices to
 * setters on the builder itself. The page keeps no copy of the model and calls getDubboModel again
 * each time it reads or writes.
 */
package com.tordenix.intellij.project.dubbo.ui;

import com.tordenix.commons.dubbo.DubboWizardModel;
import com.tordenix.commons.dubbo.ProjectType;
import com.tordenix.intellij.project.dubbo.DubboModuleBuilder;
import com.tordenix.intellij.project.dubbo.model.DubboModel;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The Dubbo project's coordinates, its registry, how services are configured and its build tool. */
public class ProjectConfigStep extends ModuleWizardStep {
    /**
     * The only link to the wizard's state; both the initial values and the results go through it.
     */
    private final DubboModuleBuilder builder;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTextField groupIdTextField = new JTextField();
    private final JTextField artifactIdTextField = new JTextField();
    private final JTextField versionTextField = new JTextField();
    private final JComboBox<DubboWizardModel.REGISTRY> registryComboBox = new JComboBox<>(DubboWizardModel.REGISTRY.values());
    private final JComboBox<DubboWizardModel.CONFIGURATION_TYPE> configurationComboBox =
            new JComboBox<>(DubboWizardModel.CONFIGURATION_TYPE.values());
    private final JComboBox<ProjectType> projectTypeComboBox = new JComboBox<>(ProjectType.values());

    public ProjectConfigStep(DubboModuleBuilder builder) {
        this.builder = builder;
        DubboModel model = builder.getDubboModel();
        groupIdTextField.setText(model.getGroupId());
        artifactIdTextField.setText(model.getArtifactId());
        versionTextField.setText(model.getVersion());
        // A value that is not among a combo's items leaves its first entry selected, but null
        // clears the selection, and updateDataModel would then pass null to the builder.
        registryComboBox.setSelectedItem(model.getRegistry());
        configurationComboBox.setSelectedItem(model.getConfigurationType());
        projectTypeComboBox.setSelectedItem(model.getProjectType());
        // GridLayout(0, 2) fixes two columns and adds rows as needed, so each label and its field
        // must be added as a pair, in order.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(new JLabel("Group"));
        form.add(groupIdTextField);
        form.add(new JLabel("Artifact"));
        form.add(artifactIdTextField);
        form.add(new JLabel("Version"));
        form.add(versionTextField);
        form.add(new JLabel("Registry"));
        form.add(registryComboBox);
        form.add(new JLabel("Configuration"));
        form.add(configurationComboBox);
        form.add(new JLabel("Build tool"));
        form.add(projectTypeComboBox);
        panel.add(form, BorderLayout.NORTH);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean validate() throws ConfigurationException {
        // The checks use trimmed text, so a field holding only spaces fails too. The combo boxes
        // are not checked.
        if (groupIdTextField.getText().trim().isEmpty() || artifactIdTextField.getText().trim().isEmpty()
                || versionTextField.getText().trim().isEmpty()) {
            // Thrown rather than returning false, which gives the wizard this message to show.
            throw new ConfigurationException("Group, artifact and version must be given");
        }
        return true;
    }

    @Override
    public void updateDataModel() {
        DubboModel model = builder.getDubboModel();
        // Trims again because validate only checked the text. The model receives the same trimmed
        // values that passed.
        model.setGroupId(groupIdTextField.getText().trim());
        model.setArtifactId(artifactIdTextField.getText().trim());
        model.setVersion(versionTextField.getText().trim());
        // Plain casts of getSelectedItem; a cleared selection reaches the builder as null.
        builder.setRegistryType((DubboWizardModel.REGISTRY) registryComboBox.getSelectedItem());
        builder.setConfigurationType((DubboWizardModel.CONFIGURATION_TYPE) configurationComboBox.getSelectedItem());
        builder.setProjectType((ProjectType) projectTypeComboBox.getSelectedItem());
    }
}
