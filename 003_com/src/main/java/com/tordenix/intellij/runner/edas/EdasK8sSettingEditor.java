/*
 * Edits the Kubernetes deploy part of an EdasRunConfiguration, on top of the base editor's Maven
 * settings. resetEditorFrom fills region, namespace and application, selects the stored deploy
 * kind and image fields, and then starts loading namespaces. Namespace and application lists come
 * from EdasApiService on a pooled thread and are applied on the UI thread through fill. fill keeps
 * the earlier choice by id and, after namespaces, goes on to load applications. The listening flag
 * keeps refills from setting off further loads. applyEditorTo checks the selections and the fields
 * that the chosen kind needs before it writes anything back to the DeployK8sModel.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.RegionWrapper;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.model.edas.DeployK8sModel;
import com.tordenix.intellij.model.edas.EdasAppModel;
import com.tordenix.intellij.model.edas.EdasImageModel;
import com.tordenix.intellij.model.edas.EdasK8sAppModel;
import com.tordenix.intellij.model.edas.EdasNamespaceModel;
import com.tordenix.intellij.model.edas.EdasRegionModel;
import com.tordenix.intellij.runner.AbstractAddMavenSettingsEditor;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.ui.component.SingleFileChooser;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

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
 * Settings of a deploy to an EDAS application on Kubernetes: region, namespace and application,
 * then what is deployed: a Maven build, a file, an existing image, or an image built from a
 * Dockerfile and pushed to the image repository given. Settings the editor does not show keep
 * their "using exist settings" defaults.
 */
public class EdasK8sSettingEditor extends AbstractAddMavenSettingsEditor<EdasRunConfiguration> {
    /**
     * Paired by index with deployTypeButtons. For example, index 3 stands for "dockerfile" and for
     * the Build Image button, so both arrays have to keep the same order.
     */
    private static final String[] DEPLOY_TYPES = {"maven", "file", "image", "dockerfile"};

    private final EdasApiService edasApiService = new EdasApiService();
    private final JComboBox<EdasRegionModel> comboRegion = new JComboBox<>();
    private final JComboBox<EdasNamespaceModel> comboNamespace = new JComboBox<>();
    private final JComboBox<EdasAppModel> comboApp = new JComboBox<>();
    private final JRadioButton[] deployTypeButtons = {new JRadioButton("Maven Build"), new JRadioButton("Upload File"),
            new JRadioButton("Image"), new JRadioButton("Build Image")};
    private final JTextField textFile = new JTextField();
    private final JTextField textRepoNamespace = new JTextField();
    private final JTextField textRepoName = new JTextField();
    private final JTextField textTag = new JTextField();
    private final JTextField textContextDir = new JTextField();
    private final JTextField textDockerfile = new JTextField();
    private final JTextField textPackageVersion = new JTextField();
    private final JPanel rootPanel = new JPanel(new BorderLayout());
    /**
     * While false, the region and namespace item listeners do nothing, so combo boxes can be
     * emptied and refilled without starting background loads. resetEditorFrom and fill turn it off
     * around their own changes.
     */
    private boolean listening;

    public EdasK8sSettingEditor(EdasRunConfiguration edasRunConfiguration) {
        ButtonGroup group = new ButtonGroup();
        JPanel deployType = new JPanel(new GridLayout(1, DEPLOY_TYPES.length));
        for (JRadioButton button : deployTypeButtons) {
            group.add(button);
            deployType.add(button);
            button.addItemListener(e -> updateEnabled());
        }
        // Eleven rows, one for each addRow call below.
        JPanel fields = new JPanel(new GridLayout(11, 2, 8, 4));
        addRow(fields, "Region:", comboRegion);
        addRow(fields, "Namespace:", comboNamespace);
        addRow(fields, "Application:", comboApp);
        addRow(fields, "Deploy:", deployType);
        addRow(fields, "File:", withBrowse(textFile, false));
        addRow(fields, "Image Repository Namespace:", textRepoNamespace);
        addRow(fields, "Image Repository:", textRepoName);
        addRow(fields, "Image Tag:", textTag);
        addRow(fields, "Build Context Folder:", withBrowse(textContextDir, true));
        addRow(fields, "Dockerfile:", withBrowse(textDockerfile, false));
        addRow(fields, "Package Version:", textPackageVersion);
        rootPanel.add(fields, BorderLayout.NORTH);
    }

