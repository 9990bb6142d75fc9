/*
 * Settings editor for a deploy run configuration. Region, namespace and application combo boxes
 * are filled from SaeApiService, and the user picks a deploy source (Maven, Gradle, file or image)
 * and a version; all of it is kept in the configuration's DeployServerlessModel. resetEditorFrom
 * copies the model into the fields and loads the regions, and only once they arrive does it load
 * namespaces and applications. Each remote read runs on a pooled thread and hands its result to
 * the UI thread. applyEditorTo validates the fields before writing them back.
 */
package com.tordenix.intellij.runner.serverless;

import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.service.sae.SaeApiService;
import com.tordenix.intellij.util.FileChooseUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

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
 * Settings editor of a deploy to Serverless App Engine: the region, namespace and application, and
 * what is deployed (a Maven or Gradle build, a file or an image) with its version, kept in the
 * configuration's DeployServerlessModel. The lists are read from the cloud off the UI thread.
 */
public class EdasServerlessSettingsEditor extends AbstractAddMavenSettingsEditor<EdasServerlessRunConfiguration> {
    /**
     * The region the list of regions is asked in.
     */
    private static final String DEFAULT_REGION = "cn-hangzhou";

    private final EdasServerlessRunConfiguration configuration;
    private final SaeApiService saeApiService = new SaeApiService();
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final JComboBox<EdasRegionModel> regionComboBox = new JComboBox<>();
    private final JComboBox<EdasNamespaceModel> namespaceComboBox = new JComboBox<>();
    private final JComboBox<EdasAppModel> appComboBox = new JComboBox<>();
    private final JRadioButton mavenRadioButton = new JRadioButton("Maven Build");
    private final JRadioButton gradleRadioButton = new JRadioButton("Gradle Build");
    private final JRadioButton fileRadioButton = new JRadioButton("Upload File");
    private final JRadioButton imageRadioButton = new JRadioButton("Image");
    private final JTextField fileTextField = new JTextField(30);
    private final JButton browseButton = new JButton("Browse");
    private final JTextField imageTextField = new JTextField(30);
    private final JTextField versionTextField = new JTextField(20);
    /**
     * True only while the region combo is being refilled; during that time the region listener
     * ignores the selection events that removeAllItems and addItem fire.
     */
    private boolean loading;

    public EdasServerlessSettingsEditor(EdasServerlessRunConfiguration configuration) {
        this.configuration = configuration;
        // The ButtonGroup makes the four deploy sources mutually exclusive; the FlowLayout panels
        // keep the radio buttons, and the file field with its Browse button, on one row each.
        ButtonGroup group = new ButtonGroup();
        group.add(mavenRadioButton);
        group.add(gradleRadioButton);
        group.add(fileRadioButton);
        group.add(imageRadioButton);
        JPanel types = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        types.add(mavenRadioButton);
        types.add(gradleRadioButton);
        types.add(fileRadioButton);
        types.add(imageRadioButton);
        JPanel file = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        file.add(fileTextField);
        file.add(browseButton);
        addRow(0, "Region:", regionComboBox);
        addRow(1, "Namespace:", namespaceComboBox);
        addRow(2, "Application:", appComboBox);
        addRow(3, "Deploy:", types);
        addRow(4, "File:", file);
        addRow(5, "Image:", imageTextField);
        addRow(6, "Version:", versionTextField);

        mavenRadioButton.addActionListener(e -> typeSelected());
        gradleRadioButton.addActionListener(e -> typeSelected());
        fileRadioButton.addActionListener(e -> typeSelected());
        imageRadioButton.addActionListener(e -> typeSelected());
        // The chosen path is written only when the chooser returns one; cancelling leaves the text
        // unchanged.
        browseButton.addActionListener(e -> FileChooseUtils.chooseFile(configuration.getProject())
                .ifPresent(fileTextField::setText));
        // Picking a region by hand reloads namespaces and applications with nothing preselected.
        regionComboBox.addActionListener(e -> {
            if (!loading) {
                loadNamespacesAndApps(null, null);
            }
        });
    }

