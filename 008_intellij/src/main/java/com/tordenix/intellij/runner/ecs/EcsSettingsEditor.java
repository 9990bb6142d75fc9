/*
 * Builds a two-tab Swing editor for an ECS deploy run configuration and moves its values to and
 * from the configuration's UploadDeployModel. The constructor lays out the Deployment tab with
 * addRow, groups the three source radio buttons and wires the buttons; resetEditorFrom fills the
 * widgets from the model, enabling Maven and Gradle only when plugin and project support them;
 * applyEditorTo validates the form and writes it back. Targets live in a DefaultListModel of
 * account and instance pairs, kept free of repeated instance ids by contains. The file row shows
 * only while the file source is selected.
 */
package com.tordenix.intellij.runner.ecs;

import com.tordenix.commons.ecs.EcsInstance;
import com.tordenix.intellij.model.BuildType;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.model.UploadDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.ui.DeployAdvancedWrapper;
import com.tordenix.intellij.ui.component.selectable.MultiSelectEcsDialog;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.GradleProjectUtils;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Settings editor of a deploy to ECS: the build source (Maven, Gradle or a file), the target
 * instances with the account each was picked with, the deploy directory and the commands, kept in
 * the configuration's UploadDeployModel.
 */
public class EcsSettingsEditor extends AbstractAddMavenSettingsEditor<EcsRunConfiguration> {
    /**
     * Checked only when the form is applied, so the list can hold more until then and applying
     * fails with a message.
     */
    private static final int MAX_INSTANCES = 10;

    private final EcsRunConfiguration configuration;
    private final JTabbedPane tabPane = new JTabbedPane();
    private final JRadioButton mavenBuildRadioButton = new JRadioButton("Maven Build");
    private final JRadioButton gradleBuildRadioButton = new JRadioButton("Gradle Build");
    private final JRadioButton uploadFileRadioButton = new JRadioButton("Upload File");
    private final JTextField fileTextField = new JTextField(30);
    private final JButton browseButton = new JButton("Browse");
    /**
     * Holds the file field and Browse button, shown only while the file source is selected.
     */
    private final JPanel uploadFilePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    /**
     * Each instance keeps the account it was picked with, which the renderer shows and
     * applyEditorTo stores with it.
     */
    private final DefaultListModel<Pair<AccountModel, EcsInstance>> targets = new DefaultListModel<>();
    private final JList<Pair<AccountModel, EcsInstance>> targetList = new JList<>(targets);
    private final JButton addInstanceButton = new JButton("Add");
    private final JButton removeInstanceButton = new JButton("Remove");
    private final JTextField locationTextField = new JTextField(30);
    private final JTextField afterDeployCommand = new JTextField(30);
    private final DeployAdvancedWrapper advancedWrapper = new DeployAdvancedWrapper();

    public EcsSettingsEditor(EcsRunConfiguration configuration) {
        this.configuration = configuration;
        // The group makes the three sources exclusive, and resetEditorFrom selects one of them on
        // every reset.
        ButtonGroup group = new ButtonGroup();
        group.add(mavenBuildRadioButton);
        group.add(gradleBuildRadioButton);
        group.add(uploadFileRadioButton);
        uploadFilePanel.add(fileTextField);
        uploadFilePanel.add(browseButton);
        // Example: instance web-1 with id i-001 in region r1, picked with profile dev, reads as
        // web-1  i-001  (dev, r1).
        targetList.setCellRenderer((list, pair, index, selected, focus) -> {
            EcsInstance instance = pair.getRight();
            JLabel label = new JLabel(instance.getInstanceName() + "  " + instance.getInstanceId()
                    + "  (" + pair.getLeft().getProfileName() + ", " + instance.getRegionId() + ")");
            label.setOpaque(selected);
            return label;
        });

        // Rows 0 to 4 of one grid: sources, the file row beneath them with an empty label,
        // targets, directory and after-deploy command.
        JPanel deploy = new JPanel(new GridBagLayout());
        addRow(deploy, 0, "Deploy File:", radioRow());
        addRow(deploy, 1, "", uploadFilePanel);
        JPanel instances = new JPanel(new BorderLayout());
        instances.add(new JScrollPane(targetList), BorderLayout.CENTER);
        JPanel instanceButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        instanceButtons.add(addInstanceButton);
        instanceButtons.add(removeInstanceButton);
        instances.add(instanceButtons, BorderLayout.SOUTH);
        addRow(deploy, 2, "Target ECS:", instances);
        addRow(deploy, 3, "Target Directory:", locationTextField);
        addRow(deploy, 4, "After deploy:", afterDeployCommand);
        tabPane.add("Deployment", deploy);
        tabPane.add("Advanced", advancedWrapper.getPanel());

        // These listeners keep the file row's visibility in step with a click on a source.
        mavenBuildRadioButton.addActionListener(e -> uploadFilePanel.setVisible(false));
        gradleBuildRadioButton.addActionListener(e -> uploadFilePanel.setVisible(false));
        uploadFileRadioButton.addActionListener(e -> uploadFilePanel.setVisible(true));
        // When the chooser gives no path, the field keeps its text.
        browseButton.addActionListener(e -> FileChooseUtils.chooseFileAndFolder(configuration.getProject())
                .ifPresent(fileTextField::setText));
        addInstanceButton.addActionListener(e -> {
            MultiSelectEcsDialog dialog = new MultiSelectEcsDialog(configuration.getProject());
            // Nothing is added when the dialog is closed without OK.
            if (!dialog.showAndGet()) {
                return;
            }
            for (Pair<AccountModel, EcsInstance> pair : dialog.getSelectedEcsInstances()) {
                // Matching is by instance id, so an instance picked again under another account is
                // skipped and keeps the account it was first added with.
                if (!contains(pair.getRight())) {
                    targets.addElement(pair);
                }
            }
        });
        removeInstanceButton.addActionListener(e -> {
            // getSelectedIndex gives the lowest selected row, so one row goes per click; -1 means
            // nothing is selected.
            int index = targetList.getSelectedIndex();
            if (index >= 0) {
                targets.remove(index);
            }
        });
    }