    private static void addRow(JPanel panel, String label, JComponent component) {
        panel.add(new JLabel(label));
        panel.add(component);
    }

    /**
     * Each field gets its own chooser. For a folder field the chooser accepts only directories,
     * and a chosen file's absolute path replaces the field's text.
     */
    private JComponent withBrowse(JTextField text, boolean folder) {
        SingleFileChooser chooser = new SingleFileChooser();
        if (folder) {
            chooser.setFileSelectionMode(SingleFileChooser.DIRECTORIES_ONLY);
        }
        chooser.addChooseListener(file -> text.setText(file.getAbsolutePath()));
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> chooser.showOpenDialog(rootPanel));
        JPanel panel = new JPanel(new BorderLayout(4, 0));
        panel.add(text, BorderLayout.CENTER);
        panel.add(browse, BorderLayout.EAST);
        return panel;
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        return rootPanel;
    }

    @Override
    protected void resetEditorFrom(@NotNull EdasRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        DeployK8sModel model = (DeployK8sModel) configuration.getDeployModel();
        // Turned off first, so the region, namespace and application changes made during the reset
        // do not start loads.
        listening = false;
        comboRegion.removeAllItems();
        String regionId = model.getRegion() != null ? model.getRegion().getRegionId() : null;
        // With no region stored, the region from the RegionStore model is used. If that is missing
        // as well, no item matches below.
        if (regionId == null) {
            RegionModel globalRegion = ServiceManager.getService(RegionStore.class).getModel();
            regionId = globalRegion == null ? null : globalRegion.getRegionId();
        }
        for (RegionModel region : RegionWrapper.getAllRegion(RegionWrapper.RegionType.EDAS)) {
            EdasRegionModel item = new EdasRegionModel(region.getRegionId(), region.getRegionName());
            comboRegion.addItem(item);
            // When no region id matches, the combo box keeps the first region added, because Swing
            // selects the first item added to an empty combo box.
            if (region.getRegionId().equals(regionId)) {
                comboRegion.setSelectedItem(item);
            }
        }
        comboNamespace.removeAllItems();
        // Each combo box starts with a single item, the stored choice or the placeholder, so the
        // saved choice shows at once. fill later keeps it when the loaded list has the same id.
        comboNamespace.addItem(model.getNamespace() != null ? model.getNamespace() : EdasNamespaceModel.SELECT_TIPS);
        comboApp.removeAllItems();
        comboApp.addItem(model.getApp() != null ? model.getApp() : EdasAppModel.SELECT_TIPS);
        int typeIndex = 0;
        // An unknown or null stored type leaves typeIndex at 0, so Maven Build is selected.
        for (int i = 0; i < DEPLOY_TYPES.length; i++) {
            if (DEPLOY_TYPES[i].equals(model.getDeployType())) {
                typeIndex = i;
            }
        }
        deployTypeButtons[typeIndex].setSelected(true);
        textFile.setText(model.getArtifactPath());
        EdasImageModel image = model.getImageModel();
        textRepoNamespace.setText(image.getImageRepoNameSpace());
        textRepoName.setText(image.getImageRepoName());
        textTag.setText(image.getImageTag());
        textContextDir.setText(model.getContextDir());
        textDockerfile.setText(model.getDockerfile());
        textPackageVersion.setText(model.getEdasK8sConfModel().getPackageVersion());
        updateEnabled();
        // Added before loadNamespaces. addListeners returns early only when listening is already
        // true, and it was just set to false above.
        addListeners();
        loadNamespaces();
    }

    private void addListeners() {
        // Both listeners act only on SELECTED events while listening is true. A change of region
        // reloads namespaces, and a change of namespace reloads applications.
        if (listening) {
            return;
        }
        listening = true;
        comboRegion.addItemListener(e -> {
            if (listening && e.getStateChange() == ItemEvent.SELECTED) {
                loadNamespaces();
            }
        });
        comboNamespace.addItemListener(e -> {
            if (listening && e.getStateChange() == ItemEvent.SELECTED) {
                loadApps();
            }
        });
    }

    /** The region's namespaces, its default namespace (the region id itself) first, in the background. */
    private void loadNamespaces() {
        EdasRegionModel region = (EdasRegionModel) comboRegion.getSelectedItem();
        if (region == null) {
            return;
        }
        EdasNamespaceModel selected = (EdasNamespaceModel) comboNamespace.getSelectedItem();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            // Copied into a new list so the default entry can be put at index 0 without changing
            // the list the service returned.
            List<EdasNamespaceModel> namespaces = new ArrayList<>(edasApiService.getNamespaceByRegionId(region.getRegionId(), false));
            namespaces.add(0, new EdasNamespaceModel(region.getRegionId(), "默认"));
            // The selection taken before the load goes with the results. ModalityState.any lets
            // the refill run even while a modal dialog is open.
            ApplicationManager.getApplication().invokeLater(() -> fill(comboNamespace, namespaces, selected,
                    EdasNamespaceModel.SELECT_TIPS), ModalityState.any());
        });
    }

    /** The namespace's applications on Kubernetes, in the background. */
    private void loadApps() {
        EdasRegionModel region = (EdasRegionModel) comboRegion.getSelectedItem();
        EdasNamespaceModel namespace = (EdasNamespaceModel) comboNamespace.getSelectedItem();
        // Nothing is loaded without both a region and a namespace, or when the namespace has the
        // placeholder's id.
        if (region == null || namespace == null || EdasNamespaceModel.SELECT_TIPS.getNamespaceId().equals(namespace.getNamespaceId())) {
            return;
        }
        EdasAppModel selected = (EdasAppModel) comboApp.getSelectedItem();
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            List<EdasAppModel> apps = new ArrayList<>();
            // Each Kubernetes application becomes an EdasAppModel with its own id, name and
            // region, which are the types this combo box holds.
            for (EdasK8sAppModel k8sApp : edasApiService.getK8sApps(region.getRegionId(), namespace.getNamespaceId())) {
                EdasAppModel app = new EdasAppModel(k8sApp.getAppId(), k8sApp.getAppName());
                app.setRegionId(k8sApp.getRegionId());
                apps.add(app);
            }
            ApplicationManager.getApplication().invokeLater(() -> fill(comboApp, apps, selected, EdasAppModel.SELECT_TIPS),
                    ModalityState.any());
        });
    }

    /** Refills the combo box, keeping the selected item when the new items hold one of its id, else the placeholder. */
    private <T> void fill(JComboBox<T> comboBox, List<T> items, T selected, T tips) {
        // The flag is saved and restored around the change, so emptying and refilling the box does
        // not call loadNamespaces or loadApps through the listeners.
        boolean wasListening = listening;
        listening = false;
        comboBox.removeAllItems();
        T target = null;
        for (T item : items) {
            comboBox.addItem(item);
            if (selected != null && idOf(item).equals(idOf(selected))) {
                target = item;
            }
        }
        // When the earlier choice is missing from the new items, or there was none, the
        // placeholder is put at the top and selected.
        if (target == null) {
            comboBox.insertItemAt(tips, 0);
            target = tips;
        }
        comboBox.setSelectedItem(target);
        listening = wasListening;
        // A namespace refill does not trigger the namespace listener, so applications are loaded
        // here for the namespace that is now selected.
        if (comboBox == comboNamespace) {
            loadApps();
        }
    }

    private static String idOf(Object item) {
        if (item instanceof EdasNamespaceModel) {
            // Ids are compared as strings, so a null id becomes "null" and matches another null
            // id. Any item that is not a namespace is treated as an application.
            return String.valueOf(((EdasNamespaceModel) item).getNamespaceId());
        }
        return String.valueOf(((EdasAppModel) item).getAppId());
    }

    @Override
    protected void applyEditorTo(@NotNull EdasRunConfiguration configuration) throws ConfigurationException {
        EdasNamespaceModel namespace = (EdasNamespaceModel) comboNamespace.getSelectedItem();
        // A missing selection, or one whose id is "-1", stops the apply before anything is
        // written. The application is checked in the same way.
        if (namespace == null || "-1".equals(namespace.getNamespaceId())) {
            throw new ConfigurationException("Namespace must be selected");
        }
        EdasAppModel app = (EdasAppModel) comboApp.getSelectedItem();
        if (app == null || "-1".equals(app.getAppId())) {
            throw new ConfigurationException("Application must be selected");
        }
        // File needs a path, Image needs a repository and a tag, and Build Image needs those two
        // plus a Dockerfile. Maven has no extra checks.
        String deployType = selectedDeployType();
        if ("file".equals(deployType) && StringUtils.isBlank(textFile.getText())) {
            throw new ConfigurationException("File must be selected");
        }
        if (("image".equals(deployType) || "dockerfile".equals(deployType))
                && (StringUtils.isBlank(textRepoName.getText()) || StringUtils.isBlank(textTag.getText()))) {
            throw new ConfigurationException("Image repository and tag must be set");
        }
        if ("dockerfile".equals(deployType) && StringUtils.isBlank(textDockerfile.getText())) {
            throw new ConfigurationException("Dockerfile must be selected");
        }
        DeployK8sModel model = (DeployK8sModel) configuration.getDeployModel();
        EdasRegionModel region = (EdasRegionModel) comboRegion.getSelectedItem();
        model.setRegion(region);
        model.setNamespace(namespace);
        model.setApp(app);
        model.setDeployType(deployType);
        model.setArtifactPath(textFile.getText());
        // The image takes the selected region's id, or null when no region is selected.
        model.getImageModel().setRegionId(region == null ? null : region.getRegionId());
        model.getImageModel().setImageRepoNameSpace(textRepoNamespace.getText());
        model.getImageModel().setImageRepoName(textRepoName.getText());
        model.getImageModel().setImageTag(textTag.getText());
        model.setContextDir(textContextDir.getText());
        model.setDockerfile(textDockerfile.getText());
        model.getEdasK8sConfModel().setPackageVersion(textPackageVersion.getText());
    }

    private String selectedDeployType() {
        for (int i = 0; i < DEPLOY_TYPES.length; i++) {
            if (deployTypeButtons[i].isSelected()) {
                return DEPLOY_TYPES[i];
            }
        }
        // Reached only when no button is selected, and then it returns the same Maven default used
        // by resetEditorFrom.
        return DEPLOY_TYPES[0];
    }

    private void updateEnabled() {
        String deployType = selectedDeployType();
        textFile.setEnabled("file".equals(deployType));
        // The repository fields serve both Image and Build Image. The package version is enabled
        // only for Maven and File. For example, Build Image enables every field except File and
        // Package Version.
        boolean image = "image".equals(deployType) || "dockerfile".equals(deployType);
        textRepoNamespace.setEnabled(image);
        textRepoName.setEnabled(image);
        textTag.setEnabled(image);
        textContextDir.setEnabled("dockerfile".equals(deployType));
        textDockerfile.setEnabled("dockerfile".equals(deployType));
        textPackageVersion.setEnabled(!image);
    }
}