    /**
     * The label is added first and the field goes in column 1; only the field takes extra width
     * (weightx 1) and stretches horizontally, so the fields line up across rows.
     */
    private void addRow(int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    /**
     * Enables the file field and Browse button only for Upload File, and the image field only for
     * Image; Maven and Gradle leave all three disabled.
     */
    private void typeSelected() {
        fileTextField.setEnabled(fileRadioButton.isSelected());
        browseButton.setEnabled(fileRadioButton.isSelected());
        imageTextField.setEnabled(imageRadioButton.isSelected());
    }

    /**
     * Reads a list off the UI thread and gives it to the UI thread; a failure gives an empty list.
     */
    private static <T> void load(Supplier<List<T>> reader, Consumer<List<T>> then) {
        // Both the read and the handover run asynchronously, so callers return before any combo
        // box changes.
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            List<T> result;
            try {
                result = reader.get();
            } catch (RuntimeException e) {
                result = Collections.emptyList();
            }
            // A null result also becomes an empty list, so the consumer never receives null.
            List<T> list = result == null ? Collections.emptyList() : result;
            ApplicationManager.getApplication().invokeLater(() -> then.accept(list));
        });
    }

    /**
     * Refilling fires selection events; when selected is null the combo keeps the default
     * selection from the adds, normally the first item.
     */
    private static <T> void fill(JComboBox<T> comboBox, List<T> items, T selected) {
        comboBox.removeAllItems();
        items.forEach(comboBox::addItem);
        if (selected != null) {
            comboBox.setSelectedItem(selected);
        }
    }

    private void loadNamespacesAndApps(EdasNamespaceModel namespace, EdasAppModel app) {
        // With no region selected, for example while regions are loading or came back empty,
        // nothing is requested.
        EdasRegionModel region = (EdasRegionModel) regionComboBox.getSelectedItem();
        if (region == null) {
            return;
        }
        // Namespaces and applications are read in two independent tasks, so their lists can arrive
        // in either order.
        load(() -> saeApiService.getNamespaceByRegionId(region.getRegionId()),
                namespaces -> fill(namespaceComboBox, namespaces, namespace));
        // The stored application is matched by app id, selecting the freshly read model with the
        // same id; with no stored app nothing is preselected.
        load(() -> saeApiService.getAllApps(region.getRegionId()),
                apps -> fill(appComboBox, apps, apps.stream()
                        .filter(a -> app != null && Objects.equals(a.getAppId(), app.getAppId()))
                        .findFirst().orElse(null)));
    }

    @Override
    protected void resetEditorFrom(@NotNull EdasServerlessRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        // A null deploy type counts as Maven, so a new configuration starts with Maven Build
        // selected.
        DeployServerlessModel model = configuration.getDeployModel();
        String type = model.getDeployType();
        mavenRadioButton.setSelected(type == null || DeployServerlessModel.DEPLOY_FILE_TYPE_MEVEN.equals(type));
        gradleRadioButton.setSelected(DeployServerlessModel.DEPLOY_FILE_TYPE_GRADLE.equals(type));
        fileRadioButton.setSelected(DeployServerlessModel.DEPLOY_FILE_TYPE_FILE.equals(type));
        imageRadioButton.setSelected(DeployServerlessModel.DEPLOY_FILE_TYPE_IMAGE.equals(type));
        // Called directly because setSelected fires no action events, so the listeners that keep
        // the field states in step never run here.
        typeSelected();
        fileTextField.setText(model.getArtifactPath());
        imageTextField.setText(model.getImageAddress());
        versionTextField.setText(model.getPackageVersion());
        // Captured now so the later callback matches against the region the model held at reset
        // time.
        EdasRegionModel stored = model.getRegion();
        load(() -> {
            try {
                return saeApiService.getRegionByRegionId(DEFAULT_REGION).stream()
                        .map(r -> new EdasRegionModel(r.getRegionId(), r.getRegionName()))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                // Wrapping turns a checked failure into a RuntimeException, which load turns into
                // an empty region list.
                throw new IllegalStateException(e);
            }
        }, regions -> {
            // The flag makes the region listener skip this refill; the call below then loads
            // namespaces and apps with the stored selections instead of none.
            loading = true;
            fill(regionComboBox, regions, regions.stream()
                    .filter(r -> stored != null && Objects.equals(r.getRegionId(), stored.getRegionId()))
                    .findFirst().orElse(null));
            loading = false;
            loadNamespacesAndApps(model.getNamespace(), model.getApp());
        });
    }

    @Override
    protected void applyEditorTo(@NotNull EdasServerlessRunConfiguration configuration) throws ConfigurationException {
        // The application is checked first; a blank file path or image address is rejected only
        // for the source that uses it.
        EdasAppModel app = (EdasAppModel) appComboBox.getSelectedItem();
        if (app == null) {
            throw new ConfigurationException("Application is not selected");
        }
        if (fileRadioButton.isSelected() && StringUtils.isBlank(fileTextField.getText())) {
            throw new ConfigurationException("File is not selected");
        }
        if (imageRadioButton.isSelected() && StringUtils.isBlank(imageTextField.getText())) {
            throw new ConfigurationException("Image is empty");
        }
        DeployServerlessModel model = configuration.getDeployModel();
        model.setRegion((EdasRegionModel) regionComboBox.getSelectedItem());
        model.setNamespace((EdasNamespaceModel) namespaceComboBox.getSelectedItem());
        model.setApp(app);
        // Only the chosen source's own field is written; for Maven or Gradle the stored artifact
        // path and image address stay as they were.
        if (mavenRadioButton.isSelected()) {
            model.setDeployType(DeployServerlessModel.DEPLOY_FILE_TYPE_MEVEN);
        } else if (gradleRadioButton.isSelected()) {
            model.setDeployType(DeployServerlessModel.DEPLOY_FILE_TYPE_GRADLE);
        } else if (fileRadioButton.isSelected()) {
            model.setDeployType(DeployServerlessModel.DEPLOY_FILE_TYPE_FILE);
            model.setArtifactPath(fileTextField.getText());
        } else {
            model.setDeployType(DeployServerlessModel.DEPLOY_FILE_TYPE_IMAGE);
            model.setImageAddress(imageTextField.getText());
        }
        model.setPackageVersion(versionTextField.getText());
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // The same panel, built once in the constructor, is returned on every call.
        return panel;
    }
}