    private JPanel radioRow() {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        row.add(mavenBuildRadioButton);
        row.add(gradleBuildRadioButton);
        row.add(uploadFileRadioButton);
        return row;
    }

    /**
     * The label goes in the next free column of the row, then the same constraints are changed for
     * the field in column 1, which takes the extra width; GridBagLayout keeps a copy per
     * component, so the label keeps weight 0 and no fill.
     */
    private static void addRow(JPanel panel, int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.NORTHWEST;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    private boolean contains(EcsInstance instance) {
        for (int i = 0; i < targets.size(); i++) {
            // Only the instance id counts; the account in the pair is ignored.
            if (targets.get(i).getRight().getInstanceId().equals(instance.getInstanceId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void resetEditorFrom(@NotNull EcsRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        UploadDeployModel model = configuration.getDeployModel();
        model.setType(MachineType.ECS);
        // Called on every reset, after the model is marked as ECS and before any field is read
        // from it.
        model.migrateIfNeeded();
        Project project = configuration.getProject();
        // Maven is offered only when the IDE's Maven plugin is enabled and the project is a Maven
        // project; Gradle likewise with the Gradle plugin.
        boolean isMaven = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.idea.maven")
                && MavenProjectUtils.isMavenProject(project);
        boolean isGradle = PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.gradle")
                && GradleProjectUtils.isGradleProject(project);
        mavenBuildRadioButton.setEnabled(isMaven);
        gradleBuildRadioButton.setEnabled(isGradle);
        // As for hosts: a stored Maven or Gradle source, or none, is kept while the project still
        // supports it; otherwise the file source is chosen.
        if (isMaven && (model.getUploadType() == BuildType.MAVEN || model.getUploadType() == null)) {
            mavenBuildRadioButton.setSelected(true);
        } else if (isGradle && (model.getUploadType() == BuildType.GRADLE || model.getUploadType() == null)) {
            gradleBuildRadioButton.setSelected(true);
        } else {
            // Example: a stored GRADLE source in a project that supports only Maven lands here,
            // since the first branch needs MAVEN or no source and the second needs Gradle support.
            uploadFileRadioButton.setSelected(true);
        }
        // Set directly because setSelected fires no action event, so the listeners above do not
        // run on reset.
        uploadFilePanel.setVisible(uploadFileRadioButton.isSelected());
        // The path is shown only for a stored file source; for other sources the field is cleared,
        // since pathOrUrl then holds what the build step stored.
        fileTextField.setText(model.getUploadType() == BuildType.FILE ? model.getPathOrUrl() : null);
        // Cleared first so a repeated reset does not list the same targets twice.
        targets.clear();
        model.getEcsAccountPairList().forEach(targets::addElement);
        locationTextField.setText(model.getLocation());
        afterDeployCommand.setText(model.getAfterCommand());
        advancedWrapper.getAdvancedBeforeCommand().setText(model.getBeforeCommand());
        advancedWrapper.getAdvancedTextArea().setText(model.getTerminalCommand());
        advancedWrapper.getOpenTerminalCheckBox().setSelected(model.isAutoOpen());
    }

    @Override
    protected void applyEditorTo(@NotNull EcsRunConfiguration configuration) throws ConfigurationException {
        // All checks run before anything is written, so a rejected form leaves the model as it
        // was.
        if (uploadFileRadioButton.isSelected() && StringUtils.isBlank(fileTextField.getText())) {
            throw new ConfigurationException("File is not selected");
        }
        if (targets.isEmpty()) {
            throw new ConfigurationException("ECS instance is not added");
        }
        if (targets.size() > MAX_INSTANCES) {
            throw new ConfigurationException("can't select more than " + MAX_INSTANCES + " instances");
        }
        if (StringUtils.isBlank(locationTextField.getText())) {
            throw new ConfigurationException("Location is empty");
        }
        UploadDeployModel model = configuration.getDeployModel();
        model.setType(MachineType.ECS);
        // Copies the list model's elements into a new list, so later edits in the editor do not
        // reach the model until the next apply.
        model.saveEcsAccountPairList(new ArrayList<>(Collections.list(targets.elements())));
        model.setLocation(locationTextField.getText());
        model.setAfterCommand(afterDeployCommand.getText());
        model.setBeforeCommand(advancedWrapper.getAdvancedBeforeCommand().getText());
        // Maven hands path and type to MavenProjectUtils, Gradle stores the project's build dir,
        // and the file source stores the typed path.
        if (mavenBuildRadioButton.isSelected()) {
            MavenProjectUtils.whenMavenRadioButtonSelected(configuration, model);
        } else if (gradleBuildRadioButton.isSelected()) {
            model.setPathOrUrl(GradleProjectUtils.getBuildDir(configuration.getProject()));
            model.setUploadType(BuildType.GRADLE);
        } else {
            model.setPathOrUrl(fileTextField.getText());
            model.setUploadType(BuildType.FILE);
        }
        String terminalCommand = advancedWrapper.getAdvancedTextArea().getText();
        // A blank terminal command is stored as null and also turns auto-open off, whatever the
        // checkbox says.
        model.setTerminalCommand(StringUtils.isBlank(terminalCommand) ? null : terminalCommand);
        model.setAutoOpen(!StringUtils.isBlank(terminalCommand) && advancedWrapper.getOpenTerminalCheckBox().isSelected());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // The same tab pane built in the constructor is returned on each call.
        return tabPane;
    }
}
